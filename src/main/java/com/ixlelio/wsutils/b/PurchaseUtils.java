/*
 * Answers purchase questions about a Content item through PurchaseStateCallback. Items with no
 * product id are reported as not purchasable. Otherwise the item's own purchase check runs
 * asynchronously, and checkIfPurchased also opens a purchase dialog when that check fails,
 * recording a successful purchase in the activity's inventory before it tells the caller.
 */
package com.ixlelio.wsutils.b;

import android.widget.Toast;

import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.objects.Content;

public class PurchaseUtils {
    private static final String TAG = "com.ixlelio.wsutils.b.j";

    public static final int ITEM_NOT_LISTED = -1005;

    /**
     * Returns whether the purchase's developer payload equals userId. The purchase and its payload
     * must be non-null, because equals is called on the payload.
     */
    public static boolean verifyIabPayload(g purchase, String userId) {
        if (purchase.getDeveloperPayload().equals(userId)) {
            return true;
        } else {
            return false;
        }
    }

    public static void checkIfPurchasable(WSBaseActivity baseActivity, Content content, boolean forceVerification, PurchaseStateCallback callback) {
        // Null and empty product ids both mean the item cannot be bought, so neither reaches the
        // asynchronous purchase check.
        if (content.getGoogle_product_id() == null || content.getGoogle_product_id().equals("")) {
            callback.onNotPurchaseAble();
        } else {
            content.checkIfItemIsPurchased(baseActivity, forceVerification, isPurchased -> {
                if (isPurchased) {
                    callback.onPurchased();
                } else {
                    callback.onNotPurchased();
                }
            });
        }
    }


    public static void checkIfPurchased(WSBaseActivity baseActivity, final Content content, boolean forceVerification, final PurchaseStateCallback callback) {

        if (content.getGoogle_product_id() != null && !content.getGoogle_product_id().equals("")) {

            content.checkIfItemIsPurchased(baseActivity, forceVerification, isPurchased -> {

                if (isPurchased) {

                    callback.onPurchased();

                } else {

                    // Only reached when the item is not owned yet; the dialog's result decides
                    // which callback fires and which toast is shown.
                    content.createPurchaseDialog(baseActivity, (e_2 result, g purchase) -> {

                        int messageId;

                        if (result.isSuccess()) {

                            // provide purchased product
                            baseActivity.getInventory().addPurchase(purchase);

                            // update inventory
                            baseActivity.updateInventory();

                            // The inventory is updated before onPurchased, so code in that
                            // callback can rely on the new purchase being recorded.
                            callback.onPurchased();

                            messageId = R.string.content_bought;

                        } else {

                            callback.onNotPurchased();

                            messageId = R.string.content_not_bought;
                        }

                        // The toast comes after the callback in both branches, with the message
                        // chosen above.
                        ToastUtils.showToast(baseActivity, baseActivity.getString(messageId), Toast.LENGTH_LONG);
                    });
                }
            });

        } else {

            callback.onNotPurchaseAble();
        }
    }


    public interface PurchaseStateCallback {
        void onPurchased();
        void onNotPurchased();
        void onNotPurchaseAble();
    }

    public interface OnPremiumAppListener {
        void onOpenPremiumApp(String action);
    }
}

package com.ixlelio.wsutils.b;

import android.app.Activity;
import android.content.Context;

import com.ixlelio.gntutils.Logger;

import java.util.List;

/**
 * The in-app billing helper. Play's billing service is not part of this app's runtime, so this is
 * a plain stand-in: setup, queries and purchases all answer "billing unavailable" with an empty
 * inventory, and every item reads as not bought.
 */
public class d_2 {
    private static final String TAG = "com.ixlelio.wsutils.b.d";

    /**
     * The licence key would verify the signatures of purchases; without the service there are none.
     */
    public d_2(Context context, String licenceKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        Logger.i(TAG, "In-app billing is not available");
        if (listener != null) {
            listener.onIabSetupFinished(unavailable());
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        if (listener != null) {
            listener.onQueryInventoryFinished(unavailable(), new f());
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String developerPayload) {
        if (listener != null) {
            listener.onIabPurchaseFinished(unavailable(), null);
        }
    }

    public void dispose() {
    }

    private static e_2 unavailable() {
        return new e_2(e_2.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(e_2 result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(e_2 result, f inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(e_2 result, g purchase);
    }
}

/*
 * Shows one product with the date it is ordered for and turns the typed amount into an order
 * confirmation. newInstance stores the product, the date and the time window. onCreateView fills
 * the views and wires the order button to order(), which checks the amount and passes everything
 * on to WSFragmentActivity.confirmOrder.
 */
package com.ixlelio.wsutils.fragments.orderfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Order;

/**
 * A product: image, title, subtitle, price and the date it is ordered for. The user enters an
 * amount; a valid amount opens the order confirmation.
 */
public class WSProductFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSProductFragment.class.getName();

    private Content mContent;
    private String mOrderDate;
    private String mStartTime;
    private String mEndTime;

    private EditText mAmount;

    public static WSProductFragment newInstance(Content content, String orderDate, String startTime, String endTime) {
        WSProductFragment fragment = new WSProductFragment();
        fragment.mContent = content;
        fragment.mOrderDate = orderDate;
        fragment.mStartTime = startTime;
        fragment.mEndTime = endTime;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        try {
            ImageView image = view.findViewById(R.id.image);
            TextView title = view.findViewById(R.id.title);
            TextView subTitle = view.findViewById(R.id.sub_title);
            TextView price = view.findViewById(R.id.price);
            TextView orderDate = view.findViewById(R.id.order_date);
            mAmount = view.findViewById(R.id.amount);

            title.setText(mContent.getTitle());
            com.ixlelio.gntutils.Utils.setText(subTitle, mContent.getSubtitle());
            price.setText(mContent.getPrice());
            com.ixlelio.gntutils.Utils.setText(orderDate, mOrderDate);
            // An empty image reference hides the image view instead of trying to load it.
            if (mContent.getImage().isEmpty()) {
                image.setVisibility(View.GONE);
            } else {
                com.ixlelio.gntutils.Utils.loadImageWithErrorHandling(mActivity, image, mContent.getImage(), null);
            }

            view.findViewById(R.id.order_button).setOnClickListener(v -> order());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void order() {
        // -1 stays when the text is not a whole number, so such input fails the check below like
        // any amount under 1.
        int amount = -1;
        try {
            // Trimming lets " 3 " parse to 3, while "abc" or an empty field throws and keeps -1.
            amount = Integer.parseInt(mAmount.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Order.isInputValid lets 0 pass, but ordering nothing makes no order line.
        if (amount <= 0 || !Order.isInputValid(amount)) {
            // Returns with a toast and leaves the typed text as it is, so the user can correct it.
            ToastUtils.showToast(mActivity, R.string.amount_invalid);
            return;
        }
        // The keyboard is closed before the confirmation opens, so it does not stay over the next
        // screen.
        com.ixlelio.gntutils.Utils.hideSoftKeyboard(mActivity, mAmount);
        // The amount goes on as its normalized decimal string; for example, "03" becomes "3".
        WSFragmentActivity.confirmOrder(mActivity, mContent, String.valueOf(amount), mOrderDate, mStartTime, mEndTime);
    }
}

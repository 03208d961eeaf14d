/*
 * Fills a history row from an Item: the title text is the order_amount format string filled with
 * amount and title, then the order date, the total price, and last the row's spacing from the
 * shared margin helper. The holder sets no click listener. A wrong object type or any other
 * exception is printed and stops the steps after it, so the row keeps whatever an earlier bind
 * left in those views.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Item;

/**
 * Line of an order in the order history: amount and title, order date and total. It takes no
 * clicks.
 */
public class OrderLineViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = OrderLineViewHolder.class.getName();

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private int mTopMargin;

    private TextView mTitle;
    private TextView mOrderDate;
    private TextView mPrice;

    public OrderLineViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;

        mTitle = itemView.findViewById(R.id.title);
        mOrderDate = itemView.findViewById(R.id.order_date);
        mPrice = itemView.findViewById(R.id.price);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        try {
            Item item = (Item) object;

            mTitle.setText(mActivity.getString(R.string.order_amount, item.getAmount(), item.getTitle()));
            com.ixlelio.gntutils.Utils.setText(mOrderDate, item.getOrderDate());
            mPrice.setText(item.getTotalPrice());

            // Runs last, so spacing is applied only when every text step succeeded; the final 1 is
            // the row size, as ProductGridViewHolder passes its computed rowSize in this slot,
            // meaning one item per row.
            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
    }
}

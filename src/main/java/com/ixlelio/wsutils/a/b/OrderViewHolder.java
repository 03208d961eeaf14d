/*
 * Fills a history row from an Order, then wires the row click and applies its spacing. Clicks go
 * to the shop adapter's listener with the position captured at bind time. If the listener is null,
 * clicks do nothing. Any exception is printed and skips the remaining steps, including the click
 * listener and margin.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Order;

/**
 * Row of the order history: when the order was made, how many lines it has, its total and whether
 * it was delivered.
 */
public class OrderViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = OrderViewHolder.class.getName();

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private com.ixlelio.wsutils.a.ShopAdapter.OnItemClickListener mItemClickListener;

    private TextView mCreated;
    private TextView mItems;
    private TextView mPrice;
    private TextView mStatus;

    public OrderViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ShopAdapter.OnItemClickListener listener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = listener;

        mCreated = itemView.findViewById(R.id.created);
        mItems = itemView.findViewById(R.id.items);
        mPrice = itemView.findViewById(R.id.price);
        mStatus = itemView.findViewById(R.id.status);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            Order order = (Order) object;

            mCreated.setText(order.getCreated());
            // The order_items format string gets the number of lines, e.g. an order with 3 items
            // passes 3; getItems() must not be null or this throws and the catch skips the rest.
            mItems.setText(mActivity.getString(R.string.order_items, order.getItems().size()));
            mPrice.setText(order.getTotalPrice());
            // The resource id overload of setText shows order_delivered when isDelivered is true
            // and order_open otherwise.
            mStatus.setText(order.isDelivered() ? R.string.order_delivered : R.string.order_open);

            // Each bind replaces the previous listener, so a reused row reports the position of
            // its latest bind and never a stale one.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            });

            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
    }
}

/*
 * Shows one sent order, read-only: a status line, the total and the order's lines in a list, all
 * filled once from the Order given to newInstance.
 */
package com.ixlelio.wsutils.fragments.orderfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.ShopAdapter;
import com.ixlelio.wsutils.objects.Order;

/**
 * One sent order: when it was made and whether it was delivered, its lines and its total.
 */
public class WSOrderListEntry extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSOrderListEntry.class.getName();

    private Order mOrder;

    public static WSOrderListEntry newInstance(Order order) {
        WSOrderListEntry fragment = new WSOrderListEntry();
        // The order is held only in this field; onCreateView reads it and nothing else sets it.
        fragment.mOrder = order;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        try {
            TextView orderInfo = view.findViewById(R.id.order_info);
            TextView totalPrice = view.findViewById(R.id.total_price);
            // The layout's empty text and order button are hidden because this screen only
            // displays an order that was already sent.
            view.findViewById(R.id.empty_view).setVisibility(View.GONE);
            view.findViewById(R.id.order_button).setVisibility(View.GONE);

            // The line is built from the created value, the dot string, then the delivered or open
            // label, chosen by isDelivered.
            orderInfo.setText(mOrder.getCreated() + getString(R.string.dot) + getString(mOrder.isDelivered() ? R.string.order_delivered : R.string.order_open));
            totalPrice.setText(getString(R.string.order_total, mOrder.getTotalPrice()));

            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            ShopAdapter adapter = new ShopAdapter(mActivity, ShopAdapter.ORDER_HISTORY_ITEMS, false);
            // The lines are added before the adapter is set, so the list is complete on its first
            // draw.
            adapter.addAll(mOrder.getItems());
            mRecyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}

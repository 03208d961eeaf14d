/*
 * Lists the user's sent orders and keeps that list in step with the server. onCreateView builds
 * the list and asks for the orders at once, and refresh asks again. Both paths end in setOrders,
 * which replaces the adapter's contents and shows the no-orders text when nothing is left. A tap
 * hands the tapped Order to WSFragmentActivity.launchOrderListEntry.
 */
package com.ixlelio.wsutils.fragments.orderfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.a.ShopAdapter;
import com.ixlelio.wsutils.objects.Order;

import java.util.ArrayList;

/**
 * The user's sent orders (WsApi.getOrderHistory). A tap opens the order with its lines.
 */
public class WSOrderHistoryListFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSOrderHistoryListFragment.class.getName();

    private ShopAdapter mAdapter;
    private TextView mEmptyView;

    public static WSOrderHistoryListFragment newInstance() {
        return new WSOrderHistoryListFragment();
    }

    private ShopAdapter.OnItemClickListener mOnItemClickListener = new ShopAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            // The adapter here only ever receives Orders from setOrders, so the position maps to
            // an Order and the cast holds.
            WSFragmentActivity.launchOrderListEntry(mActivity, (Order) mAdapter.get(adapterPosition));
        }

        @Override
        public void onActionClick(View view, int adapterPosition, int actionIcon) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_object_list, container, false);
        try {
            mEmptyView = view.findViewById(R.id.empty_view);
            mEmptyView.setText(R.string.no_orders);
            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new ShopAdapter(mActivity, ShopAdapter.ORDER_HISTORY, false);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
            // The first load starts only after the adapter exists, because its callback writes
            // straight into mAdapter.
            getOrders();
        } catch (Exception e) {
            // A failure above still returns the inflated view, only partly wired.
            e.printStackTrace();
        }
        return view;
    }

    private void getOrders() {
        WsApi.getOrderHistory(getContext(), new androidx.collection.ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.Callback<ArrayList<Order>>() {
            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, e.toString());
                // A failed request is shown as an empty list, so the user sees the no-orders text
                // rather than stale entries.
                setOrders(null);
            }

            @Override
            public void onSuccess(ArrayList<Order> orders) {
                setOrders(orders);
            }
        });
    }

    private void setOrders(ArrayList<Order> orders) {
        // The answer can arrive after the fragment has left its activity, and then the views are
        // not touched.
        if (!isAdded()) return;
        mAdapter.clear();
        if (orders != null) {
            mAdapter.addAll(orders);
        }
        mAdapter.notifyDataSetChanged();
        // This is checked after adding, so a null answer and an empty one both end with the empty
        // view visible.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refresh() {
        getOrders();
    }
}

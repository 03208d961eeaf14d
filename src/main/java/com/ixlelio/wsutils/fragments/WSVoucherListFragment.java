/*
 * Lists vouchers in a RecyclerView backed by ShopAdapter. onCreateView builds the adapter and the
 * empty view, then starts getVouchers. The server's answer goes to setVouchers whether it succeeds
 * or fails, and setVouchers clears the adapter, refills it and shows the empty view when no rows
 * remain. refresh and refresh(Intent) rerun the same read once an adapter exists. A row tap hands
 * that row's voucher and view to the detail screen.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.a.ShopAdapter;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.objects.Vouchers;

/**
 * The app's vouchers (WSApi.getVouchers). A tap opens the voucher's detail, from where it can be
 * redeemed. The list is read again on refresh, which the shell calls when the detail closes.
 */
public class WSVoucherListFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSVoucherListFragment.class.getName();

    /**
     * Set by newInstance. It both adds top padding from DefaultSettings and is passed to the
     * adapter.
     */
    protected boolean mHasTopMargin = false;
    /**
     * Null until onCreateView runs, so refresh and setVouchers check it to ignore calls that come
     * before the view exists.
     */
    protected ShopAdapter mAdapter;
    protected TextView mEmptyView;

    public static WSVoucherListFragment newInstance(boolean loggedIn) {
        return newInstance(loggedIn, false);
    }

    public static WSVoucherListFragment newInstance(boolean loggedIn, boolean hasTopMargin) {
        WSVoucherListFragment fragment = new WSVoucherListFragment();
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    private ShopAdapter.OnItemClickListener mOnItemClickListener = new ShopAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            // setVouchers is the only code here that fills the adapter, and it adds the vouchers
            // read from the server, which is why the row is cast back to Voucher.
            Voucher voucher = (Voucher) mAdapter.get(adapterPosition);
            // The tapped row's view is passed along with its voucher.
            WSFragmentActivity.launchVoucherDetail(mActivity, voucher, view);
        }

        // Action icons on voucher rows do nothing on this screen.
        @Override
        public void onActionClick(View view, int adapterPosition, int actionIcon) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_object_list, container, false);
        try {
            mEmptyView = view.findViewById(R.id.empty_view);
            mEmptyView.setText(R.string.no_vouchers);
            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // View type 0 is none of ShopAdapter's constants, so every row is the small list item.
            mAdapter = new ShopAdapter(mActivity, 0, mHasTopMargin);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
            mRecyclerView.setAdapter(mAdapter);

            // Top padding is added only when asked for and when DefaultSettings has an instance to
            // supply the margin.
            if (mHasTopMargin && DefaultSettings.getInstance() != null) {
                view.setPadding(0, DefaultSettings.getInstance().getTopMargin(getContext()), 0, 0);
            }

            // The first load starts as soon as the views exist, once for each view creation. Later
            // loads come only through refresh.
            getVouchers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    protected void getVouchers() {
        WSApi.getVouchers(getContext(), new androidx.collection.ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Vouchers>() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) Logger.e(TAG, error);
                // An error is passed on as null, so the list empties and shows the no-vouchers
                // text instead of keeping stale rows.
                setVouchers(null);
            }

            @Override
            public void onSuccess(Vouchers vouchers) {
                setVouchers(vouchers);
            }
        });
    }

    protected void setVouchers(Vouchers vouchers) {
        // A callback can land after the fragment has gone or before the adapter exists. In either
        // case the result is dropped.
        if (!isAdded() || mAdapter == null) return;
        mAdapter.clear();
        if (vouchers != null) {
            mAdapter.addAll(vouchers.getVouchers());
        }
        // A single full notify is enough because every row was cleared and added again.
        mAdapter.notifyDataSetChanged();
        // For example, an error or an empty answer leaves 0 items, so the empty view shows. One
        // voucher or more hides it.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refresh() {
        // Without an adapter the view does not exist yet, and onCreateView will load the list
        // anyway.
        if (mAdapter != null) getVouchers();
    }

    @Override
    public void refresh(Intent intent) {
        // The intent is not read, so every refresh reloads the whole list.
        refresh();
    }
}

/*
 * Shows a content's products in a list whose layout comes from the overridable createList, two
 * columns here. onCreateView builds the list, then fills it from mContent when that already holds
 * products, or else asks WsApi.getContentGroups for the content with subcontent. setProducts is
 * the one place that replaces the adapter's items and shows or hides the empty view. A tap passes
 * the product and mOrderDate to WSFragmentActivity.launchProduct. refresh repeats the request.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.a.ShopAdapter;
import com.ixlelio.wsutils.objects.Content;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The products of a content (its subcontent, WsApi.getContentGroups) in a two-column grid. A tap
 * opens the product to be ordered for the page's order date, today unless a date was given.
 * WSProductSwipeFragment shows them one at a time.
 */
public class WSProductGridFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSProductGridFragment.class.getName();
    /**
     * Used both as the grid's span count and as the adapter's row size, so the two agree.
     */
    private static final int ROW_SIZE = 2;

    protected String mContentId;
    protected String mOrderDate;
    /** The content given with its products; without one (or without products) they are read. */
    protected Content mContent;

    private ShopAdapter mAdapter;
    private TextView mEmptyView;

    public static WSProductGridFragment newInstance(String contentId) {
        return newInstance(contentId, today());
    }

    protected static String today() {
        // Locale.US keeps the digits in ASCII whatever the device language is; the result has a
        // four-digit year and a two-digit month and day, joined by dashes.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * orderDate is the day (yyyy-MM-dd) the products of this page are ordered for.
     */
    public static WSProductGridFragment newInstance(String contentId, String orderDate) {
        WSProductGridFragment fragment = new WSProductGridFragment();
        fragment.mContentId = contentId;
        fragment.mOrderDate = orderDate;
        return fragment;
    }

    private ShopAdapter.OnItemClickListener mOnItemClickListener = new ShopAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            // The adapter holds only the subcontent items that setProducts adds, so the item at
            // the tapped position is cast to Content.
            WSFragmentActivity.launchProduct(mActivity, (Content) mAdapter.get(adapterPosition), mOrderDate, "", "");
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
            mEmptyView.setText(R.string.no_products);
            mRecyclerView = view.findViewById(R.id.recycler_view);
            // Must run after mRecyclerView is set, because createList gives that view its layout
            // manager.
            mAdapter = createList();
            mAdapter.setOnItemClickListener(mOnItemClickListener);
            mRecyclerView.setAdapter(mAdapter);

            // A given content with at least one product saves a request; a null content or one
            // with no products is read from the server.
            if (mContent != null && !mContent.getSubcontent().isEmpty()) {
                setProducts(mContent);
            } else {
                getProducts();
            }
        } catch (Exception e) {
            // On any failure the inflated view is still returned, but the list may be left
            // unfilled.
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Gives the list its layout and returns its adapter: ROW_SIZE columns.
     */
    protected ShopAdapter createList() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), ROW_SIZE));
        return new ShopAdapter(mActivity, ShopAdapter.GRID_VIEW, false, ROW_SIZE);
    }

    private void getProducts() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", mContentId);
        params.put("subcontent", "true");

        // The answer can arrive after the fragment has left its screen; setProducts checks isAdded
        // before it touches the views.
        WsApi.getContentGroups(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, e.toString());
                // An error clears the list, so the empty view shows "no products".
                setProducts(null);
            }

            @Override
            public void onSuccess(Content content) {
                setProducts(content);
            }
        }, "");
    }

    private void setProducts(Content content) {
        if (!isAdded()) return;
        mAdapter.clear();
        if (content != null) {
            mAdapter.addAll(content.getSubcontent());
        }
        mAdapter.notifyDataSetChanged();
        // The empty view is shown exactly when the list ends with zero items, e.g. after an error
        // or for a content without products.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refresh() {
        // Reads from the server even when the products first came with mContent.
        getProducts();
    }
}

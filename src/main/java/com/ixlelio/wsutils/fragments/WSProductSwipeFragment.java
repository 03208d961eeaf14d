package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.a.n;
import com.ixlelio.wsutils.objects.Content;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The products of a content one at a time, swiped sideways. The products come with the content
 * given, else from WsApi.getContentGroups. A tap opens the product to be ordered for today.
 */
public class WSProductSwipeFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSProductSwipeFragment.class.getName();

    private String mContentId;
    private String mContentTitle;
    private int mType;
    private Content mContent;

    private n mAdapter;
    private TextView mEmptyView;

    public static WSProductSwipeFragment newInstance(String contentId, int type) {
        return newInstance(contentId, null, type, null);
    }

    public static WSProductSwipeFragment newInstance(String contentId, String contentTitle, int type, Content content) {
        WSProductSwipeFragment fragment = new WSProductSwipeFragment();
        fragment.mContentId = contentId;
        fragment.mContentTitle = contentTitle;
        fragment.mType = type;
        fragment.mContent = content;
        return fragment;
    }

    private n.OnItemClickListener mOnItemClickListener = new n.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int adapterPosition) {
            WSFragmentActivity.launchProduct(mActivity, (Content) mAdapter.get(adapterPosition),
                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), "", "");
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
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // One product per page: a sideways swipe snaps to the next one.
            new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
            mAdapter = new n(mActivity, n.GRID_VIEW, false, 1);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
            mRecyclerView.setAdapter(mAdapter);

            if (mContent != null && !mContent.getSubcontent().isEmpty()) {
                setProducts(mContent);
            } else {
                getProducts();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void getProducts() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", mContentId);
        params.put("subcontent", "true");

        WsApi.getContentGroups(getContext(), params, new com.ixlelio.gntutils.h.b_2.a_2<Content>() {
            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, e.toString());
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
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refresh() {
        getProducts();
    }
}

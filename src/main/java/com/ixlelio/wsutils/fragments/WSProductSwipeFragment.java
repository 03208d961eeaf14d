package com.ixlelio.wsutils.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.ixlelio.wsutils.a.ShopAdapter;
import com.ixlelio.wsutils.objects.Content;

/**
 * The products of a content one at a time, swiped sideways. The products come with the content
 * given, else from WsApi.getContentGroups. A tap opens the product to be ordered for today.
 */
public class WSProductSwipeFragment extends WSProductGridFragment {

    private static final String TAG = WSProductSwipeFragment.class.getName();

    public static WSProductSwipeFragment newInstance(String contentId, int type) {
        return newInstance(contentId, null, type, null);
    }

    public static WSProductSwipeFragment newInstance(String contentId, String contentTitle, int type, Content content) {
        WSProductSwipeFragment fragment = new WSProductSwipeFragment();
        fragment.mContentId = contentId;
        fragment.mOrderDate = today();
        fragment.mContent = content;
        return fragment;
    }

    @Override
    protected ShopAdapter createList() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // One product per page: a sideways swipe snaps to the next one.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        return new ShopAdapter(mActivity, ShopAdapter.GRID_VIEW, false, 1);
    }
}

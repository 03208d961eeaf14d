/*
 * Builds a tabbed pager from a content item that is read by id. onCreateView sets up the views and
 * calls getContent, whose success callback hands the item to createPages. Each sub item becomes
 * one page fragment, and its title becomes the tab label. The pages are built at most once, since
 * both callbacks check that the pager has no adapter yet.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.widgets.GNTSlidingTabLayout;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.a.ContentAdapter;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.d.TabPagerAdapter;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

/**
 * One tab for each sub item of a content item: a content map for a map item, a list of its items
 * otherwise (a timetable shows schedule rows).
 */
public class WSMultiPageFragment extends WSBaseFragment {

    private static final String TAG = WSMultiPageFragment.class.getName();

    private String mContentId = "";
    /**
     * Only "wsmultitimetable" changes behavior; any other value gives link rows.
     */
    private String mPageType = "wsmultipage";
    private boolean mHasTopMargin = false;
    private boolean mHasHeader = false;

    private ViewPager mViewPager;
    private GNTSlidingTabLayout mSlidingTabLayout;
    private View mEmptyView;

    /**
     * Shorter form that uses the default page type.
     */
    public static WSMultiPageFragment newInstance(String contentId, boolean hasTopMargin, boolean hasHeader) {
        return newInstance(contentId, hasTopMargin, "wsmultipage", hasHeader);
    }

    public static WSMultiPageFragment newInstance(String contentId, boolean hasTopMargin, String pageType, boolean hasHeader) {
        WSMultiPageFragment fragment = new WSMultiPageFragment();
        // A null id or page type falls back to an empty id and the default type.
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mPageType = pageType != null ? pageType : "wsmultipage";
        fragment.mHasTopMargin = hasTopMargin;
        fragment.mHasHeader = hasHeader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multi_page, container, false);

        mViewPager = view.findViewById(R.id.pager);
        mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
        mEmptyView = view.findViewById(R.id.empty_view);

        if (mHasTopMargin && DefaultSettings.getInstance() != null) {
            view.setPadding(0, DefaultSettings.getInstance().getTopMargin(getContext()), 0, 0);
        }

        // The request starts together with the view, and its result fills the pager found above.
        getContent();

        return view;
    }

    private void getContent() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", mContentId);

        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
            @Override
            public void onSuccess(Content content) {
                // A null item, a detached fragment or a pager that is already filled leaves the
                // screen as it is, so a late answer cannot replace the existing pages.
                if (content != null && isAdded() && mViewPager.getAdapter() == null) {
                    createPages(content);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    Logger.e(TAG, throwable.toString());
                }
                // The empty view shows only when no pages were built; an error that arrives after
                // the pages exist keeps them.
                if (isAdded() && mViewPager.getAdapter() == null) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void createPages(Content content) {
        ArrayList<WSBaseFragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        // Example: page type "wsmultitimetable" passes SCHEDULE_ENTRY to every list page.
        int displayType = mPageType.equals("wsmultitimetable") ? ContentAdapter.SCHEDULE_ENTRY : ContentAdapter.LINK_ENTRY;
        for (Content page : content.getSubcontent()) {
            // A map page is created from the id alone, while a list page gets the whole sub item.
            if (page.getType().equals("contentmap_list")) {
                fragments.add(WSContentMapFragment.newInstance(page.getId(), false));
            } else {
                fragments.add(WSContentListFragment.newInstance(page, displayType, false, mHasHeader));
            }
            // Titles are added in the same order as the fragments, so tab i is labelled with the
            // title of page i.
            titles.add(page.getTitle());
        }

        // A content item with no sub items ends with the empty view and no adapter, so a later
        // callback may still build pages.
        if (fragments.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        mEmptyView.setVisibility(View.GONE);
        // The child fragment manager holds the pages because they live inside this fragment.
        mViewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments, titles));
        mSlidingTabLayout.setViewPager(mViewPager, true);
        mSlidingTabLayout.setBackgroundColor(com.ixlelio.gntutils.ThemeUtils.getBackgroundColor(getContext()));
        DefaultSettings settings = DefaultSettings.getInstance();
        if (settings != null) {
            // The tab indicator takes the accent color from the settings; without settings it
            // keeps its default.
            mSlidingTabLayout.setSelectedIndicatorColors(settings.getSettings().getStyle().getColors().getAccent_color());
        }
    }
}

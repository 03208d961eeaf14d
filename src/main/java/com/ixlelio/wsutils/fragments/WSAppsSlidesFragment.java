/*
 * Shows a two-column grid of apps fetched for a parent app id, with a loading wheel and an empty
 * view. newInstance stores the menu settings, click listener and margin flag through setters.
 * onCreateView builds the grid once and hands the listener and flag to the adapter. onResume
 * requests apps whenever the adapter is empty, and mCallback then fills the grid or shows the
 * empty view. Scrolling also drives the activity's action bar and a parallax effect on the visible
 * app images.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.objects.App;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

public class WSAppsSlidesFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSAppsSlidesFragment.class.getName();

    /**
     * Kept across onCreateView calls, so the layout, adapter and listeners are built only once per
     * fragment instance.
     */
    private View mView;
    private ProgressWheel mLoadingWheel;

    private TextView mEmptyView;
    private GNTRecyclerView mRecyclerView;
    private com.ixlelio.wsutils.a.AppAdapter mAppAdapter;
    private com.ixlelio.wsutils.a.AppAdapter.OnAppClickListener mOnItemClickListener;

    private boolean mHasTopMargin;

    private String mParentAppId;

    private DefaultSettings mSettings;
    private DefaultSettings.MenuItem mMenuSettings;

    /**
     * Values go through setters rather than an arguments Bundle, so they live only in this
     * instance. They must be set before onCreateView, because the listener and margin flag are
     * passed to the adapter when it is created there.
     */
    public static WSAppsSlidesFragment newInstance(
            DefaultSettings.MenuItem menuSettings,
            com.ixlelio.wsutils.a.AppAdapter.OnAppClickListener listener,
            boolean hasTopMargin) {

        WSAppsSlidesFragment fragment = new WSAppsSlidesFragment();
        fragment.setMenuSettings(menuSettings);
        fragment.setListener(listener);
        fragment.setHasTopMargin(hasTopMargin);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettings = DefaultSettings.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            if (mView == null) {
                mView = inflater.inflate(R.layout.fragment_apps_slides, container, false);
                mLoadingWheel = mView.findViewById(R.id.loading_wheel);
                mRecyclerView = mView.findViewById(R.id.recycler_view);
                mEmptyView = mView.findViewById(R.id.empty_view);

                // Two columns, scrolling vertically. GridLayoutManager extends
                // LinearLayoutManager, which is what lets the scroll listener below cast to it.
                GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2, GridLayoutManager.VERTICAL, false);

                mAppAdapter = new com.ixlelio.wsutils.a.AppAdapter(mActivity, 0, mHasTopMargin);
                mAppAdapter.setOnItemClickListener(mOnItemClickListener);

                // Pushes the empty view down by the settings' top margin; with no settings it
                // keeps the margin from the layout.
                if (mSettings != null) {
                    RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)
                        mEmptyView.getLayoutParams();
                    rllp.topMargin = mSettings.getTopMargin(mActivity);
                    mEmptyView.setLayoutParams(rllp);
                }

                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setEmptyView(mEmptyView);
                mRecyclerView.setAdapter(mAppAdapter);
                mRecyclerView.addItemDecoration(new com.ixlelio.gntutils.a.DefaultItemDecoration());
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                            .getLayoutManager();

                        try {
                            // The scroll delta and the top of the first attached child tell the
                            // activity whether to show or hide the action bar. Nothing is sent
                            // when no child is attached.
                            View v = recyclerView.getChildAt(0);
                            if (v != null) {
                                mActivity.showHideActionBar(dy, v.getTop());
                            }

                            int first = linearLayoutManager.findFirstVisibleItemPosition();
                            int last = linearLayoutManager.findLastVisibleItemPosition();
                            // With nothing visible both positions are -1, so dif is 0 and the loop
                            // does not run. With first 4 and last 7 it visits 4 to 7.
                            int dif = Math.abs(first - last);

                            // The i >= 0 check stops the loop at once when first is -1. Only item
                            // views tagged with an AppImageViewHolder get the parallax shift of
                            // dy.
                            for (int i = first; i <= first + dif && i >= 0; i++) {
                                if (recyclerView.getLayoutManager().findViewByPosition(i).getTag()
                                    instanceof com.ixlelio.wsutils.a.b.AppImageViewHolder) {

                                    ThemeUtils.setParallaxEffect(((com.ixlelio.wsutils.a.b.AppImageViewHolder) recyclerView
                                        .getLayoutManager().findViewByPosition(i).getTag()).mAppImage
                                        , dy);

                                }
                            }
                        } catch (Exception e) {
                            // Any exception ends handling of this scroll event only; the next
                            // scroll event starts over.
                            e.printStackTrace();
                        }

                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the adapter holds no items, so coming back to a filled grid keeps its
        // contents. If view setup failed, the adapter is null and no load happens.
        if (mAppAdapter != null && mAppAdapter.getItemCount() <= 0) {
            getApps();
        }
    }

    /**
     * Both paths hide the loading wheel. onError swaps the grid for the empty view.
     */
    private com.ixlelio.gntutils.h.ApiCallbacks.Callback<ArrayList<App>> mCallback = new com.ixlelio.gntutils.h.ApiCallbacks
        .Callback<ArrayList<App>>() {
        @Override
        public void onError(Throwable e) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingWheel.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(ArrayList<App> apps) {
            // A non-empty result replaces the adapter contents (clear, then addAll) and shows the
            // grid. An empty result only shows the empty view, leaving the grid's visibility and
            // current items as they were.
            if (apps.size() > 0) {
                mAppAdapter.clear();
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mAppAdapter.addAll(apps);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
            }
            mLoadingWheel.setVisibility(View.GONE);
        }
    };

    private void getApps() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        // Menu settings, when given, supply the parent app id; otherwise mParentAppId is sent.
        params.put("parent_app_id", mMenuSettings != null ?
            mMenuSettings.getParent_app_id() : mParentAppId);
        WsApi.getApps(getContext(), params, mCallback);
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    public void setListener(com.ixlelio.wsutils.a.AppAdapter.OnAppClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setMenuSettings(DefaultSettings.MenuItem menuSettings) {
        mMenuSettings = menuSettings;
    }
}

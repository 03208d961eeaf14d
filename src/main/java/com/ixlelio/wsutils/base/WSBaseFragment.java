/*
 * Base fragment for screens hosted by a WSBaseActivity. onCreate caches the host, the display size
 * and the default preferences that subclasses read. The view observer turns local broadcasts into
 * onViewChanged calls, and apart from scrollToTop the remaining methods are empty hooks for
 * subclasses. Subclasses must call registerViewObserver and unregisterViewObserver themselves,
 * after onCreate has set mActivity.
 */
package com.ixlelio.wsutils.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ScrollView;

import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.AppSettings;

public abstract class WSBaseFragment extends androidx.fragment.app.Fragment {
    private static final String TAG = "com.ixlelio.wsutils.base.WSBaseFragment";

    /**
     * Action of the local broadcasts that mViewObserver receives; senders put the int extras "pos"
     * and "action", and the latter takes one of the ACTION_ values below.
     */
    public static final String  VIEW_OBSERVER = "ws_view_observer";

    // NOTE: Actions to identify UPDATE_... Intents
    public static final int ACTION_FOLLOW    = 0;
    public static final int ACTION_UNFOLLOW  = 1;
    public static final int ACTION_LIKE      = 2;
    public static final int ACTION_DISLIKE   = 3;
    public static final int ACTION_PARTICIPATE = 4;

    public static final int ACTION_VOTE_UP = 5;
    public static final int ACTION_VOTE_DOWN = 6;

    public static final int ACTION_DELETE = 7;

    public static final int ACTION_HIDE   = 8;
    public static final int ACTION_CLOSE = 9;
    public static final int ACTION_UPDATE_ONLY = 10;
    public static final int ACTION_MUSIC_SERVICE = 11;

    public static final int ACTION_DOWNLOAD = 12;
    public static final int ACTION_DOWNLOAD_FINISHED = 13;

    /**
     * Set in onCreate from getActivity(), so it is null before then.
     */
    public WSBaseActivity mActivity;

    protected SharedPreferences mPrefs;

    protected AppSettings mSettings;

    public GNTRecyclerView mRecyclerView;
    protected ScrollView mScrollView;

    protected DisplayMetrics mMetrics;

    /**
     * Pixel size of the default display, read once in onCreate.
     */
    public int mWidth;
    public int mHeight;

    //
    // NOTE: Fragment Lifecycle
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called, which adjusts the host's action bar.
        setHasOptionsMenu(true);

        // The host must be a WSBaseActivity. Any other activity throws a ClassCastException, and a null
        // activity fails on the next line.
        mActivity = (WSBaseActivity) getActivity();

        // NOTE: Get the Display size
        mMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);

        mWidth = mMetrics.widthPixels;
        mHeight = mMetrics.heightPixels;

        mPrefs = com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(mActivity);

        ThemeUtils.isStatusBarHidden(mActivity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // mActivity is only set in onCreate, so the check skips the call while it is still null.
        if (mActivity != null) mActivity.showHideActionBar(-2, -12);
    }

    @Override
    public void onResume() {
        super.onResume();

        ThemeUtils.isStatusBarHidden(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    //
    // NOTE: Handle Intent Updates
    //

    protected void registerViewObserver() {
        IntentFilter filter = new IntentFilter(VIEW_OBSERVER);

        // Failures are printed and swallowed, so the fragment then simply receives no updates.
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).registerReceiver(mViewObserver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void unregisterViewObserver() {
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mViewObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "action" extra reads as -1 and calls onViewChanged() whatever the position.
     * Otherwise a position of 0 or more selects onViewChanged(action, position), and a missing or
     * negative one selects onViewChanged(action). E.g. action 2 with pos 5 gives onViewChanged(2,
     * 5), and action 7 alone gives onViewChanged(7).
     */
    protected BroadcastReceiver mViewObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent is ignored.
            if (intent != null) {

                int position = intent.getIntExtra("pos", -1);
                int action   = intent.getIntExtra("action", -1);

                // NOTE: No action given
                if (action == -1) {

                    onViewChanged();
                    return;
                }

                if (position >= 0) {

                    onViewChanged(action, position);

                } else {

                    onViewChanged(action);
                }
            }
        }
    };

    protected void onViewChanged(int action, int position) { }

    protected void onViewChanged(int action) { }

    protected void onViewChanged() { }

    protected void onViewChanged(int position, Intent result) {}


    //
    // NOTE: Get new data and pass Intent extras
    //

    public void refresh() { }

    public void refresh(Intent intent) { }

    //
    // NOTE: SharedPreferences
    //

    public void setSettings(AppSettings settings) {
        mSettings = settings;
    }

    /**
     * Empty defaults; subclasses override only the hooks they need.
     */
    public void saveState() {}

    public void restoreState() {}

    public void deleteRestoredState() {}

    public void onLoggedIn() {}

    public void onLoggedOut() {}

    public void    onBackPressed() {}

    /**
     * The RecyclerView wins when both are set; with neither set, nothing scrolls.
     */
    public void    scrollToTop() {

        if (mRecyclerView != null) {

            mRecyclerView.smoothScrollToPosition(0);

        } else if (mScrollView != null) {

            mScrollView.smoothScrollTo(0, 0);
        }
    }
}

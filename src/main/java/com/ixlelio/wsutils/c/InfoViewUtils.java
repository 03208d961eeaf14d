/*
 * Decides whether to reveal an info view and, if so, puts a fragment into the R.id.info_view
 * container after a delay. build checks isStackEmpty and shouldShowInfoView, then posts a runnable
 * that replaces the container with the top-style fragment, commits, and records the reveal time
 * through saveTimeStamp. The shared state is one timestamp in seconds, stored under KEY_IVC_TIME
 * in the SharedPreferences file named after the package, which shouldShowInfoView compares against
 * FIX_INTERVAL to space out reveals.
 */
package com.ixlelio.wsutils.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.fragments.infoview.WSInfoEmptyFragment;
import com.ixlelio.wsutils.fragments.infoview.WSInfoViewFragment;
import com.ixlelio.wsutils.fragments.infoview.WSInfoViewFullscreenFragment;

public class InfoViewUtils {

    public static final String TYPE_TOP = "top";
    public static final String TYPE_FULLSCREEN = "fullscreen";

    /**
     * Milliseconds, as given to Handler.postDelayed, so a reveal happens three seconds after build
     * is called.
     */
    public static final long DELAY_REVEAL = 3000;

    private static long FIX_INTERVAL = 60; //minimum interval between info view reveals in seconds

    private static final String KEY_IVC_TIME = "ws_ivc_time";

    private static final String TAG = "com.ixlelio.wsutils.c.InfoViewUtils";

    public static void build(Context context, FragmentManager fragmentManager) {
        if (fragmentManager == null)return;
        try {


            final FragmentTransaction transaction = fragmentManager.beginTransaction();

            // Both checks run when build is called, not when the runnable fires, so nothing
            // rechecks the container or the interval during the three-second wait.
            if (isStackEmpty(fragmentManager) && shouldShowInfoView(context)) {
                // The no-argument Handler binds to the calling thread's Looper, so build must be
                // called on a thread that has one, such as the main thread.
                new Handler().postDelayed(() -> {
                    try {
                        transaction.replace(R.id.info_view, getFragment(TYPE_TOP));
                        transaction.commit();
                        // The time is saved only after commit returns; if replace or commit
                        // throws, the catch below skips this step, the old timestamp stays, and a
                        // later build may try again.
                        saveTimeStamp(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, DELAY_REVEAL);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Fragment getFragment(String type) {

        switch (type) {
            case TYPE_FULLSCREEN:
                return WSInfoViewFullscreenFragment.newInstance();

            case TYPE_TOP:
                return WSInfoViewFragment.newInstance();

            default:
                return WSInfoEmptyFragment.newInstance();
        }
    }

    /**
     * Returns false only when the container already holds a WSInfoViewFragment or
     * WSInfoViewFullscreenFragment whose ads list is non-empty. An empty container, any other
     * fragment, an empty list or an exception all count as empty.
     */
    private static boolean isStackEmpty(FragmentManager fragmentManager) {
        try {


            if (fragmentManager.findFragmentById(R.id.info_view) instanceof WSInfoViewFragment) {
                if (((WSInfoViewFragment) fragmentManager.findFragmentById(R.id.info_view)).getAdsList().size() > 0) {
                    return false;
                }
            } else if (fragmentManager.findFragmentById(R.id.info_view) instanceof WSInfoViewFullscreenFragment) {
                if (((WSInfoViewFullscreenFragment) fragmentManager.findFragmentById(R.id.info_view)).getAdsList().size() > 0) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    public static void saveTimeStamp(Context context) {
        if (context == null)return;
        // This must use the same preferences file and key that shouldShowInfoView reads.
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        if (prefs == null) return;

        long time = System.currentTimeMillis() / 1000;

        prefs.edit().putLong(KEY_IVC_TIME, time).apply();
    }

    public static boolean shouldShowInfoView(Context context) {
        if (context == null)return false;
        final SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        if (prefs == null) return false;

        long lastTime = prefs.getLong(KEY_IVC_TIME, 0);

        // Both sides are in seconds: with a saved time of 1000 and FIX_INTERVAL 60, a current time
        // of 1059 gives false and 1060 gives true. A missing key reads as 0, so a first check
        // passes.
        if (System.currentTimeMillis() / 1000 >= lastTime + FIX_INTERVAL) {
            return true;
        }

        return false;

    }
}

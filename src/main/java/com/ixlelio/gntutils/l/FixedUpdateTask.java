/*
 * Runs a listener repeatedly on a Handler, and separately uses a timestamp in the app's
 * SharedPreferences to check whether enough time has passed since the last saved run. Both timings
 * scale with LocalSettings' update rate: the repeating task waits DELAY milliseconds times the
 * rate, and compareFixedState waits FIX_INTERVAL seconds times the rate after the time
 * saveFixedState stored. The repeating path calls onUpdate(false) and the stored-time path calls
 * onUpdate(true).
 */
package com.ixlelio.gntutils.l;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.ixlelio.gntutils.LocalSettings;

public class FixedUpdateTask {

    private static final String TAG = "com.ixlelio.gntutils.l.FixedUpdateTask";

    public interface OnUpdateListener {
        void onUpdate(boolean forceCall);
    }

    /**
     * Milliseconds, 600000 or ten minutes; an update rate of 3 gives postDelayed 1800000 ms,
     * thirty minutes.
     */
    private static long DELAY = 10 * 60 * 1000;
    /**
     * Seconds, 1800, matched against the seconds saveFixedState stores; a rate of 2 means 3600 s
     * after the last save.
     */
    private static long FIX_INTERVAL = 30 * 60;
    private Handler mHandler;
    private Runnable mRunnableCode;
    private Activity mActivity;
    private OnUpdateListener mCallback;

    public FixedUpdateTask(Activity activity, OnUpdateListener listener) {
        this.mActivity = activity;
        // The no-argument Handler binds to the Looper of the constructing thread, so the runnable
        // runs on that thread.
        this.mHandler = new Handler();
        this.mCallback = listener;

        this.mRunnableCode = new Runnable() {
            @Override
            public void run() {
                // 10 is android.os.Process.THREAD_PRIORITY_BACKGROUND
                // The main thread, which runs the UI, keeps its priority.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                }
                mCallback.onUpdate(false);
                // Reposts itself and reads the rate again on every run, so a changed rate applies
                // from the next cycle; once stopUpdateTask has nulled mHandler the chain ends.
                if (mHandler != null) {
                    int delay = LocalSettings.getInstance().getUpdateRate();
                    mHandler.postDelayed(this, DELAY * delay);
                }
            }
        };
    }

    /**
     * Starts the update task.
     */
    public void startUpdateTask() {
        try {
            int delay = LocalSettings.getInstance().getUpdateRate();
            // After stopUpdateTask, mHandler is null, so this throws and the catch below prints
            // it; a stopped task cannot be restarted.
            mHandler.postDelayed(mRunnableCode, DELAY * delay);
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the callback.
     */
    public void stopUpdateTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableCode);
        }

        mHandler = null;
        mRunnableCode = null;
    }

    /**
     * Compare the date of now with the date previously saved in the user preferences.
     */
    public static void compareFixedState(Context context, OnUpdateListener callback) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        if (prefs == null) {
            return;
        }

        // A missing key reads as 0, so before the first saveFixedState the check fires.
        long lastUpdateTime = prefs.getLong("gnt_fix_last_update", 0);

        int delay = LocalSettings.getInstance().getUpdateRate();
        long timeCompare = lastUpdateTime + (delay * FIX_INTERVAL);
        long now = System.currentTimeMillis() / 1000;

        if (now >= timeCompare && callback != null) {
            callback.onUpdate(true);
        }
    }

    public static void saveFixedState(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        if (prefs == null) {
            return;
        }

        long unixTime = System.currentTimeMillis() / 1000;

        prefs.edit().putLong("gnt_fix_last_update", unixTime).apply();
    }
}

/*
 * Lifecycle observer that, on every resume, records the current time in seconds in the app's
 * package-named preferences and reschedules one periodic reminder worker. The repeat interval in
 * days comes from the default settings, and a null context turns both steps into no-ops.
 */
package com.ixlelio.wsutils.base;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;

import com.ixlelio.wsutils.tasks.worker.WSAppReminderWorker;

import java.util.concurrent.TimeUnit;

/**
 * WSAppReminder:
 *
 *  - Stores the current timestamp on resume
 *  - Schedules a periodic reminder worker every configured number of days
 */

public class WSAppReminder implements LifecycleObserver {
    private static final String TAG = WSAppReminder.class.getName();

    /**
     * Preference key for the last resume time, which is stored in seconds.
     */
    public static final String KEY_APP_REMINDER_INTERVAL = "ws_app_reminder_interval";

    private Context mContext;

    WSAppReminder(Context context) {
        mContext = context;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void saveFixedState() {

        if (mContext != null) {

            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

            if (prefs != null) {

                // Milliseconds are truncated to whole seconds, e.g. 1,234,567 ms becomes 1234.
                final long timestamp = System.currentTimeMillis() / 1000;

                prefs.edit().putLong(KEY_APP_REMINDER_INTERVAL, timestamp).apply();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void setupWorker() {

        if (mContext == null) {

            return;
        }

        // NOTE: Cancel previously registered workers
        androidx.work.WorkManager.getInstance(mContext).cancelAllWorkByTag(TAG);

        Class workerClass = WSAppReminderWorker.class;

        // Read again on every resume, so a changed setting takes effect at the next resume.
        int interval = com.ixlelio.gntutils.DefaultSettings.getInstance().getSettings().getWorldShaking().getAppreminder_days();

        TimeUnit timeUnit = TimeUnit.DAYS;

        // NOTE: Periodic request repeating every interval days
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(workerClass, interval, timeUnit)
                        .addTag(TAG)
                        .setConstraints(androidx.work.Constraints.NONE)
                        .build();

        // The cancel above and this unique enqueue both use TAG, and REPLACE swaps out any pending
        // request, so only the newest request stays scheduled under that name.
        androidx.work.WorkManager.getInstance(mContext).enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, request);
    }

}

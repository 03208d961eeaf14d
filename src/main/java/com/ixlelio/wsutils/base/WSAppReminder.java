package com.ixlelio.wsutils.base;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.h;
import androidx.lifecycle.j;
import androidx.lifecycle.s;
import androidx.work.f;
import androidx.work.m;

import com.ixlelio.wsutils.tasks.worker.WSAppReminderWorker;

import java.util.concurrent.TimeUnit;

/**
 * WSAppReminder:
 *
 *  - Stores the current timestamp on resume
 *  - Schedules a periodic reminder worker every configured number of days
 */

public class WSAppReminder implements j {
    /**
     * Serves as the worker tag, the cancel key and the unique work name.
     */
    private static final String TAG = WSAppReminder.class.getName();

    public static final String KEY_APP_REMINDER_INTERVAL = "ws_app_reminder_interval";

    private Context mContext;

    WSAppReminder(Context context) {
        mContext = context;
    }


    /**
     * Stores seconds, not milliseconds. For example, 5000 ms is stored as 5.
     */
    @s(a = h.a_2.ON_RESUME)
    void saveFixedState() {

        if (mContext != null) {

            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

            if (prefs != null) {

                final long timestamp = System.currentTimeMillis() / 1000;

                prefs.edit().putLong(KEY_APP_REMINDER_INTERVAL, timestamp).apply();
            }
        }
    }

    @s(a = h.a_2.ON_RESUME)
    void setupWorker() {

        if (mContext == null) {

            return;
        }

        // NOTE: Cancel previously registered workers
        androidx.work.impl.h.a(mContext).a(TAG);

        Class workerClass = WSAppReminderWorker.class;

        // The interval is in days, read from the shared settings on every resume.
        int interval = com.ixlelio.gntutils.d_2.getInstance().getSettings().getWorldShaking().getAppreminder_days();

        TimeUnit timeUnit = TimeUnit.DAYS;

        // NOTE: Periodic request repeating every interval days
        m request = new m.a_2(workerClass, interval, timeUnit)
                        .a(TAG)
                        .a(androidx.work.c_2.a)
                        .c();

        // Enqueued under the same TAG that is used for the cancel above.
        androidx.work.impl.h.a(mContext).a(TAG, f.a, request);
    }

}

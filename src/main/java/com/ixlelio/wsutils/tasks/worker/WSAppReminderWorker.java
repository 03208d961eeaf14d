/*
 * Shows a reminder notification once enough time has passed since a stored timestamp. doWork calls
 * checkInterval, which compares the current Unix time in seconds with the value saved under
 * ws_app_reminder_interval in the package-named shared preferences. When both the one-day floor
 * and the configured interval have passed, it calls createNotification. That method builds the
 * notification from the shared settings, creates a high-importance channel on Android O and later,
 * and attaches a one-shot PendingIntent from getPendingIntent.
 */
package com.ixlelio.wsutils.tasks.worker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;

public class WSAppReminderWorker extends Worker {
    private final static String TAG = WSAppReminderWorker.class.getCanonicalName();

    /**
     * The reminder period in seconds, computed once when the class loads as 86400 times the
     * configured day count, so 3 days gives 259200. Settings changed later are not picked up by
     * this static value.
     */
    private static long FIX_INTERVAL = 60 * 60 * 24 * DefaultSettings.getInstance().getSettings().getWorldShaking().getAppreminder_days();

    private static String APP_REMINDER_CHANNEL_ID = "ws_app_reminder_channel_id_default";
    private static final String APP_REMINDER_NOTIFY_CHANNEL = "ws_app_reminder_notify_channel";

    public WSAppReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Logger.d(TAG, "Started app reminder task");

        checkInterval();

        // The result is success whether or not a notification was shown, so a run is never retried
        // from here.
        return ListenableWorker.Result.success();
    }

    private void checkInterval() {
        SharedPreferences preferences = getApplicationContext().
                getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        if (preferences != null){
            // A missing key reads as 0, which the next check treats as no timestamp, so no
            // reminder is shown. The stored value is only read here, never written.
            long lastTimestamp = preferences.getLong("ws_app_reminder_interval",0);
            if (lastTimestamp > 0){
                long timestamp = System.currentTimeMillis()/1000;
                long diff = timestamp - lastTimestamp;
                // Both bounds must hold. With a stored 1000000 and a 2-day setting, the reminder
                // fires from 1172800 on. A setting of 0 days still needs more than 86400 seconds
                // to have passed.
                if (diff > 24*60*60
                        && timestamp >= lastTimestamp + FIX_INTERVAL){
                    Logger.d(TAG, "Create Notification");
                    createNotification();
                }
            }
        }
    }

    private void createNotification(){
        DefaultSettings.WorldShakingSettings config    = DefaultSettings.getInstance().getSettings().getWorldShaking();
        int color       = DefaultSettings.getInstance().getSettings().getStyle().getColors().getPrimary_color();

        // An empty configured title suppresses the notification entirely; the body is not checked.
        if (config.getAppreminder_title().isEmpty()){
            return;
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), APP_REMINDER_NOTIFY_CHANNEL)
                        .setSmallIcon(R.drawable.ic_icon_notification)
                        .setContentTitle(config.getAppreminder_title())
                        .setContentText(config.getAppreminder_body());
        mBuilder.setContentIntent(getPendingIntent()); // Setting a PendingIntent

        //build the notification
        NotificationCompat.Builder mNotificationBuilder = mBuilder.setAutoCancel(true);
        mNotificationBuilder.setColor(color);
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    APP_REMINDER_CHANNEL_ID,
                    getApplicationContext().getResources().getString(R.string.app_reminder_channel_title),
                    NotificationManager.IMPORTANCE_HIGH
            );
            // On O and later this replaces the channel id given to the builder constructor with
            // the id of the channel created just below.
            mNotificationBuilder.setChannelId(APP_REMINDER_CHANNEL_ID);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        if (mNotificationManager != null) {
            // The current Unix time serves as the notification id, so reminders posted in
            // different seconds do not replace each other.
            mNotificationManager.notify(com.ixlelio.gntutils.d.DateTimeUtils.getCurrentUnixTime(), mNotificationBuilder.build());
        }
    }

    private PendingIntent getPendingIntent(){
        // Creates an explicit intent for an Activity in your app.
        Intent intent = new Intent();
        com.ixlelio.wsutils.base.LauncherUtils.setClass(getApplicationContext(), intent);
        // The activity starts in a new task with any existing task cleared. The request code below
        // also comes from the current time, and FLAG_ONE_SHOT lets the intent be sent only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Creates a PendingIntent.
        return PendingIntent.getActivity(
                getApplicationContext(),
                com.ixlelio.gntutils.d.DateTimeUtils.getCurrentUnixTime(),
                intent,
                PendingIntent.FLAG_ONE_SHOT);
    }
}

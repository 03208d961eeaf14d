/*
 * Keeps the app in front while kiosk mode runs. onCreate promotes the service to the foreground
 * with a hidden notification, and onStartCommand starts a worker thread. Every 10 seconds that
 * thread checks whether another app is in front and relaunches this one if so. The volatile
 * mRunning flag links the two halves: it is set on start and cleared in onDestroy, after which the
 * worker finishes its sleep, leaves the loop and calls stopSelf.
 */
package com.ixlelio.wsutils.kioskmode;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.R;
import com.ixlelio.wsutils.base.LauncherUtils;

import java.util.concurrent.TimeUnit;

public class WSKioskService extends Service {
	private static final String TAG = WSKioskService.class.getName();
	private static final String KIOSK_MODE_CHANNEL_ID = "1";
	private static final String KIOSK_MODE_CHANNEL = "kiosk_mode_channel";
	private static final int NOTIFY_ID = 2;
	private static final long INTERVAL = TimeUnit.SECONDS.toMillis(10);
	/**
	 * volatile so the worker thread sees the value written by onDestroy on the main thread.
	 */
	private volatile boolean mRunning = false;

	private Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		startForegroundTask();
	}

	@Override
	public void onDestroy() {
		Logger.i("Stopping service 'KioskService'");
		mRunning = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i("Starting service 'KioskService'");
		mRunning = true;
		mContext = this;
		// Periodically brings the app back to the foreground while the service runs.
		new Thread(() -> {
			do {
				handleKioskMode();
				try {
					Thread.sleep(INTERVAL);
				} catch (InterruptedException iex) {
					// An interrupt is only logged; the loop keeps going while mRunning is true.
					Logger.i("Thread interrupted: 'KioskService'");
				}
			} while (mRunning);
			stopSelf();
		}).start();
		// The system does not recreate the service after killing it.
		return START_NOT_STICKY;
	}

	private void handleKioskMode() {
		if (isInBackground()) {
			restoreApp();
		}
	}

	private boolean isInBackground() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
		// Without an ActivityManager the app is treated as being in front, so nothing is
		// relaunched.
		if (am == null) return false;
		// Current platforms list only the app's own tasks, if any, so the app's own process tells
		// whether another app is in front.
		ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(own);
		java.util.List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// An empty task list or a non-foreground importance counts as background; only otherwise
		// does the top activity's package decide.
		if (tasks.isEmpty() || own.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return true;
		String runningProcess = tasks.get(0).topActivity.getPackageName();
		return !mContext.getApplicationContext().getPackageName().equals(runningProcess);
	}

	private void restoreApp() {
		Intent i = new Intent();
		LauncherUtils.setClass(mContext, i);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	private void startForegroundTask() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationCompat.Builder builder =
					new NotificationCompat.Builder(this, KIOSK_MODE_CHANNEL)
							.setSmallIcon(R.drawable.ic_icon_notification);
			builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
			builder.setAutoCancel(true);
			builder.setOngoing(false);
			builder.setOnlyAlertOnce(true);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel =
					new NotificationChannel(KIOSK_MODE_CHANNEL_ID, " ", NotificationManager.IMPORTANCE_DEFAULT);
			// Importance is lowered to NONE before the channel is registered, so the foreground
			// notification is not shown.
			notificationChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
			// The channel id "1" set here replaces the name passed to the builder, so the
			// notification matches the registered channel.
			builder.setChannelId(KIOSK_MODE_CHANNEL_ID);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
				notificationManager.notify(NOTIFY_ID, builder.build());
				// Foreground status is entered only on Android O and later, and only when a
				// NotificationManager exists.
				startForeground(NOTIFY_ID, builder.build());
			}
		}
	}
}

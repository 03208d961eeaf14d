/*
 * Reacts to screen-off broadcasts. In kiosk mode it switches the screen straight back on with a
 * wake lock; otherwise it opens the lock-screen activity when WSBaseActivity.hasLockScreen is set.
 * onReceive stores the application context first, because getWakeLock needs it to reach the
 * PowerManager.
 */
package com.ixlelio.wsutils.kioskmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.wsutils.lockscreen.WSLockScreenActivity;

public class ScreenOffReceiver extends BroadcastReceiver {
	private static final String TAG = "com.ixlelio.wsutils.kioskmode.ScreenOffReceiver";
	private Context mContext;
	private PowerManager.WakeLock mWakeLock;
	private static final String POWER_TAG = "wakeup::" + TAG;
	private static final long WAKE_LOCK_TIMEOUT = 10 * 1000;

	// Briefly acquires a waking lock to turn the screen back on.
	private void wakeUpDevice() {
		PowerManager.WakeLock wakeLock = getWakeLock();
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; the 10-second
		// timeout caps the hold, and the lock is released right after.
		wakeLock.acquire(WAKE_LOCK_TIMEOUT);
		wakeLock.release();
	}

	public PowerManager.WakeLock getWakeLock() {
		// The lock is created once per receiver instance and reused; if no PowerManager is
		// available, null is returned.
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			if (powerManager != null) {
				mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, POWER_TAG);
			}
		}
		return mWakeLock;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context.getApplicationContext();
		if (LocalSettings.getInstance().isKioskMode()) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				wakeUpDevice();
			}
		} else {
			if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (com.ixlelio.wsutils.base.WSBaseActivity.hasLockScreen) {
					Intent lockScreen = new Intent(mContext, WSLockScreenActivity.class);
					// Required because the activity is started from an application context rather
					// than from an activity.
					lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(lockScreen);
				}

			}
		}
	}
}

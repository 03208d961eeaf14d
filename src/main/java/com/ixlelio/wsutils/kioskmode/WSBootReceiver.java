/*
 * After boot completes, and only when kiosk mode is on, launches the activity chosen by
 * LauncherUtils.setClass in a new task, so the kiosk app comes up without user action.
 */
package com.ixlelio.wsutils.kioskmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.wsutils.base.LauncherUtils;

public class WSBootReceiver extends BroadcastReceiver {
	private static final String TAG = WSBootReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null) {
			if (LocalSettings.getInstance().isKioskMode() && intent.getAction() != null
					&& intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				Intent i = new Intent();
				LauncherUtils.setClass(context, i);
				// A new task is required when starting an activity from a receiver's context.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}
}

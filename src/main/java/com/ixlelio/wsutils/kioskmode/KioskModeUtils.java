package com.ixlelio.wsutils.kioskmode;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers the kiosk mode's screen-off receiver for the life of the application.
 */
public final class KioskModeUtils {
	private static final String TAG = "com.ixlelio.wsutils.kioskmode.KioskModeUtils";

	private KioskModeUtils() {
	}

	public static void registerKioskModeScreenOffReceiver(Context context) {
		context.registerReceiver(new ScreenOffReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}
}

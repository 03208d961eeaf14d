package com.ixlelio.wsutils.base;

import android.content.Context;
import android.content.Intent;

import com.ixlelio.gntutils.Logger;

/**
 * Points an intent at the app's launcher activity, as the manifest names it, so that a relaunch
 * (boot, kiosk, reminder, restart) opens the same screen as the launcher icon.
 */
public final class LauncherUtils {
    private static final String TAG = LauncherUtils.class.getName();

    private LauncherUtils() {
    }

    public static void setClass(Context context, Intent intent) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null || launcher.getComponent() == null) {
            Logger.w(TAG, "No launcher activity in the manifest");
            return;
        }
        intent.setComponent(launcher.getComponent());
    }
}

package com.ixlelio.wsutils.base;

import android.content.Context;
import android.content.Intent;

import com.ixlelio.gntutils.Logger;

/**
 * Points an intent at the app's launcher activity, as the manifest names it, so that a relaunch
 * (boot, kiosk, reminder, restart) opens the same screen as the launcher icon.
 */
public final class c_2 {
    private static final String TAG = c_2.class.getName();

    private c_2() {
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

package com.ixlelio.wsutils.base;

/**
 * The base activity of the app's screens (the shell and the detail host).
 */
public abstract class b_2 extends WSCentralControlActivity {
    private static final String TAG = "com.ixlelio.wsutils.base.b";

    /**
     * When set, a screen-off outside kiosk mode opens WSLockScreenActivity (ScreenOffReceiver).
     */
    public static boolean hasLockScreen = false;
}

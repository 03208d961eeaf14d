package com.ixlelio.gntutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;

import java.util.Locale;

/**
 * Small helpers for sizes and screen metrics.
 */
public final class a_2 {
    private static final String TAG = "com.ixlelio.gntutils.a";

    private a_2() {
    }

    /**
     * The height of the action bar of the context's theme, in pixels.
     */
    public static int getToolbarBarHeight(Context context) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return height;
    }

    public static int convertDpToPixel(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The height of the status bar above the activity's window, in pixels.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * The polite text when the remote settings ask for the polite form, else the plain one.
     */
    public static String getPoliteText(Context context, int politeId, int plainId) {
        boolean polite = DefaultSettings.getInstance().getSettings().getWorldShaking().isPoliteForm();
        return context.getString(polite ? politeId : plainId);
    }

    public static Locale getCurrentLocale(Resources res) {
        return res.getConfiguration().locale;
    }
}

package com.ixlelio.gntutils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/**
 * Colours the status bar, the app bar's title and its icons from the remote style of the
 * current DefaultSettings.
 */
public final class o {
    private static final String TAG = "com.ixlelio.gntutils.o";

    private o() {
    }

    private static DefaultSettings.Style getStyle() {
        return DefaultSettings.getInstance().getSettings().getStyle();
    }

    public static void colorizeStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(getStyle().getColors().getDark_primary_color());
    }

    /**
     * Hides the status bar when the style asks for it and says whether it is hidden.
     */
    public static boolean isStatusBarHidden(Activity activity) {
        boolean hidden = getStyle().getAppearance().isStatus_bar_hidden();
        if (hidden) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return hidden;
    }

    public static int getAppBarTitleColor() {
        return getStyle().getColors().getText_icons_color();
    }

    public static void setAppBarTitleColor(TextView title) {
        if (title != null) {
            title.setTextColor(getAppBarTitleColor());
        }
    }

    public static void setAppBarIconColor(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        int color = getAppBarTitleColor();
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Puts the icon on the view (as image of an ImageView, else as background), tinted with the
     * primary colour when colorize is set and in its own colours otherwise.
     */
    public static void setColorizedDrawableWithIcon(View view, Activity activity, Drawable icon, boolean colorize) {
        if (icon == null) {
            return;
        }
        icon = icon.mutate();
        if (colorize) {
            icon.setColorFilter(getStyle().getColors().getPrimary_color(), PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.clearColorFilter();
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(icon);
        } else {
            view.setBackground(icon);
        }
    }
}

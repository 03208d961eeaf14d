package com.ixlelio.gntutils.widgets;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;

import com.ixlelio.gntutils.DefaultSettings;

/**
 * The background of the RADIALGRADIENT mode: the light primary colour in the middle of the screen,
 * running out into the dark primary colour at its edges.
 */
public class RadialGradientBackground extends GradientDrawable {
    private static final String TAG = "com.ixlelio.gntutils.widgets.RadialGradientBackground";

    public RadialGradientBackground(Activity activity) {
        DefaultSettings.AppColors colors = DefaultSettings.getInstance().getSettings().getStyle().getColors();
        setColors(new int[]{colors.getLight_primary_color(), colors.getPrimary_color(), colors.getDark_primary_color()});
        setGradientType(GradientDrawable.RADIAL_GRADIENT);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setGradientRadius(Math.max(metrics.widthPixels, metrics.heightPixels) / 2f);
    }
}

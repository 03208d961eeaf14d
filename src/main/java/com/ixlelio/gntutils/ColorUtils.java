package com.ixlelio.gntutils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * Shades of the app's colours.
 */
public final class ColorUtils {
    private static final String TAG = "com.ixlelio.gntutils.ColorUtils";
    private static final Random RANDOM = new Random();

    private ColorUtils() {
    }

    /**
     * The colour with its alpha multiplied by factor (0 transparent, 1 as it is).
     */
    public static int adjustAlpha(int color, double factor) {
        int alpha = (int) Math.round(Color.alpha(color) * factor);
        return Color.argb(Math.max(0, Math.min(255, alpha)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The colour moved towards white by factor (0 as it is, 1 white).
     */
    public static int lighter(int color, float factor) {
        int red = (int) ((Color.red(color) * (1 - factor) / 255 + factor) * 255);
        int green = (int) ((Color.green(color) * (1 - factor) / 255 + factor) * 255);
        int blue = (int) ((Color.blue(color) * (1 - factor) / 255 + factor) * 255);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * The colour moved towards black by factor (0 as it is, 1 black).
     */
    private static int darker(int color, float factor) {
        int red = (int) (Color.red(color) * (1 - factor));
        int green = (int) (Color.green(color) * (1 - factor));
        int blue = (int) (Color.blue(color) * (1 - factor));
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    /**
     * A darker shade of the colour, by a random part of up to a half.
     */
    public static int getRandomDarkerColor(int color) {
        return darker(color, RANDOM.nextFloat() * 0.5f);
    }

    /**
     * A plain drawable of a random lighter shade of the colour.
     */
    public static Drawable getRandomColoredDrawable(int color) {
        return new ColorDrawable(lighter(color, RANDOM.nextFloat() * 0.5f));
    }
}

package com.ixlelio.gntutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

/**
 * Drawables at a fixed size, for menu and toolbar icons.
 */
public final class DrawableUtils {
    private static final String TAG = "com.ixlelio.gntutils.DrawableUtils";

    private DrawableUtils() {
    }

    /**
     * The drawable drawn at widthDp x heightDp; null when there is no such drawable.
     */
    public static Drawable resize(Context context, int drawableId, int widthDp, int heightDp) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
        if (drawable == null) {
            Logger.w(TAG, "No drawable " + drawableId);
            return null;
        }
        int width = Utils.convertToDPI(context, widthDp);
        int height = Utils.convertToDPI(context, heightDp);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}

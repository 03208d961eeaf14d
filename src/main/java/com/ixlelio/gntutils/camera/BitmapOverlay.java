package com.ixlelio.gntutils.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Draws one bitmap over another.
 */
public final class BitmapOverlay {
    private static final String TAG = "com.ixlelio.gntutils.camera.BitmapOverlay";

    private BitmapOverlay() {
    }

    /**
     * A copy of base with overlay drawn on top, placed by matrix and then scaled by scale. The
     * result has the size of base.
     */
    public static Bitmap overlay(Bitmap base, Bitmap overlay, Matrix matrix, float scale) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        if (overlay != null) {
            Matrix placement = new Matrix();
            if (matrix != null) {
                placement.set(matrix);
            }
            placement.postScale(scale, scale);
            canvas.drawBitmap(overlay, placement, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }
}

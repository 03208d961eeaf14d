package com.ixlelio.gntutils.camera.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;

import com.ixlelio.gntutils.Logger;

/**
 * Bitmap steps of a taken picture: decode, turn upright, crop to what the preview showed, scale.
 * Every step returns its input unchanged when it has nothing to do.
 */
public final class BitmapUtils {
    private static final String TAG = "com.ixlelio.gntutils.camera.a.BitmapUtils";

    private BitmapUtils() {
    }

    public static Bitmap getBitmapFromByteStream(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap getBitmapFromFile(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Turns the picture by the mounting angle of the camera's sensor, so that it is upright for a
     * device held upright; a front camera's picture is mirrored as its preview is.
     */
    public static Bitmap getCorrectedPictureOrientation(Context context, Bitmap bitmap, int cameraId) {
        if (bitmap == null) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (Exception e) {
            Logger.e(TAG, "No camera info for camera " + cameraId);
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy drawn with the given alpha (0 transparent to 255 opaque).
     */
    public static Bitmap getBitmapWithAlpha(Bitmap bitmap, int alpha) {
        if (bitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Crops the picture, from its centre, to the side ratio of the preview (previewWidth x
     * previewHeight), so that it shows what the preview showed. pictureWidth and pictureHeight are
     * the size the camera was set to take; a bitmap of another size is first scaled to it.
     */
    public static Bitmap adaptPictureToPreview(Bitmap bitmap, int previewWidth, int previewHeight, int pictureWidth, int pictureHeight) {
        if (bitmap == null || previewWidth <= 0 || previewHeight <= 0) {
            return bitmap;
        }
        if (pictureWidth > 0 && pictureHeight > 0
                && (bitmap.getWidth() != pictureWidth || bitmap.getHeight() != pictureHeight)
                && (bitmap.getWidth() > bitmap.getHeight()) == (pictureWidth > pictureHeight)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, pictureWidth, pictureHeight, true);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float previewRatio = (float) previewWidth / previewHeight;
        int cropWidth = width;
        int cropHeight = Math.round(width / previewRatio);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * previewRatio);
        }
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * Turns the picture back by the display's rotation (0, 90, 180 or 270 degrees), so that a
     * picture taken in landscape is stored in landscape.
     */
    public static Bitmap adaptToDisplayOrientation(Bitmap bitmap, int displayOrientation) {
        if (bitmap == null || displayOrientation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(-displayOrientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the picture, keeping its side ratio, so that its width (its height in landscape,
     * displayOrientation 90 or 270) is targetSize times ratio.
     */
    public static Bitmap scaleBitmapToTargetSize(Bitmap bitmap, int targetSize, int displayOrientation, float ratio) {
        if (bitmap == null || targetSize <= 0) {
            return bitmap;
        }
        boolean landscape = displayOrientation % 180 != 0;
        float side = targetSize * (ratio > 0 ? ratio : 1.f);
        float scale = side / (landscape ? bitmap.getHeight() : bitmap.getWidth());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Cuts the square view finder out of the picture: the picture is scaled to the preview
     * (viewWidth x viewHeight) and the square of side viewWidth at (left, top) is kept.
     */
    public static Bitmap adaptImageToView(Bitmap bitmap, int left, int top, int viewWidth, int viewHeight) {
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);
        int side = Math.min(viewWidth, viewHeight);
        int x = Math.max(0, Math.min(left, viewWidth - side));
        int y = Math.max(0, Math.min(top, viewHeight - side));
        return Bitmap.createBitmap(scaled, x, y, side, side);
    }
}

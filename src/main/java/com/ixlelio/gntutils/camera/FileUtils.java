package com.ixlelio.gntutils.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.camera.a.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files: sizes, temporary files in the cache, pictures saved to and removed from the
 * gallery.
 */
public final class FileUtils {
    private static final String TAG = "com.ixlelio.gntutils.camera.FileUtils";
    private static final String CACHE_IMAGES = "images";

    private FileUtils() {
    }

    /**
     * Told whether a picture was saved.
     */
    public interface SaveCallback {
        void onSuccess();

        void onError();
    }

    public static int getFileWidth(String path) {
        return getBounds(path).outWidth;
    }

    public static int getFileHeight(String path) {
        return getBounds(path).outHeight;
    }

    private static BitmapFactory.Options getBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null && !path.isEmpty()) {
            BitmapFactory.decodeFile(path, options);
        }
        // A file that is no picture leaves -1: counted as 0.
        options.outWidth = Math.max(0, options.outWidth);
        options.outHeight = Math.max(0, options.outHeight);
        return options;
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists() && !file.delete()) {
            Logger.e(TAG, "Could not delete " + file.getAbsolutePath());
        }
    }

    public static void deleteFile(String path) {
        if (path != null && !path.isEmpty()) {
            deleteFile(new File(path));
        }
    }

    /**
     * The bitmap as a JPEG file in the app's cache, named prefix + a time stamp; null when it
     * cannot be written.
     */
    public static File getTmpFile(Context context, Bitmap bitmap, int quality, String prefix) {
        if (context == null || bitmap == null) {
            return null;
        }
        try {
            File file = File.createTempFile(prefix + timeStamp() + "_", ".jpg", context.getCacheDir());
            return write(file, bitmap, Bitmap.CompressFormat.JPEG, quality);
        } catch (IOException e) {
            Logger.e(TAG, "Temporary file not written", e);
            return null;
        }
    }

    /**
     * The bitmap as a PNG file named after name in the cache folder "images" (shared through the
     * app's file provider); null when it cannot be written.
     */
    public static File getFileFromCache(Activity activity, Bitmap bitmap, String name) {
        if (activity == null || bitmap == null) {
            return null;
        }
        File folder = new File(activity.getCacheDir(), CACHE_IMAGES);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        String fileName = (name == null || name.isEmpty() ? "image" : name.replaceAll("[^A-Za-z0-9_-]", "_")) + ".png";
        return write(new File(folder, fileName), bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Turns the bitmap back by the display's rotation and saves it to the gallery.
     */
    public static File saveImageAndGetFile(Context context, int displayOrientation, Bitmap bitmap) {
        return saveImageAndGetFile(context, BitmapUtils.adaptToDisplayOrientation(bitmap, displayOrientation), 100);
    }

    /**
     * Saves the bitmap as a JPEG in the pictures folder, in a folder named after the app, and
     * makes it known to the gallery. Null when it cannot be written.
     */
    public static File saveImageAndGetFile(Context context, Bitmap bitmap, int quality) {
        if (context == null || bitmap == null) {
            return null;
        }
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                appName.replaceAll("[^A-Za-z0-9_-]", "_"));
        if (!folder.exists() && !folder.mkdirs()) {
            Logger.e(TAG, "No picture folder " + folder.getAbsolutePath());
            return null;
        }
        File file = write(new File(folder, "IMG_" + timeStamp() + ".jpg"), bitmap, Bitmap.CompressFormat.JPEG, quality);
        if (file != null) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        }
        return file;
    }

    /**
     * Removes the gallery's entry of the picture at path (the file itself stays).
     */
    public static void removeImageFromGallery(String path, Context context) {
        if (path == null || context == null) {
            return;
        }
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            Logger.e(TAG, "Gallery entry not removed", e);
        }
    }

    private static File write(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            Logger.e(TAG, "File not written: " + file.getAbsolutePath(), e);
            return null;
        }
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}

package com.ixlelio.gntutils.camera.b;

import android.app.Activity;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Opens the image cropper for a square picture; its result comes back to the activity under
 * request code 203.
 */
public final class CropUtils {
    private static final String TAG = "com.ixlelio.gntutils.camera.b.CropUtils";

    private CropUtils() {
    }

    public static void cropSquareImage(Activity activity) {
        if (activity != null) {
            CropImage.activity().setAspectRatio(1, 1).start(activity);
        }
    }
}

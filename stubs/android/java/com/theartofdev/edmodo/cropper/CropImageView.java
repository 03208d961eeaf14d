package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/**
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper),
 * which no registry here serves. Only what the app calls: the result of a crop.
 */
public class CropImageView {

    private CropImageView() {
    }

    /**
     * The outcome of a crop: the cropped picture's uri, or the error that stopped it.
     */
    public static class CropResult {
        private final Uri mUri;
        private final Exception mError;

        protected CropResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}

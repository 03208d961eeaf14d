package com.ixlelio.wsutils;

import android.graphics.Bitmap;

/**
 * The picture of the content list row tapped last, stored by the content list; nothing reads it.
 */
public class BitmapHolder {
    private static final String TAG = "com.ixlelio.wsutils.BitmapHolder";

    public static Bitmap bitmap;
}

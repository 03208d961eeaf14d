package com.ixlelio.wsutils;

import android.graphics.Bitmap;

/**
 * The picture of the content list row tapped last, stored for the first commit's caller in the
 * content list; nothing reads it.
 */
public class BitmapHolder {
    private static final String TAG = "com.ixlelio.wsutils.c";

    public static Bitmap bitmap;
}

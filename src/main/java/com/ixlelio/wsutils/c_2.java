package com.ixlelio.wsutils;

import android.graphics.Bitmap;

/**
 * The picture of the content list row tapped last, kept for the screen that the tap opens.
 */
public class c_2 {
    private static final String TAG = "com.ixlelio.wsutils.c";

    public static Bitmap bitmap;
}

package com.ixlelio.wsutils.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlelio.gntutils.Logger;

/**
 * Push messages. Firebase Cloud Messaging is a service outside this app's runtime, so this is a
 * plain stand-in: no push token is ever obtained, so none is sent to the server.
 */
public final class FcmUtils {
    private static final String TAG = "com.ixlelio.wsutils.fcm.FcmUtils";

    private FcmUtils() {
    }

    public static void updateFCM(Context context, SharedPreferences prefs, String appId) {
        Logger.i(TAG, "No push token");
    }
}

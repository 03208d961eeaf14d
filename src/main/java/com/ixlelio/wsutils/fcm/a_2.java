package com.ixlelio.wsutils.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.WsApi;

/**
 * Push messages. Firebase Cloud Messaging is a service outside this app's runtime, so this is a
 * plain stand-in: no push token is ever obtained. A token kept under "fcm_token" would be sent to
 * the server for the app.
 */
public final class a_2 {
    private static final String TAG = "com.ixlelio.wsutils.fcm.a";

    private a_2() {
    }

    public static void updateFCM(Context context, SharedPreferences prefs, String appId) {
        String token = prefs != null ? prefs.getString("fcm_token", null) : null;
        if (token == null || token.isEmpty()) {
            Logger.i(TAG, "No push token");
            return;
        }
        WsApi.updateFCM(context, token, appId, new ArrayMap<>(), new com.ixlelio.gntutils.h.b_2.a_2<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, error);
            }
        });
    }
}

/*
 * Sends the key of a scanned code to the server as soon as the object is constructed and passes
 * the server's answer to LinkResolver. A failure is only logged.
 */
package com.ixlelio.wsutils.n;

import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.LinkResolver;
import com.ixlelio.wsutils.WsApi;

/**
 * Opens a scanned sharing code ("/wss/"): the server resolves its key to content or a link, which
 * then opens as LinkResolver opens a resolved code.
 */
public class SharingCodeOpener {
    private static final String TAG = "com.ixlelio.wsutils.n.SharingCodeOpener";

    private final AppCompatActivity mActivity;
    private final String mCode;

    public SharingCodeOpener(AppCompatActivity activity, String code) {
        mActivity = activity;
        mCode = code;
        resolve();
    }

    private void resolve() {
        // Without an activity or a code, no request is made and nothing is reported.
        if (mActivity == null || mCode == null) {
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        // Only the result of BrandingStore.getKey for the code is sent, under the parameter name
        // "key".
        params.put("key", com.ixlelio.wsutils.e.BrandingStore.getKey(mCode));
        WsApi.resolveURL(mActivity, params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                new LinkResolver(mActivity, response, null);
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, "Sharing code not resolved: " + mCode);
            }
        });
    }
}

package com.ixlelio.wsutils.d;

import android.content.Intent;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.Pages;
import com.ixlelio.wsutils.LinkResolver;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.base.WSBaseActivity;

/**
 * Opens what a deep link or a notification points at.
 */
public class DeepLinkResolver {
    private static final String TAG = "com.ixlelio.wsutils.d.DeepLinkResolver";

    private WSBaseActivity mActivity;

    public DeepLinkResolver(WSBaseActivity activity) {
        mActivity = activity;
    }

    /**
     * The server resolves the link's key to a content or a url, which LinkResolver opens. An
     * empty link opens nothing.
     */
    public void resolveAndOpenObjectFromURL(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        WSApi.resolve(mActivity, com.ixlelio.wsutils.e.BrandingStore.getKey(url), new ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                new LinkResolver(mActivity, response, null);
            }

            @Override
            public void onError(VolleyError error) {
                Logger.e(TAG, error);
            }
        });
    }

    /**
     * A notification carries the page it opens as JSON in the extra "page"; an intent without it
     * opens nothing.
     */
    public void resolveAndOpenObjectFromJSON(Intent intent) {
        String json = intent != null ? intent.getStringExtra("page") : null;
        if (json == null || json.isEmpty()) {
            return;
        }
        try {
            new ObjectOpener(mActivity).openObjectFromJSON(new Gson().fromJson(json, Pages.WSPage.class));
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }
}

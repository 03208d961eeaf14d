package com.ixlelio.wsutils.e;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.PatternHandler;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.base.WSBaseActivity;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.App;

/**
 * The branding store: the id of the app a branded launch opens instead of the root app, kept in
 * the default preferences, and the subscription links that lead there.
 */
public final class BrandingStore {
    private static final String TAG = "com.ixlelio.wsutils.e.BrandingStore";

    private static final String KEY_BRANDING_APP_ID = "branding_app_id";

    private BrandingStore() {
    }

    public static void saveBrandingAppId(Context context, String appId) {
        com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(context).edit().putString(KEY_BRANDING_APP_ID, appId).apply();
    }

    public static void deleteBrandingAppId(Context context) {
        com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(context).edit().remove(KEY_BRANDING_APP_ID).apply();
    }

    /**
     * null when no branding is kept.
     */
    public static String getBrandingAppId(Context context) {
        return com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(context).getString(KEY_BRANDING_APP_ID, null);
    }

    /**
     * A branded build opens the apps it creates or subscribes to as its own (local setting
     * "branded").
     */
    public static boolean isBranded(Context context) {
        return LocalSettings.getInstance().isBranded();
    }

    /**
     * The key of a scanned or opened link is its last path segment; a bare key stays as it is.
     */
    public static String getKey(String link) {
        if (link == null) {
            return "";
        }
        String key = link.trim().replaceAll("/+$", "");
        return key.substring(key.lastIndexOf('/') + 1);
    }

    /**
     * An opened link that is an invitation (one holding "/wsi/", "/wsv/" or "/wsl/") redeems its
     * key for the app shown, after the privacy consent its pattern may ask for. Returns whether
     * the link was such an invitation; other links are left to the caller.
     */
    public static boolean isSubscribing(WSBaseActivity activity, String link, DrawerLayout drawer) {
        if (link == null || !(link.contains("/wsi/") || link.contains("/wsv/") || link.contains("/wsl/"))) {
            return false;
        }
        new PatternHandler(activity, link, new PatternHandler.Callback() {
            @Override
            public void onSuccess(String pattern) {
                if (pattern.equals("/wsi/")) {
                    subscribe(activity, getKey(link));
                }
            }

            @Override
            public void onError() {
                Logger.i(TAG, "Invitation declined");
            }
        });
        return true;
    }

    private static void subscribe(WSBaseActivity activity, String key) {
        WSApi.subscribe(activity, App.readAppID(activity), key, new ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // the fragments read again what the new subscription opens up
                Intent intent = new Intent("ws_view_observer");
                intent.putExtra("action", WSBaseFragment.ACTION_UPDATE_ONLY);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }

            @Override
            public void onError(VolleyError error) {
                com.ixlelio.gntutils.DialogUtils.createOKDialog(activity, activity.getString(R.string.invalid_qr_subscription_key_title),
                        activity.getString(R.string.invalid_qr_subscription_key), new com.ixlelio.gntutils.DialogUtils.DialogListener() {
                            @Override
                            public void onPositiveClick(AlertDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick(AlertDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }
}

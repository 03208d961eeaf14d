package com.ixlelio.gntutils.g;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixlelio.gntutils.Logger;

/**
 * Opens an app's page in the store.
 */
public final class PlayStore {
    private static final String TAG = PlayStore.class.getSimpleName();

    private PlayStore() {
    }

    /**
     * Opens the store app on the package's page, or the store's web page when no store app is
     * installed.
     */
    public static void openPlayStore(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "No store app: " + e.getMessage());
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}

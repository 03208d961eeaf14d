/*
 * Stores one unread count per app id in the default shared preferences, under the key prefix
 * followed by the id; reading an id never saved gives 0.
 */
package com.ixlelio.gntutils.e;

import android.content.Context;

import com.ixlelio.gntutils.Utils;

/**
 * The count of unread notifications of an app, kept in the default preferences.
 */
public final class BadgeCounter {
    private static final String TAG = "com.ixlelio.gntutils.e.BadgeCounter";
    private static final String KEY_BADGE_COUNTER = "gnt_badge_counter_";

    private BadgeCounter() {
    }

    public static int readBadgeCounter(Context context, String appId) {
        return Utils.getDefaultSharedPreferences(context).getInt(KEY_BADGE_COUNTER + appId, 0);
    }

    public static void saveBadgeCounter(Context context, String appId, int counter) {
        // apply() writes to disk in the background, so the new value can be read at once but may
        // not be on disk yet.
        Utils.getDefaultSharedPreferences(context).edit().putInt(KEY_BADGE_COUNTER + appId, counter).apply();
    }
}

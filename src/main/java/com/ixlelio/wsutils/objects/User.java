/*
 * Holds the user's profile fields as Gson fills them from server JSON, and keeps the last user
 * received as JSON under the key "user" in a private preferences file named after the package. The
 * fetch and the profile-photo upload each write a non-null user to that cache before calling back,
 * so a later getUser(Context) returns it without a request, and deleteUser removes it. The string
 * getters give "" where the JSON held null, because Gson sets such a field to null over its ""
 * default.
 */
package com.ixlelio.wsutils.objects;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.h.ApiCallbacks;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WsApi;

import java.io.File;

/**
 * The logged-in user. The last user the server sent is kept as JSON in the preferences file named
 * after the package.
 */
public class User {

    private static final String TAG = User.class.getName();
    private static final String KEY_USER = "user";

    private String id = "";
    private String screenname = "";
    private String firstname = "";
    private String lastname = "";
    private String profileimage = "";

    /**
     * The cached user, or null when none is cached.
     */
    public static User getUser(Context context) {
        // Same file and key that saveUser writes; with no entry there, null is returned rather
        // than an empty User.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_USER, null);
        if (json == null) return null;
        return new Gson().fromJson(json, User.class);
    }

    /**
     * Fetches the user from the server and caches it before the callback hears of it.
     */
    public static void getUser(final Context context, ArrayMap<String, String> options, final ApiCallbacks.Callback<User> callback) {
        WSApi.getMe(context, options, new ApiCallbacks.ResultCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // A null user is still passed on, but it leaves the previously cached user in
                // place.
                if (user != null) {
                    saveUser(context, user);
                }
                // apply() has already updated the in-memory preferences, so a getUser(Context)
                // call inside the callback sees the new user.
                callback.onSuccess(user);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Uploads the file as the user's profile image; the user the server sends back is cached.
     */
    public static void setUser(final Context context, File file, ArrayMap<String, String> options, final ApiCallbacks.Callback<User> callback) {
        WsApi.setProfilePhoto(context, file, options, new ApiCallbacks.Callback<User>() {
            @Override
            public void onSuccess(User user) {
                if (user != null) {
                    saveUser(context, user);
                }
                callback.onSuccess(user);
            }

            @Override
            public void onError(Throwable error) {
                // Errors pass through unchanged and leave the cache as it was.
                callback.onError(error);
            }
        }, null);
    }

    public static void deleteUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().remove(KEY_USER).apply();
    }

    /**
     * Replaces any cached user; apply() writes the file in the background.
     */
    private static void saveUser(Context context, User user) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_USER, new Gson().toJson(user, User.class)).apply();
    }

    public String getProfileImage() {
        return profileimage == null ? "" : profileimage;
    }

    public String getScreenname() {
        return screenname == null ? "" : screenname;
    }

    public String getFirstname() {
        return firstname == null ? "" : firstname;
    }

    public String getLastname() {
        return lastname == null ? "" : lastname;
    }
}

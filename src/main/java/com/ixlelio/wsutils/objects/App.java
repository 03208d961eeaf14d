package com.ixlelio.wsutils.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlelio.wsutils.R;

/**
 * An app (sub-app) on the server. The id of the app the user is in is kept in the preferences
 * file named after the package.
 */
public class App {

    private static final String TAG = App.class.getName();
    private static final String KEY_APP_ID = "subapp_id";

    private String id = "";
    private String display_name = "";
    private String maincolor = "";
    private String parent_app_id = "";
    private String image = "";

    /**
     * The id saved last, or the root app's id (R.string.app_id) when none was saved.
     */
    public static String readAppID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(KEY_APP_ID, context.getString(R.string.app_id));
    }

    public static void saveAppID(Context context, String appId) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_APP_ID, appId).apply();
    }

    public String getDisplay_name() {
        return display_name == null ? "" : display_name;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getMaincolor() {
        return maincolor == null ? "" : maincolor;
    }

    public String getImage() {
        return image == null ? "" : image;
    }
}

/*
 * Keeps the fields of a points request and stores one integer points count in the app's private
 * SharedPreferences file, which is named after the package. savePoints, getPoints and deletePoints
 * all build the same preference key from TAG, the value App.readAppID gives for the context, and
 * the target access token. They therefore act on the same entry only while that app ID and token
 * stay unchanged between calls. Each of the three catches any exception and logs it, so a failure
 * never reaches the caller.
 */
package com.ixlelio.wsutils.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlelio.gntutils.Logger;

/**
 * Points model for requests.
 */
public class Points {

    /**
     * Serves both as the log tag and as the prefix of the preference key, and it is the fully
     * qualified class name. Moving or renaming the class changes the key, so counts stored under
     * the old name are no longer found.
     */
    private static final String TAG = Points.class.getName();
    /**
     * These are the two values offered for type, but setType stores any string without checking it
     * against them.
     */
    public static final String TYPE_POST_POINTS = "post_points";
    public static final String TYPE_DELETE_POINTS = "delete_points";

    private int app = 0;
    private String type = "";
    /**
     * The target fields start empty, and their getters turn null into "". This keeps the text
     * "null" out of keys built from the access token.
     */
    private String target_virtual_user_key = "";
    private String target_access_token = "";
    private String target_subapp_id = "";
    private String content_id = "";
    private int interaction = 0;
    private boolean redeemed = false;

    /**
     * Removes only the entry for the current app ID and access token. Because apply() updates the
     * in-memory map at once and writes to disk later, a getPoints call right after it already
     * reads 0.
     */
    public void deletePoints(Context context) {

        try {

            //Retrieve SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);

            //Remove the points stored for this app and access token
            prefs.edit().remove(TAG + App.readAppID(context) + this.getTarget_access_token()).apply();

        } catch (Exception e) {
            e.printStackTrace();
            // The exception is logged and swallowed, so the caller cannot tell whether the removal
            // happened.
            Logger.e(TAG, "Error deleting points");
        }

    }

    public int getApp() {
        return app;
    }

    public String getContent_id() {
        return content_id == null ? "" : content_id;
    }

    public int getInteraction() {
        return interaction;
    }

    /**
     * Returns the stored count, or 0 when no entry exists or reading fails. A missing entry, an
     * error and a stored 0 all look the same to the caller.
     */
    public int getPoints(Context context) {

        int points = 0;

        try {

            //Retrieve SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);

            //Read the points stored for this app and access token
            points = prefs.getInt(TAG + App.readAppID(context) + this.getTarget_access_token(), 0);

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "Error getting points.");
        }

        return points;

    }

    public String getTarget_access_token() {
        return target_access_token == null ? "" : target_access_token;
    }

    public String getTarget_subapp_id() {
        return target_subapp_id == null ? "" : target_subapp_id;
    }

    public String getTarget_virtual_user_key() {
        return target_virtual_user_key == null ? "" : target_virtual_user_key;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    /**
     * Overwrites any earlier count under the same key. With an empty access token the key is just
     * TAG followed by the app ID.
     */
    public void savePoints(Context context, int points) {

        try {

            //Retrieve SharedPreferences
            SharedPreferences prefs = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);

            //Store the points for this app and access token
            prefs.edit().putInt(TAG + App.readAppID(context) + this.getTarget_access_token(), points).apply();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "Error saving points.");
        }

    }

    public void setApp(int app) {
        this.app = app;
    }

    public void setContent_id(String content_id) {
        this.content_id = content_id;
    }

    public void setInteraction(int interaction) {
        this.interaction = interaction;
    }

    public void setIsRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }

    public void setTarget_access_token(String target_access_token) {
        this.target_access_token = target_access_token;
    }

    public void setTarget_subapp_id(String target_subapp_id) {
        this.target_subapp_id = target_subapp_id;
    }

    public void setTarget_virtual_user_key(String target_virtual_user_key) {
        this.target_virtual_user_key = target_virtual_user_key;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null set through a setter shows here as "null" even though
        // its getter returns "".
        return "Credit {" +
                ", app='" + app + '\'' +
                ", type='" + type + '\'' +
                ", target_virtual_user_key='" + target_virtual_user_key + '\'' +
                ", target_access_token='" + target_access_token + '\'' +
                ", target_subapp_id='" + target_subapp_id + '\'' +
                ", content_id='" + content_id + '\'' +
                ", interaction='" + interaction + '\'' +
                ", redeemed='" + redeemed + '\'' +
                '}';
    }

}

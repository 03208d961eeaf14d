/*
 * Static helpers that read from a JSON response: getId returns data.id and getType returns the
 * top-level "type". Each returns "" when a lookup throws JSONException.
 */
package com.ixlelio.wsutils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentJsonUtils {

    private static final String TAG = "com.ixlelio.wsutils.ContentJsonUtils";

    public static String getId(JSONObject jsonObject){
        String id = "";
        try {
            // getJSONObject throws when "data" is missing, so in that case the catch runs and the
            // result is "".
            JSONObject current = jsonObject.getJSONObject("data");
            if(current != null) {
                id = current.getString("id");
                com.ixlelio.gntutils.Logger.i(TAG, "Url:"+id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getType(JSONObject jsonObject){

        String type = "";

        try {
            JSONObject current = jsonObject.getJSONObject("data");
            if(current != null) {
                // The type is read from the top-level object, but only after "data" has been
                // found, so a response without "data" gives "" here too.
                type = jsonObject.getString("type");
                com.ixlelio.gntutils.Logger.i(TAG, "Content id:"+type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return type;
    }
}

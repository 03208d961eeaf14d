package com.ixlelio.gntutils;

/**
 * Names of the keys shared by the helpers (preferences, request and work data), and the values
 * of the last looked-up address and of the running app.
 */
public class Constants {
    public static String KEY_LAT = "lat";
    public static String KEY_LONG = "lng";
    public static String KEY_WIDTH = "width";
    public static String KEY_HEIGHT = "height";

    public static String APP_ID = "";

    public static String KEY_COUNTRY_NAME = "";
    public static String KEY_ADMIN_AREA = "";
    public static String KEY_SUB_ADMIN_AREA = "";
    public static String KEY_POSTAL_CODE = "";
    public static String KEY_THOROUGHFARE = "";
    public static String KEY_SUB_THOROUGHFARE = "";
}

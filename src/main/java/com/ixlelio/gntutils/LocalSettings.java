/*
 * Holds app-wide settings loaded from the raw local_settings JSON resource. init creates a default
 * instance, reads the resource through it, and then swaps in the Gson-parsed copy, which
 * getInstance hands out afterwards. String getters turn null into an empty string, and setters
 * change only the shared object in memory. toServer uses the configured server URL to move request
 * URLs onto that server.
 */
package com.ixlelio.gntutils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

public class LocalSettings
{
    private static final String TAG = LocalSettings.class.getName();
    /**
     * volatile so every thread sees the latest reference. The object is replaced wholesale by
     * loadDataFromFile, so a result of getInstance kept from before init is stale.
     */
    private static volatile LocalSettings mInstance;

    /**
     * Field names match the JSON keys that Gson fills by name. Keys missing from the file keep
     * these initial values, because Gson builds the object with the private no-argument
     * constructor.
     */
    private String app_primary_font = "";
    private String app_primary_font_bold = "";
    private String app_primary_font_italic = "";
    private boolean branded = false;
    /**
     * Stays 1 unless the file or setUpdaterate changes it; no range is checked here.
     */
    private int update_rate = 1;
    private boolean has_login = false;
    private boolean return_to_apps_list = false;
    private boolean init_sequence = false;
    private boolean use_apps_view_local_type = false;
    private boolean login_by_qr = false;
    private boolean is_points_app = false;
    private boolean is_points_redeemable_app = false;
    private boolean is_landscape = false;
    private boolean is_kiosk_mode = false;
    private boolean hide_menu_content = false;
    private boolean use_locale_splashscreen = false;
    private boolean is_searchable = false;
    private String search_container = "";
    /**
     * The app's server: when set (e.g. "http://127.0.0.1:8080/"), calls go there instead of to
     * the default hosts, each host under a path of its own (see toServer).
     */
    private String server_url = "";

    // Must be private for Singleton
    private LocalSettings()
    {
    }

    /**
     * Creates the default-valued instance on first use. It holds no file data until init has run.
     */
    public static synchronized LocalSettings getInstance()
    {
        if (mInstance == null)
        {
            synchronized (LocalSettings.class)
            {
                if (mInstance == null)
                {
                    mInstance = new LocalSettings();
                }
            }
        }
        return mInstance;
    }

    /**
     * getInstance must come first: loadDataFromFile reads the stream through a method of
     * mInstance, which would still be null otherwise.
     */
    public static void init(Context context)
    {
        getInstance();
        loadDataFromFile(context);
    }

    /**
     * Reads as many bytes as available() reports, in a single read call, and decodes them with the
     * platform default charset. An IOException yields null.
     */
    private String inputStreamToString(InputStream ins)
    {
        try
        {
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer, 0, buffer.length);
            return new String(buffer);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Any failure, such as a missing resource or malformed JSON, is printed and swallowed, which
     * leaves the current instance in place.
     */
    private static void loadDataFromFile(Context context)
    {
        try
        {
            // Load the local settings file from which we get locally fixed resources (like the primary font)
            InputStream ins = context.getResources().openRawResource(R.raw.local_settings);

            // Read the raw JSON text from the input stream
            String jsonString = mInstance.inputStreamToString(ins);
            ins.close();

            // Parse into object
            mInstance = new Gson().fromJson(jsonString, LocalSettings.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getAppPrimaryFont()
    {
        // The JSON may set a string key to null explicitly, and Gson stores that as null. The
        // string getters map it to an empty string.
        return (app_primary_font == null) ? "" : app_primary_font;
    }

    public String getAppPrimaryFontBold()
    {
        return (app_primary_font_bold == null) ? "" : app_primary_font_bold;
    }

    public String getAppPrimaryFontItalic()
    {
        return (app_primary_font_italic == null) ? "" : app_primary_font_italic;
    }

    public String getSearchContainer()
    {
        return (search_container == null) ? "" : search_container;
    }

    public int getUpdateRate()
    {
        return update_rate;
    }

    public boolean hasLogin()
    {
        return has_login;
    }

    public boolean initSequence()
    {
        return init_sequence;
    }

    public boolean isBranded()
    {
        return branded;
    }

    public boolean isHideMenuContent()
    {
        return hide_menu_content;
    }

    public boolean isKioskMode()
    {
        return is_kiosk_mode;
    }

    public boolean isLandScape()
    {
        return is_landscape;
    }

    public boolean isLoginByQR()
    {
        return login_by_qr;
    }

    public boolean isPointsApp()
    {
        return is_points_app;
    }

    public boolean isPointsRedeemableApp()
    {
        return is_points_redeemable_app;
    }

    public boolean isReturnToAppsList()
    {
        return return_to_apps_list;
    }

    public boolean isSearchable()
    {
        return is_searchable;
    }

    public boolean isUseLocaleSpashscreen()
    {
        return use_locale_splashscreen;
    }

    /**
     * Setters change only this in-memory object. Nothing is written back to the resource, and the
     * next init replaces the values again.
     */
    public void setAppPrimaryFont(String font)
    {
        app_primary_font = font;
    }

    public void setAppPrimaryFontBold(String fontBold)
    {
        app_primary_font_bold = fontBold;
    }

    public void setAppPrimaryFontItalic(String fontItalic)
    {
        app_primary_font_italic = fontItalic;
    }

    public void setHasLogin(boolean has_login)
    {
        this.has_login = has_login;
    }

    public void setInitSequence(boolean init_sequence)
    {
        this.init_sequence = init_sequence;
    }

    public void setIsBranded(boolean branded)
    {
        this.branded = branded;
    }

    public void setIsHideMenuContent(boolean hide_menu_content)
    {
        this.hide_menu_content = hide_menu_content;
    }

    public void setIsKioskMode(boolean is_kiosk_mode)
    {
        this.is_kiosk_mode = is_kiosk_mode;
    }

    public void setIsLandscape(boolean is_landscape)
    {
        this.is_landscape = is_landscape;
    }

    public void setIsPointsApp(boolean is_points_app)
    {
        this.is_points_app = is_points_app;
    }

    public void setIsPointsRedeemableApp(boolean is_points_redeemable_app)
    {
        this.is_points_redeemable_app = is_points_redeemable_app;
    }

    public void setIsSearchable(boolean is_searchable)
    {
        this.is_searchable = is_searchable;
    }

    public void setIsUseLocalSplashscreen(boolean use_locale_splashscreen)
    {
        this.use_locale_splashscreen = use_locale_splashscreen;
    }

    public void setLoginByQR(boolean login_by_qr)
    {
        this.login_by_qr = login_by_qr;
    }

    public void setReturnToAppsList(boolean return_to_apps_list)
    {
        this.return_to_apps_list = return_to_apps_list;
    }

    public void setSearchContainer(String search_container)
    {
        this.search_container = search_container;
    }

    public String getServerUrl()
    {
        return (server_url == null) ? "" : server_url;
    }

    /**
     * toServer joins this value to a host's path by plain concatenation, with no separator added.
     */
    public void setServerUrl(String server_url)
    {
        this.server_url = server_url;
    }

    /**
     * With a server_url set, a URL on one of the given default hosts moves to the server, under
     * the path given for that host: toServer("https://api.host/x", "https://api.host/", "api/")
     * gives server_url + "api/x". Without one, or on any other host, the URL stays as it is.
     */
    public String toServer(String url, String... hostsAndPaths)
    {
        // A null url or an empty server URL returns the input unchanged, so callers can route
        // every URL through here.
        if (getServerUrl().isEmpty() || url == null)
        {
            return url;
        }
        // Arguments are read as host/path pairs. A trailing unpaired element is ignored, and the
        // first matching prefix wins, so list longer hosts before shorter ones they start with.
        // Example: with server "S/", pairs ("h1/", "a/", "h2/", "b/") and url "h2/p", "h1/" fails,
        // "h2/" matches, and the result is "S/" + "b/" + "p" = "S/b/p".
        for (int i = 0; i + 1 < hostsAndPaths.length; i += 2)
        {
            if (url.startsWith(hostsAndPaths[i]))
            {
                return getServerUrl() + hostsAndPaths[i + 1] + url.substring(hostsAndPaths[i].length());
            }
        }
        return url;
    }

    public void setUpdaterate(int update_rate)
    {
        this.update_rate = update_rate;
    }

    public void setUseAppsViewLocaltype(boolean use_apps_view_local_type)
    {
        this.use_apps_view_local_type = use_apps_view_local_type;
    }

    @Override
    public String toString()
    {
        return "GNTLocalSettings {"
                + "app_primary_font:'" + app_primary_font + '\''
                + ", app_primary_font_bold:'" + app_primary_font_bold + '\''
                + ", app_primary_font_italic:'" + app_primary_font_italic + '\''
                + ", branded:'" + branded + '\''
                + ", update_rate:'" + update_rate + '\''
                + ", has_login:'" + has_login + '\''
                + ", return_to_apps_list:'" + return_to_apps_list + '\''
                + ", init_sequence:'" + init_sequence + '\''
                + ", use_apps_view_local_type:'" + use_apps_view_local_type + '\''
                + ", login_by_qr:'" + login_by_qr + '\''
                + ", is_points_app:'" + is_points_app + '\''
                + ", is_points_redeemable_app:'" + is_points_redeemable_app + '\''
                + ", is_landscape:'" + is_landscape + '\''
                + ", is_kiosk_mode:'" + is_kiosk_mode + '\''
                + ", hide_menu_content:'" + hide_menu_content + '\''
                + ", is_searchable:'" + is_searchable + '\''
                + ", search_container:'" + search_container + '\''
                + '}';
    }

    public boolean useAppsViewLocalType()
    {
        return use_apps_view_local_type;
    }
}

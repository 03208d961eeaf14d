/*
 * Holds an app's remote configuration as one process-wide object whose fields mirror a JSON
 * document, with nested types for store data, display texts, menus, legal links, style, colours,
 * fonts and appearance. getInstance lazily creates the shared object, setDefaultSettings swaps it,
 * and saveDefaultSettings turns a whole tree into one Gson string in shared preferences. Almost
 * every getter turns a null field into an empty string, a default enum or a freshly built object,
 * so chains such as getSettings().getStyle().getAppearance() need no null checks. Those fresh
 * objects are never stored back, so setters called on them change nothing in the tree. Colour
 * fields keep strings that are parsed to int colours on each read, each with its own fallback, and
 * the top-margin helpers read the appearance to decide whether a toolbar-high margin applies.
 */
package com.ixlelio.gntutils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

public class DefaultSettings {

    private static final String TAG = "com.ixlelio.gntutils.DefaultSettings";
    /**
     * volatile makes a reference stored by getInstance or setDefaultSettings visible to other
     * threads without further locking, which the unlocked first null check in getInstance relies
     * on.
     */
    private static volatile DefaultSettings mInstance;
    /**
     * Not assigned anywhere in this class; toString prints it under the label "activity".
     */
    protected Context context;
    // connected json fields
    protected String configURL = "";
    /**
     * Unlike most fields, its getter returns the raw value, so a null set through setParent_app_id
     * reaches callers as null.
     */
    protected String parent_app_id = "";
    /**
     * Has no initial value, so until setSettings stores an object, each getSettings call builds a
     * new AppSettings and anything set on it is lost.
     */
    protected AppSettings settings;
    protected int id = 0;
    private String account_id = "";
    private String master_app_id = "";
    protected String appid = "";
    protected String google_api_key = "";
    private String subscribed = "";
    protected String type = "";
    private String appname = "";
    protected String modified = "";
    protected String android_packagename = "";
    protected String version_name = "";
    /**
     * The only String field here without an initial value: it starts null and getVirtual_user_key
     * passes that null on unchanged.
     */
    protected String virtual_user_key;
    protected String app_url = "";
    private String display_name = "";
    private String display_subtitle = "";
    private String display_description = "";
    private String externaldomain = "";
    private int rootcontent_id = 0;
    private String appicon = "";
    private String appimage = "";
    /**
     * false by default, so setLanguage applies defaultlanguage unless this is switched on with
     * setAutoLanguage(true).
     */
    private boolean autolanguage = false;
    private String defaultlanguage = "";
    /**
     * Set to DARK by the initializer below; the LIGHT fallback in getAppColorScheme applies only
     * after the field becomes null.
     */
    private ColorScheme appColorScheme;
    private String fallbacklanguage = "";
    private String settings_version_code = "";
    /**
     * Built by the initializer with its own defaults; getMetainformation falls back to a new,
     * unstored instance only if this is set to null.
     */
    private MetaInformation metainformation;

    {
        // Instance initializers run on every construction before any constructor body, so a new
        // object already has these display texts, a MetaInformation and the DARK scheme.
        display_name = "Worldshaking";
        display_subtitle = "";
        display_description = "";
        metainformation = new MetaInformation();
        // Gives a fresh object DARK; getAppColorScheme reports LIGHT only after
        // setAppColorScheme(null), so the two defaults differ by path.
        appColorScheme = ColorScheme.DARK;
    }

    /**
     * This field and its initializer come after the first initializer block; Java runs field
     * initializers and blocks in text order, so this one runs second, still before the constructor
     * finishes.
     */
    private AppStores appstores;
    {
        // Gives each new object its own AppStores, so getAppstores returns the stored instance and
        // setters on it persist.
        appstores = new AppStores();
    }

    /**
     * The first caller creates the shared object and later callers get the same one. A static
     * synchronized method already holds the DefaultSettings.class monitor, so the inner block
     * re-enters that same lock; the second null check sees an instance stored meanwhile by another
     * thread.
     */
    public static synchronized DefaultSettings getInstance() {
        if (mInstance == null) {
            synchronized (DefaultSettings.class) {
                if (mInstance == null) {
                    mInstance = new DefaultSettings();
                }
            }
        }
        return mInstance;
    }

    /**
     * The parameter shadows the static field, hence the class-qualified assignment. Passing null
     * makes the next getInstance call build a new default object; passing an object replaces the
     * shared one for every later caller.
     */
    public static void setDefaultSettings(DefaultSettings mInstance) {
        DefaultSettings.mInstance = mInstance;
    }

    /**
     * Stores the whole object as JSON under "gnt_default_settings" in the preferences file named
     * after the package. apply() writes asynchronously. With a
     * null context, or when toJson or the write throws, nothing new is stored and the exception is
     * only printed.
     */
    public static void saveDefaultSettings(Context c, DefaultSettings defaultSettings) {
        if (c == null) {
            return;
        }
        try {
            // A new Gson is made per call and the whole nested tree, including settings, menus,
            // style and store data, goes into one string value; any reader must use the same
            // preferences file name and key to find it.
            c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).edit()
                    .putString("gnt_default_settings", new Gson().toJson(defaultSettings)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the navigation bar is shown and its opacity is not negative.
     * Examples: hidden with opacity 1 gives false; shown with opacity 0 gives true; shown with
     * opacity -1 gives false. The appearance is dereferenced directly, so it must not be null.
     */
    public static boolean hasTopMargin(AppAppearance appearance) {
        if (appearance.isNavigation_bar_hidden()){
            return false;
        } else if (appearance.getNavigationbar_opacity() >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same rule as hasTopMargin but returns a size: the toolbar height from
     * Utils.getToolbarBarHeight, or 0. With no settings stored, getSettings returns a new
     * AppSettings whose initializer creates a Style holding a default AppAppearance (bar shown,
     * opacity 1), so an unconfigured object yields the full toolbar height.
     */
    public int getTopMargin(Context context){
        int margin = 0;
        AppAppearance appearance = this.getSettings().getStyle().getAppearance();
        if (appearance.isNavigation_bar_hidden()){
            // A hidden bar wins over any opacity, so the margin stays 0 even for opacity 1.
            margin = 0;
        } else if (appearance.getNavigationbar_opacity() >= 0) {
            // Reached for any opacity of 0 or more, so a fully transparent but visible bar still
            // reserves toolbar height.
            margin += Utils.getToolbarBarHeight(context);
        }
        return margin;
    }

    /**
     * Computes the margin exactly as the one-argument overload does: 0 when the bar is hidden or
     * its opacity is negative, otherwise the toolbar height.
     */
    public int getTopMargin(Context context, boolean overrideSidebar){
        int margin = 0;
        AppAppearance appearance = this.getSettings().getStyle().getAppearance();
        if (appearance.isNavigation_bar_hidden()){
            margin = 0;
        } else if (appearance.getNavigationbar_opacity() >= 0) {
            margin += Utils.getToolbarBarHeight(context);
        }
        return margin;
    }

    public String getConfigURL() {
        // Null-safe like most getters here, so callers can call String methods on the result
        // without checks.
        return this.configURL == null ? "" : this.configURL;
    }

    public void setConfigURL(String configURL) {
        this.configURL = configURL;
    }

    public String getParent_app_id() {
        // Returns the raw field; a null stored by the setter comes back as null.
        return this.parent_app_id;
    }

    public void setParent_app_id(String parent_app_id) {
        this.parent_app_id = parent_app_id;
    }

    public String getAccount_id() {
        return this.account_id == null ? "" : this.account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getMaster_app_id() {
        return this.master_app_id == null ? "" : this.master_app_id;
    }

    public void setMaster_app_id(String master_app_id) {
        this.master_app_id = master_app_id;
    }

    public String getAppid() {
        // Returns the raw field, so the empty-string default holds only until a null is set.
        return this.appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getGoogle_api_key() {
        return this.google_api_key == null ? "" : this.google_api_key;
    }

    public void setGoogle_api_key(String google_api_key) {
        this.google_api_key = google_api_key;
    }

    public String getSubscribed() {
        return this.subscribed == null ? "" : this.subscribed;
    }

    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }

    public String getType() {
        return this.type == null ? "" : this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppname() {
        return this.appname == null ? "" : this.appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppIcon() {
        return this.appicon == null ? "" : this.appicon;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public String getAppImage() {
        return this.appimage == null ? "" : this.appimage;
    }

    public void setAppImage(String appimage) {
        this.appimage = appimage;
    }

    public String getModified() {
        return this.modified == null ? "" : this.modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public int getRootcontent_id() {
        // An int with initial value 0, which callers cannot tell apart from an id set to 0.
        return this.rootcontent_id;
    }

    public void setRootcontent_id(int rootcontent_id) {
        this.rootcontent_id = rootcontent_id;
    }

    public int getId() {
        // Defaults to 0 through its field initializer.
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplay_name() {
        return this.display_name == null ? "" : this.display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getDefaultLanguage() {
        // An empty result means no default language is set, and setLanguage then leaves the locale
        // as it is.
        return this.defaultlanguage == null ? "" : this.defaultlanguage;
    }

    /**
     * Private and only read by setLanguage, where true stops any locale change.
     */
    private boolean isAutoLanguage() {
        return this.autolanguage;
    }

    public void setAutoLanguage(boolean value) {
        this.autolanguage = value;
    }

    public String getFallbackLanguage() {
        // Stored and returned only; setLanguage does not use it.
        return this.fallbacklanguage == null ? "" : this.fallbacklanguage;
    }

    public void setDefaultLanguage(String lang) {
        this.defaultlanguage = lang;
    }

    public void setFallbackLanguage(String lang) {
        this.fallbacklanguage = lang;
    }

    public String getExternalDomain() {
        return this.externaldomain == null ? "" : this.externaldomain;
    }

    public void setExternalDomain(String url) {
        this.externaldomain = url;
    }

    public String getDisplay_subtitle() {
        return this.display_subtitle == null ? "" : this.display_subtitle;
    }

    public void setDisplay_subtitle(String display_subtitle) {
        this.display_subtitle = display_subtitle;
    }

    public String getDisplay_description() {
        return this.display_description == null ? "" : this.display_description;
    }

    public void setDisplay_description(String display_description) {
        this.display_description = display_description;
    }

    protected String getAndroid_packagename() {
        // Protected, so only this class, subclasses and package code can read it, though the
        // setter is public.
        return this.android_packagename == null ? "" : this.android_packagename;
    }

    public void setAndroid_packagename(String android_packagename) {
        this.android_packagename = android_packagename;
    }

    public String getVersion_name() {
        return this.version_name == null ? "" : this.version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getVirtual_user_key() {
        // Can return null, since the field has no initial value and no null check here.
        return this.virtual_user_key;
    }

    public void setVirtual_user_key(String virtual_user_key) {
        this.virtual_user_key = virtual_user_key;
    }

    public String getApp_url() {
        return this.app_url == null ? "" : this.app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public ColorScheme getAppColorScheme() {
        // Falls back to LIGHT only for a null field; a new object holds DARK from the initializer.
        return this.appColorScheme == null ? ColorScheme.LIGHT : this.appColorScheme;
    }

    public void setAppColorScheme(ColorScheme scheme) {
        this.appColorScheme = scheme;
    }

    public MetaInformation getMetainformation() {
        // A fallback instance is new on each call and not stored, so calling setters on it changes
        // nothing.
        return this.metainformation == null ? new MetaInformation() : this.metainformation;
    }

    public void setMetainformation(MetaInformation metainformation) {
        this.metainformation = metainformation;
    }

    public AppStores getAppstores() {
        // Same fallback pattern as getMetainformation: a null field yields a new, unstored
        // AppStores.
        return this.appstores == null ? new AppStores() : this.appstores;
    }

    public void setAppstores(AppStores appstores) {
        this.appstores = appstores;
    }

    public AppSettings getSettings() {
        // Every call while settings is null returns a different new AppSettings; code that must
        // keep changes has to pass one to setSettings first.
        return this.settings == null ? new AppSettings() : this.settings;
    }

    public void setSettings(AppSettings settings) {
        this.settings = settings;
    }

    public void setSettings_version_code(String version) {
        // Setter and getter names differ, but both work on settings_version_code, the name Gson
        // writes.
        this.settings_version_code = version;
    }

    public String getSettingsVersionCode() {
        // Null-safe; an unset version reads as an empty string.
        return this.settings_version_code == null ? "" : this.settings_version_code;
    }

    /**
     * Does nothing for a null Resources, when auto language is on, or when no default language is
     * set. Otherwise, for example with autolanguage false and defaultlanguage "de", the
     * configuration's locale becomes new Locale("de") and is pushed back into the Resources.
     */
    public void setLanguage(Resources res) {
        if (res == null) {
            return;
        }
        if (isAutoLanguage() || getDefaultLanguage().isEmpty()) {
            return;
        }

        String lang = getDefaultLanguage();
        Configuration config = res.getConfiguration();
        // Changes the Configuration object returned by getConfiguration in place before it is
        // handed back below.
        config.locale = new Locale(lang);
        // Passing the current display metrics keeps them unchanged while the new locale is
        // applied.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    public String toString() {
        // Prints identity, display and nested objects through their own toString; settings,
        // appimage, externaldomain, rootcontent_id, the language fields and settings_version_code
        // are not included.
        return "GNTDefaultSettings{" +
                "activity=" + context +
                ", configURL='" + configURL + '\'' +
                ", parent_app_id='" + parent_app_id + '\'' +
                ", account_id='" + account_id + '\'' +
                ", master_app_id='" + master_app_id + '\'' +
                ", appid='" + appid + '\'' +
                ", google_api_key='" + google_api_key + '\'' +
                ", subscribed='" + subscribed + '\'' +
                ", type='" + type + '\'' +
                ", appname='" + appname + '\'' +
                ", appicon='" + appicon + '\'' +
                ", modified='" + modified + '\'' +
                ", id='" + id + '\'' +
                ", display_name='" + display_name + '\'' +
                ", display_description='" + display_description + '\'' +
                ", android_packagename='" + android_packagename + '\'' +
                ", version_name='" + version_name + '\'' +
                ", virtual_user_key='" + virtual_user_key + '\'' +
                ", app_url='" + app_url + '\'' +
                ", display_subtitle='" + display_subtitle + '\'' +
                ", metainformation=" + metainformation +
                ", appColorScheme=" + appColorScheme +
                ", appstores=" + appstores +
                '}';
    }

    public enum BackgroundMode {
        @SerializedName("flat")
        FLAT,
        @SerializedName("radialGradient")
        RADIALGRADIENT,
        @SerializedName("image")
        IMAGE;
    }

    /**
     * Serialized under the lowercase names given; getColor_scheme and getAppColorScheme fall back
     * to LIGHT when the field is null.
     */
    public enum ColorScheme {
        @SerializedName("light")
        LIGHT,
        @SerializedName("dark")
        DARK,
        @SerializedName("black")
        BLACK,
        @SerializedName("white")
        WHITE
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing DefaultSettings; the
     * outer initializer creates it with that link.
     */
    public final class AppStores {
        private AppStoreAndroid android;

        public final AppStoreAndroid getAndroid() {
            // Returns a new AppStoreAndroid with empty defaults when none is stored; that object
            // is not kept.
            return this.android == null ? new AppStoreAndroid() : this.android;
        }

        public final void setAndroid(AppStoreAndroid android) {
            this.android = android;
        }

        public final String toString() {
            return "GNTAppStores{android=" + this.android + '}';
        }
    }

    /**
     * All three fields are set by the initializer, so a new instance reports empty strings and
     * false.
     */
    public final class AppStoreAndroid {
        private String android_package_name;
        private boolean enable_google_app_indexing;
        private String store_version;

        {
            this.android_package_name = "";
            this.enable_google_app_indexing = false;
            this.store_version = "";
        }

        public final String getAndroid_package_name() {
            // Null-safe; an unset package name reads as an empty string.
            return (this.android_package_name == null) ? "" : this.android_package_name;
        }

        public final void setAndroid_package_name(String android_package_name) {
            this.android_package_name = android_package_name;
        }

        public final boolean isEnable_google_app_indexing() {
            return this.enable_google_app_indexing;
        }

        public final void setEnable_google_app_indexing(boolean enable_google_app_indexing) {
            this.enable_google_app_indexing = enable_google_app_indexing;
        }

        public final String getStoreVersion() {
            // The getter and setter names differ from the field, but Gson uses store_version as
            // the key.
            return (this.store_version == null) ? "" : this.store_version;
        }

        public final void setStoreVersion(String store_version) {
            this.store_version = store_version;
        }

        public final String toString() {
            // Prints all three fields as stored, so null values appear as "null".
            return "GNTAppStoreAndroid{android_package_name='" + this.android_package_name + '\'' + ", enable_google_app_indexing=" + this.enable_google_app_indexing + ", store_version=" + this.store_version + '}';
        }
    }

    /**
     * Package-private fields, so code in this package can set them directly, bypassing the
     * setters.
     */
    public final class MetaInformation {
        String display_name;
        String display_subtitle;
        String display_description;

        {
            // Same default display name as the outer object's display_name, but the two fields are
            // separate and do not track each other.
            this.display_name = "Worldshaking";
            this.display_subtitle = "";
            this.display_description = "";
        }

        public final String getDisplay_name() {
            // Null-safe; both setters and direct field access can put null here.
            return (this.display_name == null) ? "" : this.display_name;
        }

        public final void setDisplayName(String display_name) {
            this.display_name = display_name;
        }

        public final String getDisplaySubtitle() {
            return (this.display_subtitle == null) ? "" : this.display_subtitle;
        }

        public final void setDisplaySubtitle(String display_subtitle) {
            this.display_subtitle = display_subtitle;
        }

        public final String getDisplayDescription() {
            return (this.display_description == null) ? "" : this.display_description;
        }

        public final void setDisplayDescription(String display_description) {
            this.display_description = display_description;
        }

        public final String toString() {
            return "GNTMetaInformation {display_name='" + this.display_name + '\'' + ", display_subtitle='" + this.display_subtitle + '\'' + ", display_description='" + this.display_description + '\'' + '}';
        }
    }

    /**
     * Only style gets an initial value; worldshaking, referer, menus and legal stay null until
     * set, and their getters return fresh, unstored objects or an empty string meanwhile.
     */
    public final class AppSettings {
        private WorldShakingSettings worldshaking;
        private String referer;
        private Menus menus;
        private Legal legal;
        private Style style;

        {
            // Because style is set here, getStyle returns the stored object and changes made
            // through it persist.
            this.style = new Style();
        }

        public final WorldShakingSettings getWorldShaking() {
            // A new WorldShakingSettings on each call while the field is null; its defaults are
            // all false, empty or 0.
            return (this.worldshaking == null) ? new WorldShakingSettings() : this.worldshaking;
        }

        public final void setWorldShaking(WorldShakingSettings worldshaking) {
            this.worldshaking = worldshaking;
        }

        public final String getReferer() {
            return (this.referer == null) ? "" : this.referer;
        }

        public final void setReferer(String referer) {
            this.referer = referer;
        }

        public final Menus getMenus() {
            // While menus is null, each call gives new Menus whose lists are empty.
            return (this.menus == null) ? new Menus() : this.menus;
        }

        public final void setMenus(Menus menus) {
            this.menus = menus;
        }

        public final Legal getLegal() {
            // The fallback Legal has null terms and privacy, since Legal sets no defaults.
            return (this.legal == null) ? new Legal() : this.legal;
        }

        public final void setLegal(Legal legal) {
            this.legal = legal;
        }

        public final Style getStyle() {
            // Falls back only after setStyle(null), since the initializer already stores a Style.
            return (this.style == null) ? new Style() : this.style;
        }

        public final void setStyle(Style style) {
            this.style = style;
        }

        public final String toString() {
            // Prints nested objects through their own toString; unset members show as "null".
            return "WSAppSettings {style='" + this.style + '\'' + ", menus='" + this.menus + '\'' + ", legal='" + this.legal + '\'' + ", referer='" + this.referer + '\'' + ", worldshaking='" + this.worldshaking + '\'' + '}';
        }
    }

    /**
     * Neither field has a default and neither getter guards null, so callers must check getTerms
     * and getPrivacy before use.
     */
    public final class Legal {
        private MenuItem terms;
        private MenuItem privacy;

        public final MenuItem getTerms() {
            return this.terms;
        }

        public final void setTerms(MenuItem terms) {
            this.terms = terms;
        }

        public final MenuItem getPrivacy() {
            return this.privacy;
        }

        public final void setPrivacy(MenuItem privacy) {
            this.privacy = privacy;
        }
    }

    /**
     * Each list getter returns the stored list when there is one, so changes to it persist; when
     * null, it returns a new empty list, and items added to that are lost.
     */
    public final class Menus {
        private ArrayList<MenuItem> main;
        private ArrayList<MenuItem> hot;
        private ArrayList<MenuItem> invite;

        public final ArrayList<MenuItem> getMain() {
            // An unset main menu reads as an empty list, so loops over it run zero times.
            return (this.main == null) ? new ArrayList<>() : this.main;
        }

        public final void setMain(ArrayList<MenuItem> main) {
            this.main = main;
        }

        public final ArrayList<MenuItem> getHot() {
            return (this.hot == null) ? new ArrayList<>() : this.hot;
        }

        public final void setHot(ArrayList<MenuItem> hot) {
            this.hot = hot;
        }

        public final ArrayList<MenuItem> getInvite() {
            return (this.invite == null) ? new ArrayList<>() : this.invite;
        }

        public final void setInvite(ArrayList<MenuItem> invite) {
            this.invite = invite;
        }
    }

    public class MenuItem {
        /**
         * Equal to the initial value of fallback set by the initializer below.
         */
        public static final String FALLBACK_NONE = "none";
        public static final String FALLBACK_QR = "wsqrinvite";
        private String pagetype;
        private String content_id;
        private String channel;
        private String item_id;
        private String container_id;
        private String post_id;
        /**
         * Set to 0 by the initializer; no ordering of menu lists by this value is done in this
         * class.
         */
        private int position;
        private String title;
        private String parent_app_id;
        private String subentrytype;
        private String contenttype;
        private String app_id;
        private boolean push_notify_badge_state_new;
        private String display_title;
        private String display_icon;
        private boolean rebrand;
        private String fallback;
        /**
         * No initializer entry, so it holds Java's int default of 0.
         */
        private int featured;
        private String body;
        private String display_time;
        private boolean is_marked;
        private boolean branded;
        /**
         * No initializer entry, so it stays null until set; getSubMenu returns it unchanged.
         */
        private SubMenuEntry[] submenuentries;
        private String type;
        private String apptype;
        private String wizard;
        private String redeem;
        private int totalpoints;
        private int points;
        private boolean silent;
        private String key;
        private boolean system;
        private boolean login_required;
        private String search_tag;
        private boolean isModule;
        private String termsid;
        private String message;
        private String messagekey;
        private String icon;
        private String item_type;
        private String root_content_id;
        private String search_query;
        private String url;

        {
            // Gives nearly every field an empty-string, false or 0 default, so even getters
            // without null checks return "" on a new item; a null from a setter still passes
            // through those raw getters.
            this.position = 0;
            this.isModule = false;
            this.termsid = "";
            this.message = "";
            this.messagekey = "";
            this.icon = "";
            this.item_type = "";
            this.pagetype = "";
            this.content_id = "";
            this.container_id = "";
            this.post_id = "";
            this.item_id = "";
            this.parent_app_id = "";
            this.title = "";
            this.subentrytype = "";
            this.root_content_id = "";
            this.search_query = "";
            this.url = "";
            this.channel = "";
            this.contenttype = "";
            this.app_id = "";
            this.push_notify_badge_state_new = false;
            this.display_title = "";
            this.display_icon = "";
            this.rebrand = false;
            // Same value as FALLBACK_NONE, so a new item starts with no fallback.
            this.fallback = "none";
            this.body = "";
            this.display_time = "";
            this.is_marked = false;
            this.branded = false;
            this.type = "";
            this.apptype = "";
            this.wizard = "";
            this.redeem = "";
            this.totalpoints = 0;
            this.points = 0;
            this.silent = false;
            this.key = "";
            this.system = false;
            this.login_required = false;
            this.search_tag = "";
        }

        public String getItemType() {
            // Null-safe, unlike getRoot_content_id, getSubentrytype, getChannel, getParent_app_id,
            // getSearch_query, getPostId and getItem_id, which return their fields unchanged.
            return item_type == null ? "" : item_type;
        }

        public void setItemType(String item_type) {
            this.item_type = item_type;
        }

        public String getPagetype() {
            return this.pagetype == null ? "" : this.pagetype;
        }

        public void setPagetype(String pagetype) {
            this.pagetype = pagetype;
        }

        public String getContent_id() {
            return this.content_id == null ? "" : this.content_id;
        }

        public String getTermsID() {
            // Reads the field termsid; the getter name and field name differ, and Gson uses
            // termsid.
            return this.termsid == null ? "" : this.termsid;
        }

        public void setTermsID(String termsid) {
            this.termsid = termsid;
        }

        public void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public String getRoot_content_id() {
            // Returns the raw field, which can be null after setRoot_content_id(null).
            return this.root_content_id;
        }

        public void setRoot_content_id(String root_content_id) {
            this.root_content_id = root_content_id;
        }

        public String getSubentrytype() {
            // Returns the raw field; the empty-string default holds only for a newly built item.
            return this.subentrytype;
        }

        public void setSubentrytype(String subentrytype) {
            this.subentrytype = subentrytype;
        }

        public String getChannel() {
            return this.channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getParent_app_id() {
            return this.parent_app_id;
        }

        public void setParent_app_id(String parent_app_id) {
            this.parent_app_id = parent_app_id;
        }

        public String getTitle() {
            return this.title == null ? "" : this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return this.icon == null ? "" : this.icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getContentType() {
            return this.contenttype == null ? "" : this.contenttype;
        }

        public void setContentType(String contenttype) {
            this.contenttype = contenttype;
        }

        public String getAppId() {
            return this.app_id == null ? "" : this.app_id;
        }

        public void setAppId(String appId) {
            this.app_id = appId;
        }

        public boolean isBadgeStateNew() {
            // Reads push_notify_badge_state_new, the key Gson writes for it.
            return this.push_notify_badge_state_new;
        }

        public void setBadgeStateNew(boolean new_badge) {
            this.push_notify_badge_state_new = new_badge;
        }

        public int getFeatured() {
            // An int with default 0 from Java, since the initializer does not set it.
            return this.featured;
        }

        public void setFeatured(int featured) {
            this.featured = featured;
        }

        public String getDisplayTitle() {
            return this.display_title == null ? "" : this.display_title;
        }

        public void setDisplayTitle(String display_title) {
            this.display_title = display_title;
        }

        public String getDisplayIcon() {
            return this.display_icon == null ? "" : this.display_icon;
        }

        public void setDisplayIcon(String display_icon) {
            this.display_icon = display_icon;
        }

        public String getFallback() {
            // Maps null to an empty string, not to FALLBACK_NONE, so a null fallback matches
            // neither constant.
            return this.fallback == null ? "" : this.fallback;
        }

        public void setFallback(String fallback) {
            this.fallback = fallback;
        }

        public boolean isRebrand() {
            return this.rebrand;
        }

        public void setIsRebrand(boolean rebrand) {
            this.rebrand = rebrand;
        }

        public boolean isModule() {
            return this.isModule;
        }

        public void setIsModule(boolean isModule) {
            this.isModule = isModule;
        }

        public String getWizard() {
            return this.wizard == null ? "" : this.wizard;
        }

        public void setWizard(String wizard) {
            this.wizard = wizard;
        }

        public String getSearch_query() {
            // Raw getter; can return null if set so.
            return this.search_query;
        }

        public void setSearch_query(String search_query) {
            this.search_query = search_query;
        }

        public String getUrl() {
            return this.url == null ? "" : this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSearch_tag() {
            return this.search_tag == null ? "" : this.search_tag;
        }

        public void setSearch_tag(String search_tag) {
            this.search_tag = search_tag;
        }

        public String getKey() {
            return this.key == null ? "" : this.key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getRedeem() {
            return this.redeem == null ? "" : this.redeem;
        }

        public void setRedeem(String redeem) {
            this.redeem = redeem;
        }

        public int getTotalPoints() {
            return this.totalpoints;
        }

        public void setTotalPoints(int points) {
            this.totalpoints = points;
        }

        public int getPoints() {
            return this.points;
        }

        public void setPoints(int points) {
            this.points = points;
        }

        public boolean isSilent() {
            return this.silent;
        }

        public void setSilent(boolean isSilent) {
            this.silent = isSilent;
        }

        public boolean isLoginRequired() {
            return this.login_required;
        }

        public void setLoginRequired(boolean login_required) {
            this.login_required = login_required;
        }

        public boolean isSystem() {
            return this.system;
        }

        public void setSystem(boolean system) {
            this.system = system;
        }

        public SubMenuEntry[] getSubMenu() {
            // Can return null, since submenuentries has no default; callers must check before
            // iterating.
            return this.submenuentries;
        }

        public void setSubMenu(SubMenuEntry[] submenuentry) {
            this.submenuentries = submenuentry;
        }

        public String getAppType() {
            return this.apptype == null ? "" : this.apptype;
        }

        public void setAppType(String app_type) {
            this.apptype = app_type;
        }

        public String getType() {
            return this.type == null ? "" : this.type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isMarked() {
            return this.is_marked;
        }

        public void setIsMarked(boolean is_marked) {
            this.is_marked = is_marked;
        }

        public boolean isBranded() {
            return this.branded;
        }

        public void setIsBranded(boolean branded) {
            this.branded = branded;
        }

        public int getPosition() {
            return this.position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getContainer_id() {
            return this.container_id == null ? "" : this.container_id;
        }

        public void setContainer_id(String container_id) {
            this.container_id = container_id;
        }

        public String getBody() {
            return this.body == null ? "" : this.body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getDisplayTime() {
            return this.display_time == null ? "" : this.display_time;
        }

        public void setDisplayTime(String displayTime) {
            this.display_time = displayTime;
        }

        public String getPostId() {
            // Raw getter; can return null after setPostId(null).
            return this.post_id;
        }

        public void setPostId(String post_id) {
            this.post_id = post_id;
        }

        public String getItem_id() {
            // Raw getter; can return null after setItem_id(null).
            return this.item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getMessage() {
            return this.message == null ? "" : this.message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessageKey() {
            return this.messagekey == null ? "" : this.messagekey;
        }

        public void setMessageKey(String messageKey) {
            this.messagekey = messageKey;
        }

        public String toString() {
            // Prints most string and flag fields; position, icon, url, points, totalpoints,
            // termsid, message, messagekey, item_type, root_content_id, search_query, is_module
            // and submenuentries are not included.
            return "Menu {pagetype=" + pagetype + '\'' +
                    ", content_id=" + content_id + '\'' +
                    ", channel=" + channel + '\'' +
                    ", item_id=" + item_id + '\'' +
                    ", container_id=" + container_id + '\'' +
                    ", post_id=" + post_id + '\'' +
                    ", title=" + title + '\'' +
                    ", parent_app_id=" + parent_app_id + '\'' +
                    ", subentrytype=" + subentrytype + '\'' +
                    ", contenttype=" + contenttype + '\'' +
                    ", app_id=" + app_id + '\'' +
                    ", push_notify_badge_state_new=" + push_notify_badge_state_new + '\'' +
                    ", display_title=" + display_title + '\'' +
                    ", display_icon=" + display_icon + '\'' +
                    ", rebrand=" + rebrand + '\'' +
                    ", fallback=" + fallback + '\'' +
                    ", featured=" + featured + '\'' +
                    ", body=" + body + '\'' +
                    ", display_time=" + display_time + '\'' +
                    ", is_marked=" + is_marked + '\'' +
                    ", branded=" + branded + '\'' +
                    ", type=" + type + '\'' +
                    ", apptype=" + apptype + '\'' +
                    ", wizard=" + wizard + '\'' +
                    ", redeem=" + redeem + '\'' +
                    ", silent=" + silent + '\'' +
                    ", key=" + key + '\'' +
                    ", system=" + system + '\'' +
                    ", login_required=" + login_required + '\'' +
                    ", search_tag=" + search_tag + '\'' +
                    '}';
        }
    }

    /**
     * Its initializer sets every field except requiredfollow, which getRequiredFollow replaces
     * with a new, unstored FollowRequirement while null.
     */
    public final class WorldShakingSettings {
        private boolean login_required;
        private boolean politeform;
        private boolean appadsenabled;
        private FollowRequirement requiredfollow;
        private boolean appreminder_enabled;
        private String appreminder_title;
        private String appreminder_body;
        /**
         * Defaults to 0; no range is checked here, so negative values are stored as given.
         */
        private int appreminder_days;

        {
            this.login_required = false;
            this.politeform = false;
            this.appadsenabled = false;
            this.appreminder_enabled = false;
            this.appreminder_title = "";
            this.appreminder_body = "";
            this.appreminder_days = 0;
        }

        public final boolean isLogin_required() {
            return this.login_required;
        }

        public final void setLogin_required(boolean login_required) {
            this.login_required = login_required;
        }

        public final boolean isPoliteForm() {
            return this.politeform;
        }

        public final void setPoliteForm(boolean politeform) {
            this.politeform = politeform;
        }

        public final boolean isAppadsenabled() {
            return this.appadsenabled;
        }

        public final void setAppadsenabled(boolean appadsenabled) {
            this.appadsenabled = appadsenabled;
        }

        public final FollowRequirement getRequiredFollow() {
            // The fallback object is new on each call; setters on it do not reach this settings
            // object.
            return (this.requiredfollow == null) ? new FollowRequirement() : this.requiredfollow;
        }

        public final void setRequiredFollow(FollowRequirement requiredfollow) {
            this.requiredfollow = requiredfollow;
        }

        public final boolean isAppreminder_enabled() {
            return this.appreminder_enabled;
        }

        public final void setIsAppreminder_enabled(boolean appreminder_enabled) {
            // The setter name carries an "Is" prefix the getter lacks; both work on
            // appreminder_enabled.
            this.appreminder_enabled = appreminder_enabled;
        }

        public final String getAppreminder_title() {
            return (this.appreminder_title == null) ? "" : this.appreminder_title;
        }

        public final void setAppreminder_title(String appreminder_title) {
            this.appreminder_title = appreminder_title;
        }

        public final String getAppreminder_body() {
            return (this.appreminder_body == null) ? "" : this.appreminder_body;
        }

        public final void setAppreminder_body(String appreminder_body) {
            this.appreminder_body = appreminder_body;
        }

        public final int getAppreminder_days() {
            return this.appreminder_days;
        }

        public final void setAppreminder_days(int appreminder_days) {
            this.appreminder_days = appreminder_days;
        }

        public final String toString() {
            // Only login_required, politeform, appadsenabled and requiredfollow are printed; the
            // reminder fields are left out.
            return "WorldShaking {login_required=" + this.login_required + '\'' + ", politeform=" + this.politeform + '\'' + ", appadsenabled=" + this.appadsenabled + '\'' + ", requiredfollow='" + this.requiredfollow + '\'' + '}';
        }
    }

    /**
     * No initializer, so string fields start null and the getters turn that into an empty string;
     * allreadyfollowing starts at 0.
     */
    public final class FollowRequirement {
        private String id;
        private String type;
        private String displaytype;
        /**
         * Gson reads and writes the key allreadyfollowing as spelled in this field, whatever the
         * accessor names say.
         */
        private int allreadyfollowing;

        public final String getID() {
            // Null-safe; an unset id reads as an empty string.
            return (this.id == null) ? "" : this.id;
        }

        public final void setID(String id) {
            this.id = id;
        }

        public final String getType() {
            return (this.type == null) ? "" : this.type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final String getDisplayType() {
            return (this.displaytype == null) ? "" : this.displaytype;
        }

        public final void setDisplayType(String displaytype) {
            this.displaytype = displaytype;
        }

        public final int getAlreadyFollowing() {
            return this.allreadyfollowing;
        }

        public final void setAlreadyFollowing(int allreadyfollowing) {
            this.allreadyfollowing = allreadyfollowing;
        }

        public final String toString() {
            // Prints type, id and allreadyfollowing; displaytype is not included.
            return "WorldShaking {type=" + this.type + '\'' + ", id=" + this.id + '\'' + ", allreadyfollowing='" + this.allreadyfollowing + '\'' + '}';
        }
    }

    /**
     * All three parts are created at declaration, so a new Style already holds default appearance,
     * colours and fonts.
     */
    public class Style {
        protected AppAppearance appearance = new AppAppearance();
        protected AppColors colors = new AppColors();
        /**
         * Package-private, unlike its two protected siblings; code in this package can replace it
         * directly.
         */
        AppFonts fonts = new AppFonts();

        /**
         * Reads the field instead of getColors, so after setColors(null) it returns false rather
         * than checking a new AppColors.
         */
        public boolean hasRemoteColors() {
            if (colors != null){
                return this.colors.hasRemoteColors();
            }
            return false;
        }

        public AppAppearance getAppearance() {
            // Falls back only after setAppearance(null), since the field starts with a default
            // AppAppearance.
            return this.appearance == null ? new AppAppearance() : this.appearance;
        }

        public void setAppearance(AppAppearance appearance) {
            this.appearance = appearance;
        }

        public AppColors getColors() {
            return this.colors == null ? new AppColors() : this.colors;
        }

        public void setColors(AppColors colors) {
            this.colors = colors;
        }

        public AppFonts getFonts() {
            return this.fonts == null ? new AppFonts() : this.fonts;
        }

        public void setFonts(AppFonts fonts) {
            this.fonts = fonts;
        }

        @Override
        public String toString() {
            return "GNTStyle [appearance = " + appearance + ", colors = " + colors + ", fonts = " + fonts + "]";
        }
    }

    /**
     * Static nested, so it can be built without a DefaultSettings, which the static hasTopMargin
     * relies on when given an appearance.
     */
    public static final class AppAppearance {
        ColorScheme color_scheme;
        boolean status_bar_hidden;
        boolean navigation_bar_hidden;
        boolean hot_bar_hidden;
        /**
         * Its sign decides the top margin: 0 or more keeps the toolbar margin, any negative value
         * removes it; no upper bound is enforced.
         */
        double navigationbar_opacity;
        double hotbar_opacity;
        BackgroundMode backgroundmode;
        double opacity;
        boolean blur_mode;
        boolean sidebar_hidden;
        private String background_image;
        boolean is_fullscreen;

        {
            // A shown bar with opacity 1 is the default, which makes getTopMargin return the
            // toolbar height for an unconfigured appearance.
            color_scheme = ColorScheme.LIGHT;
            status_bar_hidden = false;
            navigation_bar_hidden = false;
            hot_bar_hidden = false;
            navigationbar_opacity = 1;
            hotbar_opacity = 1;
            opacity = 1;
            blur_mode = false;
            sidebar_hidden = false;
            background_image = "";
            is_fullscreen = false;
            // FLAT is also the fallback getBackgroundMode returns when this field is null.
            backgroundmode = BackgroundMode.FLAT;
        }

        public final ColorScheme getColor_scheme() {
            // Null-safe fallback to LIGHT, matching the initial value.
            return this.color_scheme == null ? ColorScheme.LIGHT : this.color_scheme;
        }

        public final void setColor_scheme(ColorScheme color_scheme) {
            this.color_scheme = color_scheme;
        }

        public final boolean isStatus_bar_hidden() {
            return this.status_bar_hidden;
        }

        public final void setStatus_bar_hidden(boolean status_bar_hidden) {
            this.status_bar_hidden = status_bar_hidden;
        }

        public final boolean isNavigation_bar_hidden() {
            return this.navigation_bar_hidden;
        }

        public final void setNavigation_bar_hidden(boolean navigation_bar_hidden) {
            this.navigation_bar_hidden = navigation_bar_hidden;
        }

        public final boolean isHot_bar_hidden() {
            return this.hot_bar_hidden;
        }

        public final void setHot_bar_hidden(boolean hot_bar_hidden) {
            this.hot_bar_hidden = hot_bar_hidden;
        }

        public final double getNavigationbar_opacity() {
            return this.navigationbar_opacity;
        }

        public final void setNavigationbar_opacity(double navigationbar_opacity) {
            this.navigationbar_opacity = navigationbar_opacity;
        }

        public final double getHotbar_opacity() {
            return this.hotbar_opacity;
        }

        public final void setHotbar_opacity(double hotbar_opacity) {
            this.hotbar_opacity = hotbar_opacity;
        }

        public final double getOpacity() {
            return this.opacity;
        }

        public final void setOpacity(double opacity) {
            this.opacity = opacity;
        }

        public final boolean isBlurMode() {
            return this.blur_mode;
        }

        public final void setBlurMode(boolean blur_mode) {
            this.blur_mode = blur_mode;
        }

        public final boolean isSidebar_hidden() {
            return this.sidebar_hidden;
        }

        public final void setSidebar_hidden(boolean sidebar_hidden) {
            this.sidebar_hidden = sidebar_hidden;
        }

        public final String getBackgroundImage() {
            // Null-safe; an empty string means no background image is set.
            return (this.background_image == null) ? "" : this.background_image;
        }

        public final void setBackgroundImage(String background_image) {
            this.background_image = background_image;
        }

        public final boolean is_fullscreen() {
            return this.is_fullscreen;
        }

        public final void setIs_fullscreen(boolean is_fullscreen) {
            this.is_fullscreen = is_fullscreen;
        }

        public final BackgroundMode getBackgroundMode() {
            // Falls back to FLAT when the field is null, for example when a stored value matched
            // no constant.
            return this.backgroundmode == null ? BackgroundMode.FLAT : this.backgroundmode;
        }

        public final void setBackgroundMode(BackgroundMode backgroundmode) {
            this.backgroundmode = backgroundmode;
        }

        public final String toString() {
            // Leaves out opacity, blur_mode, backgroundmode and is_fullscreen.
            return "GNTAppAppearance{color_scheme=" + this.color_scheme + ", status_bar_hidden=" + this.status_bar_hidden + ", navigation_bar_hidden=" + this.navigation_bar_hidden + ", hot_bar_hidden=" + this.hot_bar_hidden + ", navigationbar_opacity=" + this.navigationbar_opacity + ", hotbar_opacity=" + this.hotbar_opacity + ", sidebar_hidden=" + this.sidebar_hidden + ", background_image=" + this.background_image + '}';
        }
    }

    /**
     * Holds four font file names with defaults set in the initializer; the getters return fields
     * unchanged, so a null set through a setter reaches callers.
     */
    public static final class AppFonts {
        String android_primary_font_type;
        String android_primary_font_type_bold;
        String android_secondary_font_type;
        String android_secondary_font_type_bold;

        {
            this.android_primary_font_type = "lato.ttf";
            this.android_primary_font_type_bold = "lato_bold.ttf";
            this.android_secondary_font_type = "lato.ttf";
            this.android_secondary_font_type_bold = "lato_bold.ttf";
        }

        public final String getPrimaryFont() {
            // Returns the raw name, with no null check.
            return this.android_primary_font_type;
        }

        public final void setPrimaryFont(String android_primary_font_type) {
            this.android_primary_font_type = android_primary_font_type;
        }

        public final String getPrimaryFontBold() {
            return this.android_primary_font_type_bold;
        }

        public final void setPrimaryFontBold(String android_primary_font_type_bold) {
            this.android_primary_font_type_bold = android_primary_font_type_bold;
        }

        public final String getSecondaryFont() {
            return this.android_secondary_font_type;
        }

        public final void setSecondaryFont(String android_secondary_font_type) {
            this.android_secondary_font_type = android_secondary_font_type;
        }

        public final String getSecondaryFontBold() {
            return this.android_secondary_font_type_bold;
        }

        public final void setSecondaryFontBold(String android_secondary_font_type_bold) {
            this.android_secondary_font_type_bold = android_secondary_font_type_bold;
        }

        public final String toString() {
            return "GNTAppFonts{" + "primaryFont='" + this.android_primary_font_type + '\'' + ", primaryFontBold='" + this.android_primary_font_type_bold + '\'' + ", secondaryFont='" + this.android_secondary_font_type + '\'' + ", secondaryFontBold='" + this.android_secondary_font_type_bold + '\'' + '}';
        }
    }

    /**
     * Each colour is stored as a string and parsed to an int colour on every read; an empty or
     * unparsable string gives that getter's fixed fallback.
     */
    public static final class AppColors {
        String dark_primary_color;
        String primary_color;
        String light_primary_color;
        String text_icons_color;
        String accent_color;
        String primary_text_color;
        String secondary_text_color;
        String divider_color;
        String text_hint_color;
        String ad_background_color;
        String ad_primary_text_color;
        String ad_secondary_text_color;

        {
            // All colours start empty, so every getter returns its fallback and hasRemoteColors
            // returns false until a colour is set.
            this.dark_primary_color = "";
            this.primary_color = "";
            this.light_primary_color = "";
            this.text_icons_color = "";
            this.accent_color = "";
            this.primary_text_color = "";
            this.secondary_text_color = "";
            this.divider_color = "";
            this.text_hint_color = "";
            this.ad_background_color = "";
            this.ad_primary_text_color = "";
            this.ad_secondary_text_color = "";
        }

        public final int getDark_primary_color() {
            // Parsing happens on every call; a stored string like "#12" fails to parse and this
            // returns the fallback instead of throwing.
            return parseColor(this.dark_primary_color, "#455A64");
        }

        public final void setDark_primary_color(String dark_primary_color) {
            this.dark_primary_color = dark_primary_color;
        }

        public final int getPrimary_color() {
            return parseColor(this.primary_color, "#607D8B");
        }

        public final void setPrimary_color(String primary_color) {
            this.primary_color = primary_color;
        }

        public final int getLight_primary_color() {
            return parseColor(this.light_primary_color, "#CFD8DC");
        }

        public final void setLight_primary_color(String light_primary_color) {
            this.light_primary_color = light_primary_color;
        }

        public final int getText_icons_color() {
            return parseColor(this.text_icons_color, "#FFFFFF");
        }

        public final void setText_icons_color(String text_icons_color) {
            this.text_icons_color = text_icons_color;
        }

        public final int getAccent_color() {
            return parseColor(this.accent_color, "#CDDC39");
        }

        public final void setAccent_color(String accent_color) {
            this.accent_color = accent_color;
        }

        public final int getPrimary_text_color() {
            return parseColor(this.primary_text_color, "#212121");
        }

        public final void setPrimary_text_color(String primary_text_color) {
            this.primary_text_color = primary_text_color;
        }

        public final int getSecondary_text_color() {
            return parseColor(this.secondary_text_color, "#727272");
        }

        public final void setSecondary_text_color(String secondary_text_color) {
            this.secondary_text_color = secondary_text_color;
        }

        public final int getDivider_color() {
            return parseColor(this.divider_color, "#6B6B6B");
        }

        public final void setDivider_color(String divider_color) {
            this.divider_color = divider_color;
        }

        public final int getText_hint_color() {
            return parseColor(this.text_hint_color, "#B6B6B6");
        }

        public final void setText_hint_color(String text_hint_color) {
            this.text_hint_color = text_hint_color;
        }

        public final int getAd_background_Color() {
            // The getter name capitalises Color differently from its setter, but both use
            // ad_background_color.
            return parseColor(this.ad_background_color, "#3d3838");
        }

        public final void setAd_background_color(String ad_background_color) {
            this.ad_background_color = ad_background_color;
        }

        public final int getAd_primary_text_color() {
            return parseColor(this.ad_primary_text_color, "#FFFFFF");
        }

        public final void setAd_Primary_text_color(String ad_primary_text_color) {
            // The setter capitalises Primary while the getter does not; both touch
            // ad_primary_text_color.
            this.ad_primary_text_color = ad_primary_text_color;
        }

        public final int getAd_secondary_text_color() {
            return parseColor(this.ad_secondary_text_color, "#FFFFFF");
        }

        public final void setAd_secondary_text_color(String ad_secondary_text_color) {
            this.ad_secondary_text_color = ad_secondary_text_color;
        }

        public final String toString() {
            // Prints the raw strings, not the parsed colours.
            return "GNTAppColors{dark_primary_color='" + this.dark_primary_color + '\'' + ", primary_color='" + this.primary_color + '\'' + ", primary_text_color='" + this.primary_text_color + '\'' + ", text_hint_color='" + this.text_hint_color + '\'' + ", light_primary_color='" + this.light_primary_color + '\'' + ", divider_color='" + this.divider_color + '\'' + ", secondary_text_color='" + this.secondary_text_color + '\'' + ", accent_color='" + this.accent_color + '\'' + ", text_icons_color='" + this.text_icons_color + '\'' + ", ad_background_color='" + this.ad_background_color + '\'' + ", ad_primary_text_color='" + this.ad_primary_text_color + '\'' + ", ad_secondary_text_color='" + this.ad_secondary_text_color + '\'' + '}';
        }

        public final boolean hasRemoteColors() {
            // True when any of the nine non-ad colours is non-empty; TextUtils.isEmpty counts null
            // as empty. The three ad colours are not checked, so setting only ad_background_color
            // still gives false, while setting only accent_color gives true.
            return !(TextUtils.isEmpty(dark_primary_color) && TextUtils.isEmpty(primary_color) && TextUtils.isEmpty(light_primary_color) && TextUtils.isEmpty(text_icons_color) && TextUtils.isEmpty(accent_color) && TextUtils.isEmpty(primary_text_color) && TextUtils.isEmpty(secondary_text_color) && TextUtils.isEmpty(divider_color) && TextUtils.isEmpty(text_hint_color));
        }

        /**
         * Null or empty input goes straight to the fallback; any other string is tried first and
         * on failure the fallback is parsed. Fallback strings are fixed colour literals that
         * Color.parseColor accepts.
         */
        private int parseColor(String color, String fallbackColor) {
            if (color == null || color.isEmpty()) {
                return Color.parseColor(fallbackColor);
            }
            try {
                return Color.parseColor(color);
            } catch (Throwable error) {
                // Catches Throwable, so any parse failure, including the IllegalArgumentException
                // Color.parseColor throws for an unknown format, falls back.
                return Color.parseColor(fallbackColor);
            }
        }
    }

    /**
     * type defaults to "", while settings stays null until set and getSubMenuSettings fills in a
     * fresh, unstored object.
     */
    public final class SubMenuEntry {
        private String type;
        private SubMenuSettings settings;

        {
            this.type = "";
        }

        public final String getType() {
            return this.type == null ? "" : this.type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final SubMenuSettings getSubMenuSettings() {
            // Each call while settings is null returns a new SubMenuSettings with empty strings.
            return this.settings == null ? new SubMenuSettings() : this.settings;
        }

        public final void setSubMenuSettings(SubMenuSettings settings) {
            this.settings = settings;
        }
    }

    /**
     * Every field starts empty and every getter maps null to an empty string, so readers never see
     * null here.
     */
    public final class SubMenuSettings {
        private String icon;
        private String title;
        private String pagetype;
        private String subentrytype;
        private String content_id;
        private String search_query;
        private String channel;

        {
            this.icon = "";
            this.title = "";
            this.pagetype = "";
            this.subentrytype = "";
            this.content_id = "";
            this.search_query = "";
            this.channel = "";
        }

        public final String getIcon() {
            // Null-safe; returns "" for an icon set to null.
            return this.icon == null ? "" : this.icon;
        }

        public final void setIcon(String icon) {
            this.icon = icon;
        }

        public final String getTitle() {
            return this.title == null ? "" : this.title;
        }

        public final void setTitle(String title) {
            this.title = title;
        }

        public final String getPagetype() {
            return this.pagetype == null ? "" : this.pagetype;
        }

        public final void setPagetype(String pagetype) {
            this.pagetype = pagetype;
        }

        public final String getSubentrytype() {
            return this.subentrytype == null ? "" : this.subentrytype;
        }

        public final void setSubentrytype(String subentrytype) {
            this.subentrytype = subentrytype;
        }

        public final String getContent_id() {
            return this.content_id == null ? "" : this.content_id;
        }

        public final void setContent_id(String content_id) {
            this.content_id = content_id;
        }

        public final String getSearch_query() {
            return this.search_query == null ? "" : this.search_query;
        }

        public final void setSearch_query(String search_query) {
            this.search_query = search_query;
        }

        public final String getChannel() {
            return this.channel == null ? "" : this.channel;
        }

        public final void setChannel(String channel) {
            this.channel = channel;
        }
    }
}

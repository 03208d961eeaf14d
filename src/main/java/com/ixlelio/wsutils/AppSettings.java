/*
 * Holds per-app configuration on top of DefaultSettings and persists it as Gson JSON in the
 * SharedPreferences file named after the package, under "app_data_" plus the stored app id, or
 * "root_app_data_" plus the app_id string resource. readSettings and readRootSettings turn those
 * entries back into objects and fall back to an empty instance when an entry is absent.
 * saveSettings and saveRootSettings write the entries and also hand the object to
 * DefaultSettings.saveDefaultSettings. isUpdateAvailable compares the installed version name with
 * the Android store version, at most once a day, using a timestamp kept in the same preferences
 * file. One static dirty flag is shared by every instance in the process.
 */
package com.ixlelio.wsutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Scopes;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppSettings extends DefaultSettings {

    private static final String TAG = "com.ixlelio.wsutils.AppSettings";
    /**
     * Static, so it belongs to the process rather than to one app id. Gson skips static fields by
     * default, so saveSettings never persists it and it resets to false on a new process.
     */
    private static boolean isDirty = false;
    /**
     * Can be null after the no-arg constructor or after Gson reads JSON without this field;
     * getScopes hides that from callers.
     */
    protected Scopes scopes;
    private String deeplink;
    private Content rootcontent;
    private static final String KEY_APP_UPDATE_DELAY = "app_update_delay";
    /**
     * Filled only by the Activity constructor; it stays null on instances built with the no-arg
     * constructor or by readSettings.
     */
    private DisplayMetrics metrics = null;
    /**
     * Default used until setForgot_link replaces it; getForgot_link turns a null value into an
     * empty string.
     */
    private String forgot_link = "https://login.appportal.example/password/";


    /**
     * context, appid, android_packagename and virtual_user_key are inherited from DefaultSettings
     * and are set here before any other code reads them.
     */
    public AppSettings(final Activity context, String appid) {
        this.context = context;
        this.appid = appid;
        android_packagename = context.getPackageName();

        // Uses the same package-named preference file as the static read and save methods;
        // virtual_user_key becomes "" when it was never stored.
        SharedPreferences preferences = context.getSharedPreferences(getAndroid_packagename(), Context.MODE_PRIVATE);
        virtual_user_key = preferences.getString("virtual_user_key", "");

        metrics = Resources.getSystem().getDisplayMetrics();
        // After this call the field holds the metrics of the activity window's default display,
        // not the system resource metrics assigned on the previous line.
        metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * Used by the read methods as an empty fallback and by Gson to create instances. context,
     * appid and metrics stay unset here.
     */
    public AppSettings() {
    }

    /**
     * While the field is null, each call returns a new empty Scopes that is not stored, so changes
     * to it are lost unless they are passed to setScopes.
     */
    public Scopes getScopes() {
        if(scopes ==null){
            return new Scopes();
        }
        return scopes;
    }

    public void setScopes(Scopes scopes) {
        this.scopes = scopes;
    }

    /**
     * Copies the primary and bold font names from the LocalSettings singleton into the style
     * fonts, skipping empty names so the existing fonts stay. Any exception is printed and
     * swallowed; if it happens before the second setter runs, only the primary font is applied.
     */
    public void setAppFonts(){

        try {
            String primary_font = com.ixlelio.gntutils.LocalSettings.getInstance().getAppPrimaryFont();
            String primary_bold_font = com.ixlelio.gntutils.LocalSettings.getInstance().getAppPrimaryFontBold();

            if(!primary_font.isEmpty()) {
                getSettings().getStyle().getFonts().setPrimaryFont(primary_font);
            }

            if(!primary_bold_font.isEmpty()) {
                getSettings().getStyle().getFonts().setPrimaryFontBold(primary_bold_font);
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    /**
     * Never returns null: an unset deeplink reads as "".
     */
    public String getDeeplink() {
        if(this.deeplink ==null){
            return "";
        }
        return deeplink;
    }

    /**
     * String identifiers of content types. getTypes builds its list from whatever String constants
     * are declared here, so a new constant is picked up without further changes.
     */
    public static class ContentTypes {
        public static final String WSCurrentWeather = "wscurrentweather";
        public static final String WSApp = "wsapp";
        public static final String WSAppInvitationList = "wsappinvitationlist";
        public static final String WSChannelInvitationList = "wschannelinvitationlist";
        public static final String WSSubscriptionList = "wssubscriptionlist";
        public static final String WSCreateApp = "wscreateapp";
        public static final String WSExtraModul = "extramodule";
        public static final String WSImagePersonList = "wsimagepersonslist";
        public static final String WSImagePersonListWithHeader = "wsimagepersonslistwithHeader";
        public static final String WSImagePictureZoomList = "wsimagepicturezoomlist";
        public static final String WSImagePictureZoomListWithHeader = "wsimagepicturezoomlistwithheader";
        public static final String WSMultiTimeTable = "wsmultitimetable";
        public static final String WSTopicsList = "wstopicslist";
        public static final String WSExerciseList = "wsexerciselist";
        public static final String WSContactList = "wscontactlist";
        public static final String WSLocationsList = "wslocationslist";
        public static final String WSLocationsMapList = "wslocationsmaplist";
        public static final String WSJobsLinkList = "wsjobslinklist";
        public static final String WSJobOffersList = "wsjobofferslist";
        public static final String WSLink = "wslink";
        public static final String WSAppStripes = "wsappstripes";
        public static final String WSAppPromotionStripes = "wsapppromotionstripes";
        public static final String WSPostStripes = "wspoststripes";
        public static final String WSShareApp = "wsshareapp";
        public static final String WSPostTimeline = "wsposttimeline";
        public static final String WSPostTimelineWithHeader = "wsposttimelinewithheader";
        public static final String WSPostGrid = "wspostgrid";
        public static final String WSPostGridList = "wspostgridlist";
        public static final String WSContentMap = "wscontentmap";
        public static final String WSContentMapList = "wscontentmaplist";
        public static final String WSMultiPreOrderProductList = "wsmultipreorderproductlist";
        public static final String WSAppSlides = "wsappslides";
        public static final String WSChat = "wschat";
        public static final String WSNonAnonGroupChat = "wsnonanongroupchat";
        public static final String WSAnonGroupChat = "wsanongroupchat";
        public static final String WSAnonGroupChatList = "wsanongroupchatlist";
        public static final String WSGroupChat = "wsgroupchat";
        public static final String WSAudioPlayer = "wsaudioplayer";
        public static final String WSSingleRadioPlayer = "wssingleradioplayer";
        public static final String WSContentList = "wscontentlist";
        public static final String WSLinkList = "wslinklist";
        public static final String WSLinkListWithHeader = "wslinklistwithheader";
        public static final String WSPersonBio = "wspersonbio";
        public static final String WSImageLinkList = "wsimagelinklist";
        public static final String WSImageLinkListWithHeader = "wsimagelinklistwithheader";
        public static final String WSLocationDetail = "wslocationdetail";
        public static final String WSOrderList = "wsorderedlist";
        public static final String WSSimpleCalendar = "wssimplecalendar";
        public static final String WSSearchList = "wssearchlist";
        public static final String WSPostDetail = "wspostdetail";
        public static final String WSContentStripes = "wscontentstripes";
        public static final String WSContentStripesWithHeader = "wscontentstripeswithheader";
        public static final String WSTimeline = "wstimeline";
        public static final String WSTimelineWithHeader = "wstimelinewithheader";
        public static final String WSPostStripesWithHeader = "wspoststripeswithheader";
        public static final String WSSongList = "wssonglist";
        public static final String WSSongOrderedList = "wssongorderedlist";
        public static final String WSSongOrderedListWithHeader = "wssongorderedlistwithheader";
        public static final String HtmlPages = "htmlpages";
        public static final String WSHtmlPage = "wshtmlpage";
        public static final String WSHtmlPages = "wshtmlpages";
        public static final String WSHtmlHelp = "wshtmlhelp";
        public static final String WSSubscriptionGroupChat = "wssubscriptiongroupchat";
        public static final String WSEventStripes = "wseventstripes";
        public static final String WSProduceSubscriptionList = "wsproducesubscriptionlist";
        public static final String WSProducer = "wsproducer";
        public static final String WSProducerBoardList = "wsproducerboardlist";
        public static final String WSSingleProducer = "wssingleproducer";

        public static final String WSAR = "wsar";
        public static final String WSYoutube = "wsyoutube";
        public static final String WSImageSlider = "wsimageslider";
        public static final String WSWebShare = "wswebshare";
        public static final String WSSelfieCam = "wsselfiecam";
        public static final String WSSpeakerFeedback = "wsspeakerfeedback";
        public static final String WSMultiPage = "wsmultipage";
        public static final String WSHtmlImageHeaderPage = "wshtmlimageheaderpage";
        public static final String WSProfileSettings = "wsprofilesettings";
        public static final String WSUserPoints = "wsuserpoints";
        public static final String WSPremiumEntry = "wspremiumentry";
        public static final String WSGameList = "wsgamelist";
        public static final String WSQRPointsRedeem = "wsqrpointsredeem";
        public static final String WSQRCodeGenerator = "wsqrcodegenerator";
        public static final String WSQRSubscribe = "wsqrsubscribe";
        public static final String WSAppVoucherList = "wsappvoucherlist";
        public static final String WSInviteQR = "wsinviteqr";
        public static final String WSQRVoucherRedeem = "wsqrvoucherredeem";
        public static final String WSVoucherDetail = "wsvoucherdetail";
        public static final String WSContextMenu = "wscontextmenu";
        public static final String WSReport = "wsreport";
        public static final String WSFloorPlan = "wsfloorplan";
        public static final String WSProductSwipe = "wsproductswipe";
        public static final String WSProductGrid = "wsproductgrid";

        /**
         * Returns the value of each declared String field. field.get ignores its argument because
         * these fields are static. The order follows getDeclaredFields, which Java does not
         * promise to match source order.
         */
        public static ArrayList<String> getTypes(){
            ArrayList<String> types = new ArrayList<>();
            Field[] declaredFields = ContentTypes.class.getDeclaredFields();
            for (Field field : declaredFields) {
                try {
                    Object value = field.get(ContentTypes.class);
                    if (value instanceof String) {
                        types.add((String) value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return types;
        }
    }

    /**
     * Returns true only if the daily delay has passed and the installed version is lower than the
     * store version. Parts are compared as integers: "1.10" against "1.9" finds 10 > 9, so
     * comparison is 1 and the result is false. A part that is not a number, such as "1.2-beta",
     * throws inside the try and yields false.
     */
    public boolean isUpdateAvailable(Context context) {
        try {
            if (hasNoDelay(context)) {
                   // An empty store version means no known store release, so no update is
                   // reported.
                   String storeversion = getAppstores().getAndroid().getStoreVersion();
                   if (storeversion.isEmpty()) {
                       return false;
                   }
                   String[] currentParts = com.ixlelio.gntutils.Utils.getVersionName(context).split("\\.");
                   String[] storeParts = storeversion.split("\\.");
                   // negativ: installierte Version ist älter als die Store-Version
                   int comparison = 0;
                   int length = Math.min(currentParts.length, storeParts.length);
                   for (int index = 0; index < length; index++) {
                       int current = Integer.parseInt(currentParts[index]);
                       int store = Integer.parseInt(storeParts[index]);
                       if (current < store) {
                           comparison = -1;
                           break;
                       }
                       if (current > store) {
                           comparison = 1;
                           break;
                       }
                   }
                   // When the shared parts are equal, the longer version counts as newer:
                   // installed "1.2" against store "1.2.1" gives -1, so an update is reported.
                   if (comparison == 0 && currentParts.length != storeParts.length) {
                       comparison = currentParts.length > storeParts.length ? 1 : -1;
                   }
                   boolean result = comparison < 0;
                   if(result){
                       // The timestamp is written only when an update is found. It starts the
                       // one-day pause that hasNoDelay enforces, and checks that find no update
                       // leave it unchanged.
                       saveLastUpdateInfo(context, com.ixlelio.gntutils.d.DateTimeUtils.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
                   }
                   return result;
                } else {
                    return false;
                }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the timestamp under KEY_APP_UPDATE_DELAY followed by the package name. It returns ""
     * when there is no context or no stored value.
     */
    private String getLastUpdateInfo(Context context){
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
            return sharedPreferences.getString(KEY_APP_UPDATE_DELAY + context.getPackageName(), "");
        }
        return "";
    }

    /**
     * Returns true when no timestamp is stored or when now is later than the stored time plus one
     * day. For a stored time of 10:00, checks are allowed again after 10:00 the next day. The
     * pattern must match the one isUpdateAvailable writes; a value that fails to parse prints a
     * stack trace and yields false.
     */
    private boolean hasNoDelay(Context ctx){
        //Prüfe, ob der letzte Versuch mehr als 1 Tag zurückliegt.
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String lastcheckdate = getLastUpdateInfo(ctx);
            if(lastcheckdate.isEmpty()){
                return true;
            }
            Date checkdate = simpleDateFormat.parse(lastcheckdate);
            Date todaydate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(checkdate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            if(todaydate.after(calendar.getTime())){
                return true;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Stores the time under the same key that getLastUpdateInfo reads. apply() writes it
     * asynchronously.
     */
    private void saveLastUpdateInfo(Context context, String datetime){
        if(context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_APP_UPDATE_DELAY + context.getPackageName(), datetime).apply();
        }
    }

    public Content getRootcontent() {
        return rootcontent;
    }

    public void setRootcontent(Content rootcontent) {
        this.rootcontent = rootcontent;
    }

    public static boolean isDirty(){
        return isDirty;
    }

    public static void setIsDirty(boolean dirty){
        isDirty = dirty;
    }

    /**
     * Looks up "app_data_" plus the id from App.readAppID. The first lookup uses a null default to
     * tell a missing key apart from a stored value. A null context or a missing entry gives a new
     * empty AppSettings, never null.
     */
    public static com.ixlelio.wsutils.AppSettings readSettings(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
            String appID = App.readAppID(context);
            if (sharedPreferences.getString("app_data_" + appID, null) != null) {

                String content = sharedPreferences.getString("app_data_" + appID, "");

                Gson gson = new Gson();

                return gson.fromJson(content, com.ixlelio.wsutils.AppSettings.class);
            } else {
               return new com.ixlelio.wsutils.AppSettings();
            }
        } else {
            return new com.ixlelio.wsutils.AppSettings();
        }
    }

    /**
     * Keyed by the app_id string resource rather than the stored app id, so there is one root
     * entry per build. The context must be non-null.
     */
    public static com.ixlelio.wsutils.AppSettings readRootSettings(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        String apiKey = context.getString(R.string.app_id);
        if (sharedPreferences.getString("root_app_data_" + apiKey, null) != null) {

            String content = sharedPreferences.getString("root_app_data_" + apiKey, "");

            Gson gson = new Gson();

            return gson.fromJson(content, com.ixlelio.wsutils.AppSettings.class);
        }

        return new com.ixlelio.wsutils.AppSettings();
    }

    /**
     * Serializes the whole object under "app_data_" plus the current app id, records that id in
     * the "app_id_set_" string set, and then calls DefaultSettings.saveDefaultSettings. Any
     * exception is printed and swallowed, so the caller cannot tell whether the save worked.
     */
    public static void saveSettings(Context context, com.ixlelio.wsutils.AppSettings appSettings){

        try {
            String appid = App.readAppID(context);

            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Gson gson = new Gson();

            String content = gson.toJson(appSettings);
            editor.putString("app_data_"+appid, content).apply();

            // The set from getStringSet is copied before adding the id, because SharedPreferences
            // requires that the set it returns is not modified.
            Set<String> ids = new HashSet<String>(sharedPreferences.getStringSet("app_id_set_", new HashSet<String>()));
            ids.add(appid);
            sharedPreferences.edit().putStringSet("app_id_set_", ids).apply();
            DefaultSettings.saveDefaultSettings(context, appSettings);

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same steps as saveSettings but under the root key, and the id is not added to "app_id_set_".
     */
    public static void saveRootSettings(Context context, com.ixlelio.wsutils.AppSettings appSettings){
        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Gson gson = new Gson();

            String content = gson.toJson(appSettings);

            String apiKey = context.getString(R.string.app_id);

            editor.putString("root_app_data_"+apiKey, content).apply();
            DefaultSettings.saveDefaultSettings(context, appSettings);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Removes only the "app_data_" entry of the current app id; the id set and the root entry
     * remain.
     */
    public static void deleteSettings(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
        String appid = App.readAppID(context);
        sharedPreferences.edit().remove("app_data_" + appid).apply();
    }

    public String getForgot_link() {
        if(forgot_link == null){
            return "";
        }
        return forgot_link;
    }

    public void setForgot_link(String forgot_link) {
        this.forgot_link = forgot_link;
    }
}

/*
 * Builds and sends the app's backend web-service calls through Volley, one static method per
 * endpoint. Each endpoint method joins the caller's options, addBaseOptions' device and app
 * parameters and an optional access token into a query string. It then hands the URL to
 * createGETRequest, createGENERICRequest or a StringRequest of its own, which rewrites it with
 * toServer and queues it on ApiCallbacks. Responses reach the caller's ResultCallback either as
 * raw strings or as Gson-parsed objects, and several GET paths store the parsed result in the
 * default SharedPreferences and replay it when a later request fails. The virtual user key that
 * getSettings saves in the package-named preferences is read back by addBaseOptions, so calls made
 * after a successful settings fetch carry it.
 */
package com.ixlelio.wsutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixlelio.gntutils.Utils;
import com.ixlelio.gntutils.h.ApiCallbacks;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.ChatMessage;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.InfoView;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Invitations;
import com.ixlelio.wsutils.objects.MessageReplies;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.objects.Subscriptions;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.objects.Voucher;
import com.ixlelio.wsutils.objects.Vouchers;
import com.ixlelio.wsutils.objects.factory.WSObjectAdapterFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * All members are static; the state they share lives outside the class, in the package-named and
 * default SharedPreferences, the session manager and the ApiCallbacks request queue.
 */
public class WSApi {

    /**
     * Log tag passed to Logger by most methods here.
     */
    private static final String TAG = "com.ixlelio.wsutils.WSApi";

    /**
     * Root for endpoint calls; paths are appended to it directly, and the finished URL is
     * rewritten by toServer when the request is built.
     */
    private static final String BASE_URL = "https://api.backend.example/";
    /**
     * Root used by getSettings and, through BASE_PURGE_URL, by purge.
     */
    private static final String BASE_URL_PULL = "https://cache.backend.example/";

    /**
     * Prefix for purge, which appends "purge/<app id>?".
     */
    private static final String BASE_PURGE_URL = BASE_URL_PULL+"app/settings/";
    /**
     * Root for getShareAppLink, which appends the app id.
     */
    private static final String SHARE_URL = "https://share.backend.example/";

    /**
     * The URL on the server that LocalSettings names, when one is set; else the URL as it is.
     */
    static String toServer(String url) {
        // Each root is passed next to the path segment LocalSettings pairs with it; callers apply
        // this once, to the finished URL with its query.
        return LocalSettings.getInstance().toServer(url, BASE_URL, "api/", BASE_URL_PULL, "cache/", SHARE_URL, "share/");
    }

    /**
     * Returns a new random UUID string on each call; nothing is stored.
     */
    private static String getUniqueInstanceID() {
        return UUID.randomUUID().toString();
    }

    public static void addApp(Context context, String wizardId, String displayName, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {
        // With a null context nothing is sent and the handler is not called, unlike getMe, which
        // reports an error in that case.
        if (context != null) {

            // The wizard id goes into the path; caller options, base options and the access token
            // follow in the query.
            String url = addSession(context, addOptions(context, BASE_URL + "/wizards/" + wizardId + "?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Session error"));
                }
            } else {

                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

                // The body carries the display name and the main app id from resources, while the
                // query's subapp_id comes from App.readAppID.
                params.put("display_name", displayName);
                params.put("main_app_id", context.getString(R.string.app_id));

                // String.class makes createGENERICRequest skip parsing, so the handler gets the
                // raw response body.
                createPOSTRequest(context, url, params, String.class, responseHandler);
            }
        }
    }

    /**
     * Appends the parameters every request shares, each followed by "&", so the result ends ready
     * for the next key; url must already end in "?" or "&". Values are added as they are, without
     * encoding. Example: "…/me?" becomes
     * "…/me?version=12&app_version=1.2&os_version=30&os_name=AND&app_id=…&" and so on up to the
     * coordinates.
     */
    private static String addBaseOptions(Context context, String url) {
        // Reads the key that getSettings stores in the preferences named after the package; the
        // empty default means none has been saved, and then the parameter is left out.
        String virtualUserKey = context.getSharedPreferences(context.getPackageName(), 0).getString("virtual_user_key", "");

        if (!virtualUserKey.equals("")) {
            url += "virtual_user_key=" + virtualUserKey + "&";
        }

        // If getPackageInfo or any later step throws, the parameters appended before it stay and
        // the rest are skipped, since url is extended in place.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            // versionCode is the integer build number and versionName the display string, both
            // read for the running package.
            url += "version=" + pInfo.versionCode + "&";
            url += "app_version=" + pInfo.versionName + "&";
            // SDK_INT is the numeric API level, for example 30.
            url += "os_version=" + Build.VERSION.SDK_INT + "&";
            url += "os_name=AND&";
            // app_id is the fixed id from resources; subapp_id comes from App.readAppID and can
            // differ from it.
            url += "app_id=" + context.getString(R.string.app_id) + "&";
            url += "subapp_id=" + App.readAppID(context) + "&";
            // Locale.toString gives a form such as "en_US", while the language parameter below
            // gives only "en".
            url += "locale=" + Locale.getDefault().toString() + "&";
            url += "language=" + context.getResources().getConfiguration().locale.getLanguage() + "&";
            // Coordinates come from static fields on LocationTracker, read at the moment the URL
            // is built.
            url += com.ixlelio.gntutils.Constants.KEY_LAT + "=" + com.ixlelio.gntutils.location.LocationTracker.LAT + "&";
            url += com.ixlelio.gntutils.Constants.KEY_LONG + "=" + com.ixlelio.gntutils.location.LocationTracker.LONG + "&";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Caller options come before the base options, so a key present in both, such as app_id,
     * appears twice in the query. options must be non-null; callers with none pass an empty map.
     * Values are encoded, keys are not.
     */
    private static String addOptions(Context context, String url, androidx.collection.ArrayMap<String, String> options) {
        // Pairs are appended in the map's iteration order; Uri.encode percent-encodes the value,
        // so "a b" becomes "a%20b".
        for (String key : options.keySet()) {
            url += key + "=" + android.net.Uri.encode(options.get(key)) + "&";
        }

        return addBaseOptions(context, url);
    }

    /**
     * Appends each pair with key and value URL-encoded in UTF-8, then drops the final character,
     * which after a non-empty map is the trailing "&". With an empty map the last character of the
     * incoming url is removed instead. Example: "…?access_token=t&" with object=app and
     * object_id=5 gives "…?access_token=t&object=app&object_id=5".
     */
    private static String addParamsToUrl(String url, androidx.collection.ArrayMap<String, String> options){
        try {
            for (String key : options.keySet()) {
                // URLEncoder turns a space into "+", unlike Uri.encode in addOptions, which gives
                // "%20". Values must be non-null, because URLEncoder.encode throws on null.
                url += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(options.get(key), "UTF-8") + "&";
            }
            url = url.substring(0, url.length() - 1);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Uses the SessionManager singleton's state rather than a Context; when it reports no active
     * session the url is returned as is. getContent, postPoints, getPoints, deletePoints and
     * getSubscriptions use this form.
     */
    private static String addSession(String url) {
        if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
            url += "access_token=" + com.ixlelio.wsutils.k.SessionManager.getInstance().getAccessToken() + "&";
        }

        return url;
    }

    /**
     * Appends the token only when the Context-based lookup finds one; most endpoint methods use
     * this form. The token is added without encoding and followed by "&".
     */
    private static String addSession(Context context, String url) {
        if (com.ixlelio.wsutils.k.SessionManager.getAccessToken(context) != null) {
            url += "access_token=" + com.ixlelio.wsutils.k.SessionManager.getAccessToken(context) + "&";
        }

        return url;
    }

    public static void getMe(Context context, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<User> responseHandler) {
        // A null context reports a plain "Error" to the handler instead of returning silently.
        if (context != null) {

            // The URL is "me?" plus options, base options and token, for example
            // "…me?version=12&…&access_token=t&".
            String url = addSession(context, addOptions(context, BASE_URL + "me?", options));

            // No cache key is given, so a failed request gets no stored fallback.
            createGETRequest(context, url, User.class, responseHandler, null);
        } else {
            if (responseHandler != null) {
                responseHandler.onError(new VolleyError("Error"));
            }
        }
    }

    public static void deleteMe(Context context, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {
        if (context != null) {

            String url = addSession(context, addOptions(context, BASE_URL + "/me/?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Session error"));
                }
            } else {
                // The empty map leaves getParams empty, so the DELETE carries no form body and all
                // data travels in the query.
                createDELETERequest(context, url, new androidx.collection.ArrayMap<String, String>(), String.class, responseHandler);
            }
        } else {
            if (responseHandler != null) {
                responseHandler.onError(new VolleyError("Error"));
            }
        }
    }

    public static void getInvitationKey(Context context, String objectId, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {
        if (context != null) {

            // No caller options here, only the base options and the token.
            String url = addSession(context, addOptions(context, BASE_URL + "invitations/generate?", new androidx.collection.ArrayMap<String, String>()));

            // The full URL, token included, goes to the info log.
            Logger.i(TAG, url);

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Session error"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> options = new androidx.collection.ArrayMap<>();

                // The body repeats app_id with the same resources id that addBaseOptions already
                // put in the query, next to the object type and its id.
                options.put("app_id", context.getString(R.string.app_id));
                options.put("object", "app");
                options.put("object_id", objectId);

                // The generated key comes back as the raw response string.
                createPOSTRequest(context, url, options, String.class, responseHandler);
            }
        }
    }

    /**
     * Get the ad that we are going to show in the Info view
     */
    public static void getInfoView(Context context, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<InfoView> responseHandler) {
        if (context != null) {

            // The ad is looked up by the id from App.readAppID.
            String url = addSession(context, addOptions(context, BASE_URL + "ads/app/" + App.readAppID(context) + "?", options));

            if (url == null) {

                if (responseHandler != null) {

                    responseHandler.onError(new VolleyError("Invalid URL"));

                }

            } else {

                // Parsed to InfoView with the adapter factory, without a cache key.
                createGETRequest(context, url, InfoView.class, responseHandler, null);

            }

        }
    }

    public static void getChannel(Context context, String channelId, androidx.collection.ArrayMap<String, String> opts, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Channel> responseHandler, boolean userRelated) {

        if (context != null) {
            String url = addSession(context, addOptions(context, BASE_URL + "channel/" + channelId + "?", opts));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {

                // The cache key joins the app id and the channel id; app "7" and channel "42" give
                // "api_data_channel742".
                String cacheKey = "api_data_channel" + App.readAppID(context) + channelId;

                // User-related results go under a separate key ending in "userrelated", so they do
                // not overwrite the shared copy of the same channel.
                if (userRelated) {
                    cacheKey += "userrelated";
                }

                // On failure createGETRequest reports the error first and then replays this cached
                // entry, if one exists, through resolveError.
                createGETRequest(context, url, Channel.class, responseHandler, cacheKey);
            }
        }
    }

    public static void getContainer(Context context, String containerId, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Container> responseHandler) {

        if (context != null) {

            String url = addSession(context, addOptions(context, BASE_URL + "container/" + containerId + "?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {
                // Cached by container id alone, with no app id in the key.
                createGETRequest(context, url, Container.class, responseHandler, "api_data_container" + containerId);
            }
        }
    }

    public static void getContent(Context context, String id, androidx.collection.ArrayMap<String, String> opts, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Content> responseHandler) {
        if (context != null) {

            // Uses the session-singleton form of addSession, not the Context form.
            String url = addSession(addOptions(context, BASE_URL + "content/" + id + "?", opts));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {
                // Cached by content id alone, for example "api_data_content15".
                createGETRequest(context, url, Content.class, responseHandler, "api_data_content" + id);
            }

        }
    }

    public static void getVoucher(Context context, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Voucher> responseHandler) {
        if (context != null) {

            String url = addSession(context, addOptions(context, BASE_URL + "voucher?", options));

            if (url == null) {

                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }

            } else {
                // No cache key, so no stored fallback; getVouchers, by contrast, keeps the whole
                // list.
                createGETRequest(context, url, Voucher.class, responseHandler, null);
            }

        }
    }

    public static void postPoints(Context context, Points points, androidx.collection.ArrayMap<String, String> options,
                                  com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (context != null) {

            // The token comes from the session singleton, not from the Context lookup.
            String url = addSession(addOptions(context, BASE_URL + "points/app?", options));

            if (url == null) {

                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
                return;

            }

            // points must be non-null, since its four getters are called directly to fill the form
            // body.
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

            params.put("target_virtual_user_key", points.getTarget_virtual_user_key());
            params.put("target_access_token", points.getTarget_access_token());
            params.put("content_id", points.getContent_id());
            params.put("target_subapp_id", points.getTarget_subapp_id());

            createPOSTRequest(context, url, params, String.class, responseHandler);

        }

    }

    public static void getVouchers(Context context, androidx.collection.ArrayMap<String, String> opts, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Vouchers> responseHandler) {

        if (context != null) {

            // Vouchers are listed per id from App.readAppID.
            String url = addSession(context, addOptions(context, BASE_URL + "/vouchers/" + App.readAppID(context) + "?", opts));

            Logger.i(TAG, url);

            // Default preferences hold the cached list used when the request fails.
            SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);

            if (url == null) {

                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }

            } else {

                // Unlike createGETRequest, these listeners call the handler once per outcome: the
                // parsed list, a parse error, the cached list, or the Volley error.
                StringRequest responseRequest = new StringRequest(Request.Method.GET, toServer(url),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // Parsing uses the adapter factory, while the cache is written and
                                // read back with plain Gson.
                                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                                Vouchers vouchers;
                                try {
                                    vouchers = gson.fromJson(response, Vouchers.class);
                                } catch (com.google.gson.JsonParseException e) {
                                    if (responseHandler != null) {
                                        responseHandler.onError(new VolleyError(e));
                                    }
                                    return;
                                }

                                if (responseHandler != null) {

                                    responseHandler.onSuccess(vouchers);

                                    // The list is cached under one fixed key with no app id in it,
                                    // and only when a handler exists.
                                    preferences.edit().putString("api_data_vouchers_list", new Gson().toJson(vouchers)).apply();

                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                                try {

                                    // With a handler present, a stored list is returned instead of
                                    // the error. When this test fails, for example with no
                                    // handler, only a NoConnectionError has an effect: a toast.
                                    if (volleyError != null && responseHandler != null && preferences != null) {
                                        if (preferences.contains("api_data_vouchers_list")) {

                                            // The stored list is read with plain Gson, the same
                                            // kind that wrote it.
                                            Vouchers vouchers = new Gson().fromJson(preferences.getString("api_data_vouchers_list", ""), new com.google.gson.reflect.TypeToken<Vouchers>() {
                                            }.getType());

                                            responseHandler.onSuccess(vouchers);

                                            return;
                                        } else {
                                            responseHandler.onError(volleyError);
                                        }
                                    } else if (volleyError instanceof NoConnectionError) {
                                        ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                );

                ApiCallbacks.getInstance(context).addToRequestQueue(responseRequest);
            }
        }
    }

    public static void getPoints(Context context, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Points> responseHandler) {
        if (context != null) {

            // The token comes from the session singleton.
            String url = addSession(addOptions(context, BASE_URL + "points/app?", options));

            if (url == null) {

                if (responseHandler != null) {

                    responseHandler.onError(new VolleyError("Invalid URL"));

                }

            } else {

                // No cache key, so a failure only reaches the handler as an error plus, for
                // timeouts and lost connections, a toast.
                createGETRequest(context, url, Points.class, responseHandler, null);
            }

        }
    }

    /**
     * Get the channel list
     */
    public static void getChannels(final Context context, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<ArrayList<Channel>> responseHandler) {

        if (context != null) {

            // Channels are listed per id from App.readAppID.
            String url = addSession(context, addOptions(context, BASE_URL + "channels/" + App.readAppID(context) + "?", options));

            if (url != null) {

                Logger.i(TAG, url);

                final SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);

                // Cache key per app id, for example "api_data_channels7".
                final String cacheKey = "api_data_channels" + App.readAppID(context);

                // The try covers building and queueing the request; an exception thrown there is
                // printed and the handler is not called.
                try {
                    StringRequest request = new StringRequest(Request.Method.GET, toServer(url),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                                    ArrayList<Channel> channels;
                                    try {
                                        // The TypeToken keeps the element type Channel, which a
                                        // raw ArrayList.class would lose, so each element is built
                                        // as a Channel.
                                        channels = gson.fromJson(response, new com.google.gson.reflect.TypeToken<ArrayList<Channel>>() {
                                        }.getType());
                                    } catch (com.google.gson.JsonParseException e) {
                                        if (responseHandler != null) {
                                            responseHandler.onError(new VolleyError(e));
                                        }
                                        return;
                                    }

                                    if (responseHandler != null) {

                                        responseHandler.onSuccess(channels);

                                        // Written with plain Gson here and read back below with
                                        // the adapter factory.
                                        preferences.edit().putString(cacheKey, new Gson().toJson(channels)).apply();

                                    }

                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {

                                    try {

                                        // The key check passes for this key, since it starts with
                                        // a fixed prefix; the other tests decide between the cache
                                        // fallback and the toast.
                                        if (volleyError != null && responseHandler != null && preferences != null && !cacheKey.isEmpty()) {

                                            if (preferences.contains(cacheKey)) {

                                                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                                                ArrayList<Channel> channels = gson.fromJson(preferences.getString(cacheKey, ""), new com.google.gson.reflect.TypeToken<ArrayList<Channel>>() {
                                                }.getType());

                                                responseHandler.onSuccess(channels);

                                            } else {
                                                responseHandler.onError(volleyError);
                                            }

                                        } else if (volleyError instanceof NoConnectionError) {
                                            ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                    );

                    ApiCallbacks.getInstance(context).addToRequestQueue(request);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (responseHandler != null) {

                    responseHandler.onError(new VolleyError("Invalid URL"));

                }
            }

        }
    }

    public static void postImageMessage(Context context, String imageUrl, String channel, String message, String messagekey, String color, androidx.collection.ArrayMap<String, String> options,
                                        com.ixlelio.gntutils.h.ApiCallbacks.Callback responseHandler, com.ixlelio.gntutils.h.MultipartRequest.ProgressListener progressListener) {

        if (context != null) {

            // options must be non-null and hold "ws_file_path"; width and height are read from
            // that file, and addOptions also sends the path itself in the query.
            int originalWidth = com.ixlelio.gntutils.camera.FileUtils.getFileWidth(options.get("ws_file_path"));

            int originalHeight = com.ixlelio.gntutils.camera.FileUtils.getFileHeight(options.get("ws_file_path"));

            // These writes change the caller's map, so the dimensions reach the query string built
            // next as well as the body.
            options.put("pic_width", String.valueOf(originalWidth));
            options.put("pic_height", String.valueOf(originalHeight));

            String url = addSession(context, addOptions(context, BASE_URL + "message?", options));

            final androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

            // imageUrl is used as a local file path, and the file is sent as the multipart part
            // named "file".
            File file = new File(imageUrl);

            androidx.collection.ArrayMap<String, File> fileParams = new androidx.collection.ArrayMap<>();

            fileParams.put("file", file);

            params.put("channel", channel);
            params.put("message", message);
            params.put("color", color);
            params.put("pic_width", String.valueOf(originalWidth));
            params.put("pic_height", String.valueOf(originalHeight));
            // language here is a display name such as "English", unlike the two-letter code in the
            // query.
            params.put("language", Utils.getCurrentLocale(context.getResources()).getDisplayLanguage());
            params.put("app_id", App.readAppID(context));
            params.put("messagekey", messagekey);

            // A multipart request with its own listeners; progressListener, the form fields and
            // the file are passed on, and the response goes to the plain Callback as a raw string.
            com.ixlelio.gntutils.h.MultipartRequest multipartRequest = new com.ixlelio.gntutils.h.MultipartRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    // A null error is dropped, so the handler gets no callback in that case.
                    if (responseHandler != null && volleyError != null) {
                        responseHandler.onError(volleyError);
                    }
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if (responseHandler != null) {
                        responseHandler.onSuccess(s);
                    }
                }
            }, params, progressListener, toServer(url), fileParams);

            // Logs the URL after toServer has rewritten it.
            Logger.d(multipartRequest.getUrl());
            ApiCallbacks.getInstance(context).addToRequestQueue(multipartRequest);
        }
    }

    /**
     * create a post message request
     */
    public static void postMessage(Context context, String channelId, String message, String messagekey, String color, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (context != null) {

            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

            // The query keeps the caller options, base options and token; the message itself
            // travels in the body.
            String url = addSession(context, addOptions(context, BASE_URL + "/message?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {

                params.put("channel", channelId);
                params.put("color", color);
                params.put("message", message);
                params.put("language", Utils.getCurrentLocale(context.getResources()).getDisplayLanguage());
                // app_id in the body is the id from App.readAppID, not the resources id.
                params.put("app_id", App.readAppID(context));
                params.put("messagekey", messagekey);

                createPOSTRequest(context, url, params, String.class, responseHandler);
            }

        }

    }

    public static void putUserFields(Context context, androidx.collection.ArrayMap<String, String> options, String value, int type, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (context != null) {

            String url = addSession(context, addOptions(context, BASE_URL + "me/field?", options));

            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Session error"));
                }
            } else {

                // type picks the field: 0 is "firstname", 1 "lastname", 2 "screenname". For
                // example type 1 with "Doe" sends lastname=Doe; any other value leaves params
                // empty and the PUT goes out with no body.
                String typeKey;

                if (type == 0) {
                    typeKey = "firstname";
                    params.put(typeKey, value);
                } else if (type == 1) {
                    typeKey = "lastname";
                    params.put(typeKey, value);
                } else if (type == 2) {
                    typeKey = "screenname";
                    params.put(typeKey, value);
                }

                createPUTRequest(context, url, params, String.class, responseHandler);
            }
        } else {
            if (responseHandler != null) {
                responseHandler.onError(new VolleyError("Error"));
            }
        }

    }

    public static void resolve(Context context, String url, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (context != null) {

            String requestUrl = addSession(context, addOptions(context, BASE_URL + "resolve?", options));

            if (requestUrl == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {

                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

                // The url argument travels as form field "key", while requestUrl is the endpoint
                // being called.
                params.put("key", url);

                createPOSTRequest(context, requestUrl, params, String.class, responseHandler);
            }

        }
    }

    /**
     * Uses the same default as addBaseOptions: the empty string when nothing is stored or
     * preferences is null.
     */
    private static String getVirtualUserKey(SharedPreferences preferences) {
        if (preferences != null) {
            return preferences.getString("virtual_user_key", "");
        } else {
            return "";
        }
    }

    /**
     * Decodes the error response body as UTF-8, and returns the empty string when there is no
     * error, no network response, or decoding fails.
     */
    public static String getVolleyErrorBody(VolleyError error) {
        if (error != null && error.networkResponse != null) {
            try {
                return new String(error.networkResponse.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }


    /*****************************
     *****************************
     * HTTP METHODS
     *****************************
     ****************************/

    /**
     * create a post webservice request
     */
    private static <T> void createPOSTRequest(Context context, String url, androidx.collection.ArrayMap<String, String> options, Class<T> tClass, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<T> responseHandler) {
        // POST sends options as a form body through getParams.
        createGENERICRequest(context, Request.Method.POST, url, options, tClass, responseHandler);
    }

    /**
     * Shared by POST, PUT and DELETE. Unlike createGETRequest, it parses with plain Gson and
     * without the adapter factory, writes no cache and has no stored fallback.
     */
    private static <T> void createGENERICRequest(Context cxt, int method, String url, androidx.collection.ArrayMap<String, String> options, Class<T> tClass, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<T> responseHandler) {

        // Logs the URL before toServer rewrites it.
        Logger.d(TAG, url);

        com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(method, toServer(url), new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Logger.d(TAG, response);

                if (responseHandler != null) {

                    try {
                        // isInstance(new String()) is true for String.class and for supertypes
                        // such as Object, and then the raw body is passed through with an
                        // unchecked cast.
                        if (tClass.isInstance(new String())) {
                            responseHandler.onSuccess((T) response);
                        } else {
                            Gson gson = new Gson();

                            T object = gson.fromJson(response, tClass);

                            responseHandler.onSuccess(object);
                        }
                    } catch (Exception e) {
                        // A parse failure, or an exception thrown by onSuccess, is only printed;
                        // the handler hears nothing in that case.
                        e.printStackTrace();
                    }


                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors with a message go straight to the handler. The others, such as a server
                // error or a timeout, are reported after the toast check.
                if (responseHandler != null && error != null && error.getMessage() != null) {

                    responseHandler.onError(error);

                    Logger.d(TAG, error.toString());

                } else if (responseHandler != null && error != null) {

                    resolveClientError(cxt, error);

                    responseHandler.onError(error);
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Volley builds the request body from this map; a null or empty map gives no body.
                return options;
            }
        };
        ApiCallbacks.getInstance(cxt).addToRequestQueue(request);

    }

    private static <T> void createDELETERequest(Context context, String url, androidx.collection.ArrayMap<String, String> options, Class<T> tClass, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<T> responseHandler) {

        // Keeps the options map for getParams, as the POST and PUT paths do.
        createGENERICRequest(context, Request.Method.DELETE, url, options, tClass, responseHandler);

    }

    private static <T> void createDELETERequest(Context context, String url, Class<T> tClass, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<T> responseHandler) {
        // Passes null options, so getParams returns null and no body is built.
        createGENERICRequest(context, Request.Method.DELETE, url, null, tClass, responseHandler);
    }

    /**
     * create a put webservice request
     */
    private static <T> void createPUTRequest(Context cxt, String url, androidx.collection.ArrayMap<String, String> options, Class<T> tClass, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<T> responseHandler) {

        // PUT sends options as the form body, like POST.
        createGENERICRequest(cxt, Request.Method.PUT, url, options, tClass, responseHandler);

    }

    /**
     * create a get webservice request
     *
     * @param cacheKey preferences key under which the parsed response is cached
     */
    public static <T> void createGETRequest(Context context, String url, Class<T> tClass, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<T> responseHandler, String cacheKey) {

        // Fetched up front so both listeners share it: success writes the cache, and failure reads
        // it through resolveError.
        final SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);

        Logger.d(TAG, url);

        StringRequest request = new StringRequest(Request.Method.GET, toServer(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                if (responseHandler != null) {

                    try {
                        // String results are passed through raw and are not cached.
                        if (tClass.isInstance(new String())) {
                            responseHandler.onSuccess((T) s);
                        } else {
                            // Parsing uses the adapter factory; the cached copy is serialized with
                            // plain Gson, and loadFromDisk reads it back with plain Gson.
                            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                            T object = gson.fromJson(s, tClass);

                            responseHandler.onSuccess(object);

                            if (preferences != null) {
                                // The object is cached after onSuccess under cacheKey, so a later
                                // failed request can replay it.
                                preferences.edit().putString(cacheKey, new Gson().toJson(object)).apply();
                            }
                        }

                    } catch (Exception e) {
                        // The catch also takes exceptions thrown by onSuccess or by the cache
                        // write, so a handler can get onError after onSuccess for one response.
                        responseHandler.onError(new VolleyError(e));
                        return;
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (responseHandler != null) {
                    // The raw error goes to the handler first, and resolveError may then add a
                    // cached onSuccess, a second onError, a redirect request or a toast. Example:
                    // a 500 with a cached entry gives onError(error), onSuccess(cached), then
                    // onError(error) again from resolveServerError, so handlers must tolerate
                    // several callbacks per request.
                    responseHandler.onError(error);
                }
                resolveError(context, tClass, preferences, cacheKey, responseHandler, error);
            }
        });
        ApiCallbacks.getInstance(context).addToRequestQueue(request);
    }


    private static <T> void resolveError(Context context, Class<T> tClass, SharedPreferences preferences, String cacheKey, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<T> responseHandler, VolleyError error) {

        // The catch keeps a cache parse failure or a handler exception inside the listener; when
        // loadFromDisk throws, the status-code steps below are skipped.
        try {

            //Try to load from cache on any kind of Error
            loadFromDisk(preferences, cacheKey, responseHandler, tClass);

            //Resolve according to the status code of the server error response
            if (error != null && error.networkResponse != null) {
                // A network response means the server answered, so its status code decides the
                // outcome; without one the error came from the client side.
                resolveServerError(context, tClass, responseHandler, error);

            } else if (error != null) {
                //Resolve against client error
                resolveClientError(context, error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static <T> void loadFromDisk(SharedPreferences preferences, String cacheKey, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<T> responseHandler, Class<T> tClass) {

        // Skipped entirely for a null or empty key, so purge and the uncached GETs get no extra
        // callback here.
        if (responseHandler != null && preferences != null && cacheKey != null && !cacheKey.isEmpty()) {

            if (preferences.contains(cacheKey)) {

                // The stored JSON is parsed to tClass with plain Gson, matching the plain Gson
                // that wrote it.
                T object = new Gson().fromJson(preferences.getString(cacheKey, ""), tClass);

                responseHandler.onSuccess(object);
            } else {
                // With a key but no stored entry, the handler gets this extra error after the one
                // createGETRequest already sent.
                responseHandler.onError(new VolleyError("Error no settings saved"));
            }
        }

    }

    private static <T> void resolveServerError(Context context, Class<T> tClass, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<T> responseHandler, VolleyError error) {

        //Follow redirects, report any other server error
        if (error.networkResponse != null) {
            // Statuses 301, 302 and 303 start a new GET to the Location header with no cache key
            // and the same handler, so the redirected result arrives through it.
            switch (error.networkResponse.statusCode) {
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER: {

                    createGETRequest(context, error.networkResponse.headers.get("Location"), tClass, responseHandler, null);

                    break;
                }
                default: {

                    // Any other status reports the same error object to the handler again.
                    responseHandler.onError(error);

                    break;
                }
            }
        }
    }

    private static void resolveClientError(Context context, VolleyError error) {

        // Only timeouts and lost connections show the toast; other client errors do nothing here.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG);
        }
    }

    public static void putPushKeyStatus(Context cxt, String pushKey, String status, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (cxt != null) {

            // The query holds the caller options, base options and token.
            String url = addSession(cxt, addOptions(cxt, BASE_URL + "/pushkey/status?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Session error"));
                }
            } else {

                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

                // push_key and status travel in the PUT body.
                params.put("push_key", pushKey);
                params.put("status", status);

                createPUTRequest(cxt, url, params, String.class, responseHandler);
            }

        } else {
            if (responseHandler != null) {
                responseHandler.onError(new VolleyError("Error"));
            }
        }
    }

    /**
     * Send the confirmation that we received and showed the notification on the device
     */
    public static void putNotificationStatus(Context cxt, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Interaction> responseHandler) {
        if (cxt != null) {

            String url = addSession(cxt, addOptions(cxt, BASE_URL + "interaction/pushsub/value?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {

                // The body is empty and the options in the query carry the data; the reply is
                // parsed to Interaction with plain Gson.
                createPUTRequest(cxt, url, new androidx.collection.ArrayMap<String, String>(), Interaction.class, responseHandler);
            }

        }
    }

    public static void purge(Context context, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (context != null) {

            // No caller options, only the base options and the token.
            androidx.collection.ArrayMap<String, String> options = new androidx.collection.ArrayMap<>();

            // App id "7" gives "…app/settings/purge/7?" followed by the base options and the
            // token.
            String requestUrl = addSession(context, addOptions(context, BASE_PURGE_URL + "purge/" + App.readAppID(context) + "?", options));

            // The empty cache key keeps loadFromDisk from running, and String results are not
            // cached, so purge has no stored fallback.
            createGETRequest(context, requestUrl, String.class, responseHandler, "");

        }
    }

    /**
     * Create get settings request, falling back to the cached settings on failure
     */
    public static void getSettings(Context context, SharedPreferences preferences, boolean useSession, final com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<AppSettings> responseHandler, Class<AppSettings> classToUse) {

        // A null context does nothing, and the handler is not called.
        if (context != null) {

            // Only the base options are added; this call takes no caller options.
            String url = addBaseOptions(context, BASE_URL_PULL + "app/" + App.readAppID(context) + "?");

            // The token is added only when useSession is true, so this request can also be made
            // without one.
            if (useSession) {
                url = addSession(context, url);
            }

            Logger.d(TAG, url);

            // Cache key per app id, for example "app_data_7"; both listeners use it.
            final String key = "app_data_" + App.readAppID(context);

            StringRequest getSettingsRequest = new StringRequest(Request.Method.GET, toServer(url), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Without a handler the response is dropped and the virtual user key is not
                    // stored.
                    if (responseHandler != null) {
                        try {

                            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                            // An empty body parses to null, so the getter below throws and the
                            // catch serves the cached copy.
                            AppSettings settings = gson.fromJson(response, classToUse);

                            String virtualUserKey = settings.getVirtual_user_key();

                            // Only a real key is kept: null, "" and "0" are skipped, which leaves
                            // any earlier key in place. addBaseOptions sends the stored key on
                            // later calls.
                            if (virtualUserKey != null && !virtualUserKey.equals("") && !virtualUserKey.equals("0")) {

                                context.getSharedPreferences(context.getPackageName(), 0).edit().putString("virtual_user_key", virtualUserKey).apply();
                            }

                            responseHandler.onSuccess(settings);

                            if (preferences != null) {
                                // Cached after the handler runs, with the same adapter-factory
                                // Gson that reads it back.
                                preferences.edit().putString(key, gson.toJson(settings)).apply();
                            }

                        } catch (Exception ex) {

                            // Any exception, including one thrown by onSuccess, falls back to the
                            // cached settings or to an empty VolleyError, so a handler that throws
                            // may get a second result from here.
                            if (preferences != null && preferences.contains(key)) {
                                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                                AppSettings settings = gson.fromJson(preferences.getString(key, ""), classToUse);

                                responseHandler.onSuccess(settings);
                            } else {
                                responseHandler.onError(new VolleyError());
                            }

                            ex.printStackTrace();
                        }
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // Errors with no handler are dropped.
                    if (error != null && responseHandler != null) {


                        try {
                            // The body check runs only when cached settings exist; without them
                            // the raw error is passed on unchecked.
                            if (preferences != null && preferences.contains(key)) {


                        /* Look for access token invalid error responses in the body of the volley error
                            and report them as a session error instead of loading the cached settings
                              */

                                try {
                                    // The body is decoded as UTF-8, and an error with no network
                                    // response gives "".
                                    String body = error.networkResponse != null ? new String(error.networkResponse.data, "UTF-8") : "";

                                    Logger.e(body);

                                    // A body such as {"error":"access token invalid"} yields
                                    // "Session error", and no cached settings are served.
                                    if (!body.isEmpty() && body.contains("access token invalid")) {
                                        responseHandler.onError(new VolleyError("Session error"));
                                        return;
                                    }
                                } catch (UnsupportedEncodingException e) {

                                }

                                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                                // Otherwise the cached settings stand in for the failed response.
                                AppSettings settings = gson.fromJson(preferences.getString(key, ""), classToUse);


                                responseHandler.onSuccess(settings);
                            } else {
                                responseHandler.onError(error);

                            }

                        } catch (Exception e) {
                            // A failure while reading the cache, such as unparsable JSON, reports
                            // the original error.
                            e.printStackTrace();
                            responseHandler.onError(error);
                        }
                    }
                }
            });

            ApiCallbacks.getInstance(context).addToRequestQueue(getSettingsRequest);

        }
    }

    /**
     * Get the messages of one channel
     */
    public static void getMessages(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<ArrayList<ChatMessage>> responseHandler) {
        if (context != null) {
            // Which channel and which page of messages come only from the caller's options in the
            // query.
            String url = addSession(context, addOptions(context, BASE_URL + "messages?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {

                Logger.i(TAG, url);

                // Not cached. Parse failures are only printed.
                StringRequest getChatRequest = new StringRequest(Request.Method.GET, toServer(url), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();

                            // The TypeToken keeps the element type ChatMessage for each list
                            // entry; plain Gson is used, without the adapter factory.
                            ArrayList<ChatMessage> chatMessages = gson.fromJson(response, new com.google.gson.reflect.TypeToken<ArrayList<ChatMessage>>() {
                            }.getType());

                            if (responseHandler != null) {
                                responseHandler.onSuccess(chatMessages);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (responseHandler != null && volleyError != null) {
                            responseHandler.onError(volleyError);
                        }
                    }
                });

                ApiCallbacks.getInstance(context).addToRequestQueue(getChatRequest);
            }
        }

    }

    /**
     * Get a message with its replies
     */
    public static void getMessage(Context context, String id, final androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<MessageReplies> responseHandler) {
        if (context != null) {

            String url = addSession(context, addOptions(context, BASE_URL + "message/" + id + "?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {
                Logger.i(TAG, url);

                StringRequest getChatRequest = new StringRequest(Request.Method.GET, toServer(url), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Parsed with the adapter factory into one MessageReplies object.
                            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                            MessageReplies messageReplies = gson.fromJson(response, new com.google.gson.reflect.TypeToken<MessageReplies>() {
                            }.getType());

                            if (responseHandler != null) {
                                responseHandler.onSuccess(messageReplies);
                            }

                        } catch (JsonSyntaxException ex) {
                            // Only JsonSyntaxException is caught here, and the handler is not told
                            // about it.
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (responseHandler != null && volleyError != null) {
                            responseHandler.onError(volleyError);
                        }
                    }
                });

                ApiCallbacks.getInstance(context).addToRequestQueue(getChatRequest);
            }


        }

    }

    public static void closeMessage(Context context, String id, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {
        if (context != null) {

            // The message id goes in the path, and the PUT is sent with an empty body.
            String requestUrl = addSession(context, addOptions(context, BASE_URL + "message/status/" + id + "?", options));

            if (requestUrl == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {
                createPUTRequest(context, requestUrl, new androidx.collection.ArrayMap<String, String>(), String.class, responseHandler);
            }
        }
    }

    public static void hideMessage(Context context, String id, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {
        if (context != null) {

            // The message id goes in the "…/message/flag/<id>/spam" path; the URL is logged before
            // the request.
            String requestUrl = addSession(context, addOptions(context, BASE_URL + "/message/flag/" + id + "/spam?", options));

            Logger.d(requestUrl);

            if (requestUrl == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {
                createPUTRequest(context, requestUrl, new androidx.collection.ArrayMap<String, String>(), String.class, responseHandler);
            }
        }
    }

    /**
     * Delete a message
     */
    public static void deleteMessage(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (context != null) {

            // Which message is deleted comes only from the options in the query, since the DELETE
            // has no body.
            String url = addSession(context, addOptions(context, BASE_URL + "message?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {

                createDELETERequest(context, url, new androidx.collection.ArrayMap<String, String>(), String.class, responseHandler);
            }

        }
    }

    public static void deleteSubscription(Context cxt, String subscriber_id, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (cxt != null) {

            // The caller's options are not added to the query as a whole; only "object" and
            // "object_id" are taken from them below.
            String url = addSession(cxt, addOptions(cxt, BASE_URL + "subscription?", new androidx.collection.ArrayMap<String, String>()));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {

                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

                // options must be non-null and hold both keys; a missing one becomes a null value,
                // which addParamsToUrl cannot encode.
                params.put("object", options.get("object"));
                params.put("object_id", options.get("object_id"));

                // The pair goes both into the query, encoded and with the last "&" removed, and
                // into getParams.
                createDELETERequest(cxt, addParamsToUrl(url, params), params, String.class, responseHandler);
            }

        }
    }

    public static void deletePoints(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (context != null) {

            // The token comes from the session singleton.
            String url = addSession(addOptions(context, BASE_URL + "points/app?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {
                // This overload passes null options, so no body is built.
                createDELETERequest(context, url, String.class, responseHandler);
            }

        }
    }

    public static void postPolling(Context context, String url, final com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Container> responseHandler) {

        if (context != null) {

            // url is a path relative to BASE_URL and must already contain "?", because "&" is
            // appended. "poll/3?since=10" becomes "…poll/3?since=10&version=…".
            String requestUrl = addSession(context, addBaseOptions(context, BASE_URL + url + "&"));

            if (requestUrl == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {
                // No cache key, so a failed poll gets no stored fallback.
                createGETRequest(context, requestUrl, Container.class, responseHandler, null);
            }
        }
    }

    public static void redeemVoucher(Context context, String voucherKey, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (context != null) {

            String url = addSession(context, addOptions(context, BASE_URL + "voucher/redeem?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

                // app_id here is the id from App.readAppID, not the resources id.
                params.put("app_id", App.readAppID(context));
                params.put("key", voucherKey);

                createPOSTRequest(context, url, params, String.class, responseHandler);
            }

        }
    }

    public static String getShareAppLink(Context context) {
        // App id "7" gives SHARE_URL + "7", passed through toServer like the request URLs.
        return toServer(SHARE_URL + App.readAppID(context));
    }

    public static void getSubscriptions(Context context, String appId, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Subscriptions> responseHandler) {

        if (context != null) {

            // appId fills the path, and the token comes from the session singleton.
            String url = addSession(addOptions(context, BASE_URL + "/subscriptions/" + appId + "/?", options));

            Logger.i(TAG, url);

            final SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);

            // The cache key uses App.readAppID(context), not the appId argument.
            final String key = "api_data_subscriptions_list" + App.readAppID(context);

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {

                StringRequest request = new StringRequest(Request.Method.GET, toServer(url), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Plain Gson is used both to parse the response and to write and read
                            // the cache.
                            Gson gson = new Gson();

                            Subscriptions subscriptions = gson.fromJson(response, new com.google.gson.reflect.TypeToken<Subscriptions>() {
                            }.getType());

                            if (responseHandler != null) {

                                responseHandler.onSuccess(subscriptions);

                                // Cached only when a handler exists.
                                preferences.edit().putString(key, new Gson().toJson(subscriptions)).apply();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        try {

                            // With a handler, a stored list is returned instead of the error;
                            // without one, only a NoConnectionError does anything, showing a
                            // toast.
                            if (volleyError != null && responseHandler != null && preferences != null && !key.isEmpty()) {

                                if (preferences.contains(key)) {

                                    Subscriptions subscriptions = new Gson().fromJson(preferences.getString(key, ""), new com.google.gson.reflect.TypeToken<Subscriptions>() {
                                    }.getType());

                                    responseHandler.onSuccess(subscriptions);

                                } else {
                                    responseHandler.onError(volleyError);
                                }

                            } else if (volleyError instanceof NoConnectionError) {
                                ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                ApiCallbacks.getInstance(context).addToRequestQueue(request);
            }
        }
    }

    public static void getPushKeysStatuses(Context cxt, androidx.collection.ArrayMap<String, String> options, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (cxt != null) {

            String url = addSession(cxt, addOptions(cxt, BASE_URL + "pushkeys/statuses?", options));

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Session error"));
                }
            } else {
                // The statuses come back as the raw response string, with no cache.
                createGETRequest(cxt, url, String.class, responseHandler, null);
            }
        } else {
            if (responseHandler != null) {
                responseHandler.onError(new VolleyError("Error"));
            }
        }

    }

    /**
     * Logs the error and its UTF-8 body; errors without a network response are not logged.
     */
    public static void showErrorMessage(VolleyError error) {

        if (error != null && error.networkResponse != null) {

            Logger.e(TAG, error);

            try {
                String body = new String(error.networkResponse.data, "UTF-8");

                Logger.e(TAG, body);

            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    public static void subscribe(Context cxt, String appId, String channelKey, androidx.collection.ArrayMap<String, String> opts, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String> responseHandler) {

        if (cxt != null) {

            // The invitation endpoint; caller options, base options and token make up the query.
            String url = addSession(cxt, addOptions(cxt, BASE_URL + "invitation/redeem?", opts));

            Logger.i(TAG, url);

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();

                // appId is sent as "app_id" and channelKey as "key".
                params.put("app_id", appId);
                params.put("key", channelKey);

                createPOSTRequest(cxt, url, params, String.class, responseHandler);
            }

        }

    }

    public static void getInvitations(Context context, final String key, androidx.collection.ArrayMap<String, String> opts, com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Invitations> responseHandler) {

        if (context != null) {

            // The path uses the resources app id, the same value addBaseOptions sends as app_id.
            String url = addSession(context, addOptions(context, BASE_URL + "invitations/" + context.getString(R.string.app_id) + "?", opts));

            Logger.i(TAG, url);

            // Default preferences hold the cached invitations under the caller-supplied key.
            final SharedPreferences preferences = Utils.getDefaultSharedPreferences(context);

            if (url == null) {
                if (responseHandler != null) {
                    responseHandler.onError(new VolleyError("Invalid URL"));
                }
            } else {

                StringRequest request = new StringRequest(Request.Method.GET, toServer(url), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();

                            Invitations invitations = gson.fromJson(response, new com.google.gson.reflect.TypeToken<Invitations>() {
                            }.getType());

                            if (responseHandler != null) {
                                responseHandler.onSuccess(invitations);
                                // Cached under the caller's key, with plain Gson, only when a
                                // handler exists.
                                preferences.edit().putString(key, new Gson().toJson(invitations)).apply();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        try {

                            // An empty key turns the fallback off; then only a NoConnectionError
                            // does anything, showing a toast.
                            if (volleyError != null && responseHandler != null && preferences != null && !key.isEmpty()) {

                                if (preferences.contains(key)) {

                                    // Read back with the adapter factory, although it was written
                                    // above with plain Gson.
                                    Invitations invitations = new GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create().fromJson(preferences.getString(key, ""), new com.google.gson.reflect.TypeToken<Invitations>() {
                                    }.getType());

                                    responseHandler.onSuccess(invitations);

                                } else {
                                    responseHandler.onError(volleyError);
                                }

                            } else if (volleyError instanceof NoConnectionError) {
                                ToastUtils.showToast(context, context.getString(R.string.no_connection), Toast.LENGTH_LONG);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                ApiCallbacks.getInstance(context).addToRequestQueue(request);
            }
        }
    }

}

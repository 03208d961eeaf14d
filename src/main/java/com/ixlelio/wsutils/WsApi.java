/*
 * Builds query-string URLs for a set of HTTP endpoints and queues Volley requests for them on the
 * shared ApiCallbacks queue. Public methods usually run addOptions and then addSession, so caller
 * options, shared device, app and location fields, and the access token all end up in the query.
 * They then hand the URL to createGETRequest, to the POST/PUT/DELETE wrappers over
 * createGENERICRequest, or to a request they build themselves. toServer rewrites each URL just
 * before it is queued. Responses reach the caller's callback either as the raw string or parsed by
 * Gson, and several GET paths store the parsed result in SharedPreferences and replay it when the
 * request fails.
 */
package com.ixlelio.wsutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.BoardsList;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Order;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.PostsList;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.objects.Weather;
import com.ixlelio.wsutils.objects.factory.WSObjectAdapterFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * <b>
 * API wrapper class
 * </b>
 */
public class WsApi<T> {
    /**
     * Log tag passed to the tagged Logger calls in this class.
     */
    private static final String TAG = "com.ixlelio.wsutils.WsApi";
    /**
     * Base for most endpoints. Callers append a path and either '?' or '?key=value&', so later
     * helpers can keep concatenating 'key=value&' pairs.
     */
    private static final String BASE_URL = "https://legacy.api.example/";
    /**
     * Host used only by click, which adds count and referer to the query before any options.
     */
    private static final String BASE_URL_CLICK = "https://click.service.example/";
    /**
     * Host for the pull-style reads (content, channel, weather, timeline, polling, flag
     * reporting).
     */
    private static final String BASE_URL_PULL = "https://pull.api.example/";
    private static final String SHARE_URL = "https://share.service.example/";

    /**
     * Account host; getEditProfileUrl only builds a link from it and sends no request.
     */
    private static final String ACCOUNT_URL = "https://account.service.example/";

    /**
     * The URL on the server that LocalSettings names, when one is set; else the URL as it is.
     */
    private static String toServer(String url) {
        // The four base URLs are passed as pairs with their path segments, in the order main,
        // pull, click, account. Every request URL built below goes through here right before
        // queuing, and log lines written earlier show the URL before rewriting.
        return com.ixlelio.gntutils.LocalSettings.getInstance().toServer(url, BASE_URL, "legacy/", BASE_URL_PULL, "pull/",
                BASE_URL_CLICK, "click/", ACCOUNT_URL, "account/");
    }

    /**
     * Appends the token only when both the SessionManager instance and its token are non-null, and
     * puts it in as is. Because each builder leaves the URL ending in '?' or '&', "x?id=5&"
     * becomes "x?id=5&access_token=abc&". With no session the input comes back unchanged.
     */
    private static String addSession(String url) {
        if (com.ixlelio.wsutils.k.SessionManager.getInstance() != null && com.ixlelio.wsutils.k.SessionManager.getInstance().getAccessToken() != null) {
            return url + "access_token" + "=" + com.ixlelio.wsutils.k.SessionManager.getInstance().getAccessToken() + "&";
        }
        return url;
    }

    /**
     * Appends each caller option as key=value& in the map's iteration order, encoding only the
     * value with Uri.encode. For example, {id: "a b"} on "x?" gives "x?id=a%20b&". The shared base
     * fields are then added after the options, so every caller of this method gets them too.
     */
    private static String addOptions(Context context, String url, androidx.collection.ArrayMap<String, String> params) {
        for (Map.Entry<String, String> field : params.entrySet()) {
            url += field.getKey() + "=" + android.net.Uri.encode(field.getValue()) + "&";
        }
        return addBaseOptions(context, url);
    }

    /**
     * Reads the same private, package-named preferences that getSettings writes, so a key stored
     * from a settings response is sent with every later request built here.
     */
    private static String addBaseOptions(Context context, String url) {
        String virtualUserKey = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("virtual_user_key", "");

        // An absent key reads back as the default and adds no pair; a stored key is appended
        // without encoding.
        if (!virtualUserKey.equals("")) {
            url += "virtual_user_key" + "=" + virtualUserKey + "&";
        }

        // If a lookup throws, appending stops at that field and the URL built so far is still
        // returned. For example, a failure on the version lookup means none of the later fields
        // are added.
        try {
            // Tells the server the version name, the numeric SDK level and a fixed platform code.
            url += "version" + "=" + com.ixlelio.gntutils.Utils.getVersionName(context) + "&";
            url += "os_version" + "=" + Build.VERSION.SDK_INT + "&";
            url += "os_name" + "=" + "AND" + "&";
            // app_id comes from a string resource while subapp_id comes from App.readAppID, so the
            // two can differ.
            url += "app_id" + "=" + context.getString(R.string.app_id) + "&";
            url += "subapp_id" + "=" + App.readAppID(context) + "&";
            // locale sends the full default locale (such as en_US), and language sends only the
            // language code of the resource configuration.
            url += "locale" + "=" + Locale.getDefault().toString() + "&";
            url += "language" + "=" + context.getResources().getConfiguration().locale.getLanguage() + "&";
            // Coordinates are read from LocationTracker's static fields at build time, so the URL
            // carries whatever those fields held at that moment.
            url += com.ixlelio.gntutils.Constants.KEY_LAT + "=" + com.ixlelio.gntutils.location.LocationTracker.LAT + "&";
            url += com.ixlelio.gntutils.Constants.KEY_LONG + "=" + com.ixlelio.gntutils.location.LocationTracker.LONG + "&";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Unlike addOptions, this encodes both key and value with URLEncoder (form encoding, so a
     * space becomes '+'), then trims the last character. For example, "x?a=1&" plus {id: 7} gives
     * "x?a=1&id=7&" and returns "x?a=1&id=7". With an empty map, only the incoming trailing
     * character is removed.
     */
    private static String addParamsToUrl(String url, androidx.collection.ArrayMap<String, String> params) {
        try {
            for (String key : params.keySet()) {
                url += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(params.get(key), "UTF-8") + "&";
            }
            // Removes the '&' left by the final pair, so the result no longer ends with a
            // separator.
            return url.substring(0, url.length() - 1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when encoding throws; the URL is returned as far as it was built, without
        // trimming.
        return url;
    }

    /**
     * Sends a POST to the click host with an empty form body and delivers the response body
     * unparsed. Nothing is sent when context is null, and then the callback never runs.
     */
    public static void click(Context context, String path, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<String> callback) {
        if (context != null) {
            com.ixlelio.gntutils.DefaultSettings settingsManager = com.ixlelio.gntutils.DefaultSettings.getInstance();
            // The referer is empty when DefaultSettings has no instance. count=1 and referer come
            // before the caller options in the query.
            String url = BASE_URL_CLICK + path + "?count=1&referer=" + (settingsManager != null ? settingsManager.getSettings().getReferer() : "") + "&";
            url = addSession(addOptions(context, url, options));
            com.ixlelio.gntutils.Logger.i(TAG, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Session error"));
                }
            } else {
                createPOSTRequest(context, url, new androidx.collection.ArrayMap<String, String>(), String.class, callback);
            }
        }
    }

    /**
     * POST, PUT and DELETE share one builder and differ only in the Volley method constant.
     */
    private static <T> void createPOSTRequest(Context context, String url, final androidx.collection.ArrayMap<String, String> params, final Class<T> clazz, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<T> callback) {
        createGENERICRequest(context, Request.Method.POST, url, params, clazz, callback);
    }

    private static <T> void createPUTRequest(Context context, String url, final androidx.collection.ArrayMap<String, String> params, final Class<T> clazz, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<T> callback) {
        createGENERICRequest(context, Request.Method.PUT, url, params, clazz, callback);
    }

    private static <T> void createDELETERequest(Context context, String url, final androidx.collection.ArrayMap<String, String> params, final Class<T> clazz, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<T> callback) {
        createGENERICRequest(context, Request.Method.DELETE, url, params, clazz, callback);
    }

    /**
     * Sends the params map as the request's form parameters and reports to the callback: the raw
     * body for String-like targets, a Gson-parsed object otherwise. Nothing is cached, unlike
     * createGETRequest.
     */
    private static <T> void createGENERICRequest(Context context, int method, String url, final androidx.collection.ArrayMap<String, String> params, final Class<T> clazz, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<T> callback) {
        com.ixlelio.gntutils.Logger.d(TAG, url);
        // toServer is applied here, so the URL logged on the line above is the one before
        // rewriting.
        StringRequest request = new StringRequest(method,
                toServer(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        com.ixlelio.gntutils.Logger.d(TAG, response);
                        if (callback != null) {
                            try {
                                // isInstance on an empty string is true when clazz is String or
                                // one of its supertypes (Object, CharSequence), so those targets
                                // receive the body untouched.
                                if (clazz.isInstance(new String())) {
                                    callback.onSuccess((T) response);
                                    return;
                                }
                                // A plain Gson instance, without the WSObjectAdapterFactory that
                                // GET parsing registers, so type-adapted fields may deserialize
                                // differently on this path.
                                Gson gson = new Gson();
                                T result = gson.fromJson(response, clazz);
                                callback.onSuccess(result);
                            } catch (Exception e) {
                                callback.onError(e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both branches report the error and only the first also logs it; a null error or
                // null callback reports nothing.
                if (callback != null && error != null && error.getMessage() != null) {
                    callback.onError(error);
                    com.ixlelio.gntutils.Logger.d(TAG, error.toString());
                } else if (callback != null && error != null) {
                    callback.onError(error);
                }
            }
        }) {
            // Volley reads this override to build the form-encoded body, so the same map instance
            // supplied by the caller is sent.
            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };

        // Queues on the singleton queue from ApiCallbacks; the method returns at once and the
        // callback fires later.
        com.ixlelio.gntutils.h.ApiCallbacks.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Issues a GET, parses the body into clazz and, when preferencesKey is non-null, stores the
     * parsed result as JSON under that key. On failure it falls back, in order, to that stored
     * value, to following a 301/302/303 Location, to a value stored under the URL itself, and
     * finally to onError.
     */
    private static <T> void createGETRequest(Context context, String url, final Class<T> clazz, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<T> callback, final String preferencesKey) {
        // The default shared preferences are captured here for both listeners; the cache write and
        // both cache reads use this same store.
        final SharedPreferences sharedPreferences = com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(context);
        com.ixlelio.gntutils.Logger.d(TAG, url);
        StringRequest request = new StringRequest(Request.Method.GET,
                toServer(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            try {
                                // String-like targets skip both parsing and caching, so resolveURL
                                // and flag reporting never leave a cache entry.
                                if (clazz.isInstance(new String())) {
                                    callback.onSuccess((T) response);
                                    return;
                                }
                                // Parsing on the success path registers WSObjectAdapterFactory;
                                // the cache is later read back with plain Gson.
                                com.google.gson.Gson gson = new com.google.gson.GsonBuilder().registerTypeAdapterFactory(new WSObjectAdapterFactory()).create();
                                T result = gson.fromJson(response, clazz);
                                // The caller gets the result before the cache write. If onSuccess
                                // throws, the write is skipped and the catch below also calls
                                // onError.
                                callback.onSuccess(result);
                                if (sharedPreferences != null && preferencesKey != null) {
                                    // Stores the parsed object re-serialized by plain Gson, not
                                    // the raw response body, so the cache holds the Gson form of
                                    // the object.
                                    gson = new com.google.gson.Gson();
                                    sharedPreferences.edit().putString(preferencesKey, gson.toJson(result)).apply();
                                }
                            } catch (Exception e) {
                                callback.onError(e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // Runs on any Volley failure; the try around the whole body makes any exception in the
            // fallbacks end in onError with the original Volley error.
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Deliver the cached data if there is any; else follow redirects or fall back to the URL-keyed cache
                    if (sharedPreferences != null && sharedPreferences.contains(preferencesKey)) {
                        // The cached JSON is parsed with plain Gson into the same clazz, and the
                        // caller receives it through onSuccess as if the request had succeeded.
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        T result = gson.fromJson(sharedPreferences.getString(preferencesKey, ""), clazz);
                        callback.onSuccess(result);
                        return;
                    }

                    // A failure without an HTTP response, such as a timeout or no connection,
                    // leaves networkResponse null. The resulting exception lands in the outer
                    // catch, which reports the original error.
                    int statusCode = error.networkResponse.statusCode;
                    if (HttpURLConnection.HTTP_MOVED_PERM == statusCode ||
                            statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                            statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        // The Location header value becomes the next URL as it is and goes through
                        // toServer again inside the nested call.
                        String location = error.networkResponse.headers.get("Location");
                        // The redirected request passes a null key, so its result is not stored;
                        // it can still read and replay a value stored under its own URL.
                        createGETRequest(context, location, clazz, callback, null);
                    } else {
                        // This second lookup keys the store by the request URL before toServer
                        // rewriting, with the query and token included; createGETRequest itself
                        // never writes entries under that key.
                        if (sharedPreferences != null && sharedPreferences.contains(url)) {
                            try {
                                com.google.gson.Gson gson = new com.google.gson.Gson();
                                T result = gson.fromJson(sharedPreferences.getString(url, ""), clazz);
                                // A stored value that parses to null produces neither onSuccess
                                // nor onError.
                                if (result != null) {
                                    if (callback != null) {
                                        callback.onSuccess(result);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.onError(error);
                                }
                            }
                        } else {
                            try {
                                if (callback != null) {
                                    callback.onError(error);
                                }
                            } catch (NullPointerException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e1) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            }
        });
        com.ixlelio.gntutils.h.ApiCallbacks.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Builds its own GET because the target is a generic ArrayList<App>, which a Class argument to
     * createGETRequest cannot express. Lists are cached under a key that includes the app ID.
     */
    public static void getApps(Context context, final androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<ArrayList<App>> callback) {
        if (context != null) {
            String url = BASE_URL + "/apps?";

            // Options go in first and the token last, giving "…/apps?k=v&…&access_token=t&".
            url = addSession(addOptions(context, url, options));
            com.ixlelio.gntutils.Logger.d(TAG, url);
            // One cache entry per sub-app ID, so different sub-apps on the same device do not
            // share lists.
            final String preferencesKey = "key_app_list__data_" + App.readAppID(context);
            final SharedPreferences prefs = com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(context);
            StringRequest request = new StringRequest(Request.Method.GET,
                    toServer(url),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The anonymous TypeToken subclass keeps the element type, so Gson
                            // builds App objects instead of generic maps.
                            Type type = new com.google.gson.reflect.TypeToken<ArrayList<App>>() {
                            }.getType();
                            Gson gson = new Gson();
                            ArrayList<App> apps;
                            try {
                                apps = gson.fromJson(response, type);
                            } catch (com.google.gson.JsonParseException e) {
                                if (callback != null) {
                                    callback.onError(e);
                                }
                                // A malformed body is reported and nothing is written to the
                                // cache.
                                return;
                            }
                            if (callback != null) {
                                callback.onSuccess(apps);
                                // The list is cached only when a callback exists, and only after
                                // it has been delivered.
                                prefs.edit().putString(preferencesKey, new Gson().toJson(apps)).apply();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure with a cached list counts as success with that list; without one
                    // the Volley error is passed on. A null error reports nothing.
                    if (callback != null && error != null) {
                        if (prefs.contains(preferencesKey)) {
                            Type type = new com.google.gson.reflect.TypeToken<ArrayList<App>>() {
                            }.getType();
                            ArrayList<App> apps = new com.google.gson.Gson().fromJson(prefs.getString(preferencesKey, ""), type);
                            callback.onSuccess(apps);
                        } else {
                            callback.onError(error);
                        }
                    }
                }
            });

            com.ixlelio.gntutils.h.ApiCallbacks.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * The post ID goes both in the query (vote?id=…) and as the id form field of the POST; the
     * result is parsed into Interaction.
     */
    public static void vote(final Context context, String postId, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Interaction> callback) {
        if (context != null) {
            String url = BASE_URL + "/contentgroupitem/vote?id=" + postId + "&";
            url = addSession(addOptions(context, url, new androidx.collection.ArrayMap<String, String>()));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Invalid URL"));
                }
            } else {
                com.ixlelio.gntutils.Logger.d(TAG, url);
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("id", postId);

                createPOSTRequest(context, url, params, Interaction.class, callback);
            }
        }
    }

    /**
     * Down-vote a message: the message ID is sent only as the id form field, and caller options go
     * in the query.
     */
    public static void voteDown(Context context, androidx.collection.ArrayMap<String, String> options, String messageId, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Interaction> callback) {
        if (context != null) {
            String url = BASE_URL + "/message/downvote?";
            url = addSession(addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Invalid URL"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("id", messageId);
                createPOSTRequest(context, url, params, Interaction.class, callback);
            }
        }
    }

    /**
     * Same as voteDown except for the upvote path.
     */
    public static void voteUp(Context context, androidx.collection.ArrayMap<String, String> options, String messageId, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Interaction> callback) {
        if (context != null) {
            String url = BASE_URL + "/message/upvote?";
            url = addSession(addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Invalid URL"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("id", messageId);
                createPOSTRequest(context, url, params, Interaction.class, callback);
            }
        }
    }

    /**
     * Plain GET with no cache key, so a failure can fall back only to a redirect or a value stored
     * under the URL.
     */
    public static void getPost(Context context, final androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Post> callback) {
        if (context != null) {
            String url = BASE_URL + "/post?";
            url = addSession(addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("URL invalid"));
                }
            } else {
                createGETRequest(context, url, Post.class, callback, null);
            }
        }
    }

    /**
     * The path is appended to the pull host as given; no options, base fields or token are added,
     * and nothing is cached.
     */
    public static void postPolling(Context context, String path, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<PostsList> callback) {
        if (context != null) {
            createGETRequest(context, BASE_URL_PULL + path, PostsList.class, callback, null);
        }
    }

    /**
     * Uploads one file as the multipart part named "file" and parses the response into a User. The
     * options are sent in the query and also given to MultipartRequest.
     */
    public static void setProfilePhoto(Context context, final File file, final androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<User> callback, com.ixlelio.gntutils.h.MultipartRequest.ProgressListener onUploadProgressListener) {
        if (context != null) {
            String url = BASE_URL + "/me/photo?";
            url = addSession(addOptions(context, url, options));

            androidx.collection.ArrayMap<String, File> filesToUpload = new androidx.collection.ArrayMap<>();
            filesToUpload.put("file", file);
            // This constructor takes the listeners first and the URL last, which differs from the
            // argument order used by the video and image uploads.
            com.ixlelio.gntutils.h.MultipartRequest request = new com.ixlelio.gntutils.h.MultipartRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null && error != null) {
                        callback.onError(error);
                    }
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (callback != null) {
                        Gson gson = new Gson();
                        User user;
                        try {
                            user = gson.fromJson(response, User.class);
                        } catch (com.google.gson.JsonParseException e) {
                            callback.onError(e);
                            return;
                        }
                        callback.onSuccess(user);
                    }
                }
            }, filesToUpload, options, onUploadProgressListener, toServer(url));
            com.ixlelio.gntutils.h.ApiCallbacks.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * Creates a post on a container: container_id, description and the given app ID go in the form
     * body, and the raw response body is returned.
     */
    public static void sendQuestion(Context context, String contentId, String question, String appId, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<String> callback) {
        if (context != null) {
            String url = BASE_URL + "/post?";
            url = addSession(addOptions(context, url, new androidx.collection.ArrayMap<String, String>()));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Invalid URL"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("container_id", contentId);
                params.put("description", question);
                params.put("app_id", appId);
                createPOSTRequest(context, url, params, String.class, callback);
            }
        }
    }

    /**
     * Registers a push token, using the app_id resource as the form app_id; updateFCM does the
     * same with a caller-supplied sub-app ID.
     */
    public static void sendRegistrationToServer(Context context, String token, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<String> callback) {
        if (context != null) {
            String url = BASE_URL + "/pushkey?";
            url = addSession(addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Throwable("Invalid URL"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("app_id", context.getString(R.string.app_id));
                params.put("push_device", "AND");
                params.put("push_key", token);

                createPOSTRequest(context, url, params, String.class, callback);
            }
        }
    }

    /**
     * Reads content from the pull host and caches it per sub-app, with an optional suffix. For
     * example, app ID "42" and suffix "home" give the key "api_data_content42home", and a null
     * suffix gives "api_data_content42".
     */
    public static void pullContent(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content> callback, String preferencesKeyID) {
        if (context != null) {
            String url = BASE_URL_PULL + "/content?";
            // Uses the context-based addSession, which reads the token through
            // SessionManager.getAccessToken(context) rather than through the singleton instance.
            url = addSession(context, addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Throwable("Invalid URL"));
                }
            } else {
                String preferencesKey = preferencesKeyID != null ? "api_data_content" + App.readAppID(context) + preferencesKeyID : "api_data_content" + App.readAppID(context);
                pullContent(context, url, options, callback, preferencesKey);
            }
        }
    }

    /**
     * Private overload chosen by the String URL parameter; it forwards to createGETRequest with
     * Content as the target type and the given key.
     */
    private static void pullContent(Context context, String url, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content> callback, String preferencesKey) {
        createGETRequest(context, url, Content.class, callback, preferencesKey);
    }

    /**
     * Same pattern as pullContent on the groups path, with keys prefixed
     * "key_content_groups_data_" plus the sub-app ID and an optional suffix.
     */
    public static void pullContentGroups(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content> callback, String preferencesKeyID) {
        if (context != null) {
            String url = BASE_URL_PULL + "/contents/group?";
            url = addSession(addOptions(context, url, options));
            String preferencesKey = preferencesKeyID != null ? "key_content_groups_data_" + App.readAppID(context) + preferencesKeyID : "key_content_groups_data_" + App.readAppID(context);

            getContent(context, url, options, callback, preferencesKey);
        }
    }

    /**
     * Caches per content ID taken from the options. An id of "9" gives the key
     * "api_data_content9", and a missing id leaves just the bare prefix.
     */
    public static void getContent(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content> callback) {
        if (context != null) {
            String url = BASE_URL + "/content?";
            url = addSession(addOptions(context, url, options));
            String contentId = options.get("id") != null ? options.get("id") : "";

            String preferencesKey = contentId != null ? "api_data_content" + contentId : "";
            getContent(context, url, options, callback, preferencesKey);
        }
    }

    /**
     * Public overload that takes a ready URL and key as they are; the options argument is not
     * added to the URL here.
     */
    public static void getContent(Context context, String url, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content> callback, String preferencesKey) {
        createGETRequest(context, url, Content.class, callback, preferencesKey);
    }

    /**
     * Keys the cache by the id option rather than the app ID; string concatenation turns a missing
     * id into the text "null" within the key.
     */
    public static void getContentGroups(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content> callback, String preferencesKeyID) {
        if (context != null) {
            String url = BASE_URL + "/contents/group?";
            url = addSession(addOptions(context, url, options));
            String preferencesKey = preferencesKeyID != null ? "key_content_groups_data_" + options.get("id") + preferencesKeyID : "key_content_groups_data_" + options.get("id");

            getContent(context, url, options, callback, preferencesKey);
        }
    }

    /**
     * One pool cache entry per sub-app ID, whatever the options.
     */
    public static void getContentPool(Context context, final androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content> callback) {
        if (context != null) {
            String url = BASE_URL + "/contents/pool?";
            url = addSession(addOptions(context, url, options));

            if (url != null) {
                getContent(context, url, options, callback, "key_content_pool_data_" + App.readAppID(context));
            } else {
                if (callback != null) {
                    callback.onError(new Throwable("Invalid URL"));
                }
            }
        }
    }

    /**
     * productType becomes a path segment, so "post" targets "/post/like". Liking sends a POST with
     * id in the body. Unliking first passes the URL through addParamsToUrl, so "…&access_token=t&"
     * becomes "…&access_token=t&id=7", and then sends a DELETE.
     */
    public static void like(Context context, boolean like, String productType, String itemId, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Interaction> callback) {
        if (context != null) {
            String url = BASE_URL + "/" + productType + "/like?" + "id" + "=" + itemId + "&";
            url = addSession(addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Session Error"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("id", itemId);

                if (like) {
                    createPOSTRequest(context, url, params, Interaction.class, callback);
                } else {
                    url = addParamsToUrl(url, params);
                    createDELETERequest(context, url, params, Interaction.class, callback);
                }
            }
        }
    }

    /**
     * Builds its URL from the base fields only, with no caller options, then adds the token
     * through the context-based addSession. Both branches keep the id in the query already built
     * and in the params map.
     */
    public static void participate(Context context, boolean participate, String productType, String itemId, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Interaction> callback) {
        if (context != null) {
            String url = addBaseOptions(context, BASE_URL + "/" + productType + "/participate?" + "id" + "=" + itemId + "&");
            url = addSession(context, url);
            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Invalid URL"));
                }

            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("id", itemId);

                if (participate) {
                    createPOSTRequest(context, url, params, Interaction.class, callback);
                } else {
                    createDELETERequest(context, url, params, Interaction.class, callback);
                }
            }
        }
    }

    /**
     * Pull-host timeline read cached per sub-app under "api_data_container" plus the app ID.
     */
    @Deprecated
    public static void getTimeline(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Container> callback) {
        if (context != null) {
            String path = "/timeline/index.php?";

            String url = BASE_URL_PULL + path;
            url = addSession(addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
            } else {
                // Logged through the untagged Logger overload.
                com.ixlelio.gntutils.Logger.d(url);
                String appID = App.readAppID(context);
                String preferencesKey = "api_data_container" + appID;
                createGETRequest(context, url, Container.class, callback, preferencesKey);
            }
        }
    }

    /**
     * Follow or unfollow content by ID with a fixed path; it follows the same POST/DELETE split as
     * like, including addParamsToUrl before the DELETE.
     */
    public static void follow(Context context, boolean follow, String itemId, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Interaction> callback) {
        if (context != null) {
            String url = BASE_URL + "/content/follow?" + "id" + "=" + itemId + "&";
            url = addSession(addOptions(context, url, new androidx.collection.ArrayMap<String, String>()));
            com.ixlelio.gntutils.Logger.i(TAG, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Invalid URL"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("id", itemId);

                if (follow) {
                    createPOSTRequest(context, url, params, Interaction.class, callback);
                } else {
                    url = addParamsToUrl(url, params);
                    createDELETERequest(context, url, params, Interaction.class, callback);
                }
            }
        }
    }

    /**
     * Custom GET for ArrayList<Order>, built the same way as getApps, with the list stored on
     * success and replayed on failure.
     */
    public static void getOrderHistory(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<ArrayList<Order>> callback) {
        if (context != null) {
            String url = BASE_URL + "/orders?&";
            url = addSession(addOptions(context, url, options));
            com.ixlelio.gntutils.Logger.i(TAG, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Session Error"));
                }
            } else {
                final SharedPreferences prefs = com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(context);
                StringRequest request = new StringRequest(Request.Method.GET,
                        toServer(url),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // TypeToken keeps the Order element type so each entry is parsed
                                // into an Order.
                                Type type = new com.google.gson.reflect.TypeToken<ArrayList<Order>>() {
                                }.getType();
                                Gson gson = new Gson();
                                ArrayList<Order> orders;
                                try {
                                    orders = gson.fromJson(response, type);
                                } catch (com.google.gson.JsonParseException e) {
                                    if (callback != null) {
                                        callback.onError(e);
                                    }
                                    return;
                                }
                                if (callback != null) {
                                    callback.onSuccess(orders);
                                    // The list is stored only after a callback exists and has
                                    // received it.
                                    prefs.edit().putString("", new Gson().toJson(orders)).apply();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reads back the same preference entry the success path writes; with no
                        // entry the Volley error is reported.
                        if (callback != null && error != null) {
                            if (prefs.contains("")) {
                                Type type = new com.google.gson.reflect.TypeToken<ArrayList<Order>>() {
                                }.getType();
                                ArrayList<Order> orders = new Gson().fromJson(prefs.getString("", ""), type);
                                callback.onSuccess(orders);
                            } else {
                                callback.onError(error);
                            }
                        }
                    }
                });

                com.ixlelio.gntutils.h.ApiCallbacks.getInstance(context).addToRequestQueue(request);
            }
        }
    }

    /**
     * The boards base URL comes from a string resource and takes a '?' before the options. The
     * context-based addSession adds the token.
     */
    public static void getBoards(Context context, androidx.collection.ArrayMap<String, String> params, final com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<BoardsList> callback) {
        if (context != null) {
            String url = context.getString(R.string.boards_url_me) + "?";
            url = addSession(context, addOptions(context, url, params));

            String preferencesKey = "api_data_boards" + App.readAppID(context);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
            } else {
                // The request is built by WSApi.createGETRequest with a ResultCallback, not by
                // this class's createGETRequest.
                com.ixlelio.wsutils.WSApi.createGETRequest(context, url, BoardsList.class, callback, preferencesKey);
            }

        }
    }

    /**
     * Builds "board?id=<boardId>&" directly after the base, with no separating slash. The cache
     * key holds only the app ID, so every board ID in one app reads and writes the same entry.
     */
    public static void getBoard(Context context, String boardId, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Board> callback) {
        if (context != null) {
            String url = BASE_URL + "board?id=" + boardId + "&";
            url = addSession(addOptions(context, url, options));
            String preferencesKey = "key_board_data_" + App.readAppID(context);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("URL invalid"));
                }
            } else {
                createGETRequest(context, url, Board.class, callback, preferencesKey);
            }
        }
    }

    /**
     * Writes vid_width, vid_height and duration into the caller's options before building the URL,
     * so they appear in the query, go to the multipart request and come back to the callback.
     * options must contain a non-null compressed_video_path, because isEmpty is called on it.
     */
    public static void uploadVideo(Context context, final androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.OptionsCallback<String> callback, com.ixlelio.gntutils.h.MultipartRequest.ProgressListener onUploadProgressListener) {
        if (context != null) {
            int videoWidth = com.ixlelio.gntutils.n.VideoUtils.getVideoWidth(options.get("video_path"));
            int videoHeight = com.ixlelio.gntutils.n.VideoUtils.getVideoHeight(options.get("video_path"));
            int duration = com.ixlelio.gntutils.n.VideoUtils.getDuration(options.get("video_path"));

            options.put("vid_width", String.valueOf(videoWidth));
            options.put("vid_height", String.valueOf(videoHeight));
            options.put("duration", String.valueOf(duration));

            String url = BASE_URL + "post?";
            url = addSession(addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"), options);
                }
            } else {
                // An empty compressed path falls back to the original video_path, so the
                // uncompressed file is uploaded.
                String videoPath = options.get("compressed_video_path").isEmpty() ?
                        options.get("video_path") :
                        options.get("compressed_video_path");

                final File video = new File(videoPath);
                final File thumb = com.ixlelio.gntutils.n.VideoUtils.getThumbnail(context, options.get("thumbnail_path"));
                final androidx.collection.ArrayMap<String, File> filesToUpload = new androidx.collection.ArrayMap<>();
                // The video goes in part "videofile" and the thumbnail from VideoUtils in part
                // "file".
                filesToUpload.put("videofile", video);
                filesToUpload.put("file", thumb);

                com.ixlelio.gntutils.h.MultipartRequest request = new com.ixlelio.gntutils.h.MultipartRequest(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null && error != null) {
                            callback.onError(error, options);
                        }
                    }
                }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            // The thumbnail file is deleted only on success and only when a
                            // callback is set; on error it is kept.
                            com.ixlelio.gntutils.camera.FileUtils.deleteFile(thumb);
                            callback.onSuccess(response, options);
                        }
                    }
                }, options, onUploadProgressListener, toServer(url), filesToUpload);

                com.ixlelio.gntutils.Logger.d(TAG, request.getUrl());
                com.ixlelio.gntutils.h.ApiCallbacks.getInstance(context).addToRequestQueue(request);
            }
        }
    }

    /**
     * Adds the image's pic_width and pic_height to the caller's options before building the URL,
     * then uploads the file at ws_file_path as part "file". The callback receives the raw body and
     * the same options map.
     */
    public static void uploadImage(Context context, final androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.OptionsCallback callback, com.ixlelio.gntutils.h.MultipartRequest.ProgressListener onUploadProgressListener) {
        if (context != null) {
            int imageWidth = com.ixlelio.gntutils.camera.FileUtils.getFileWidth(options.get("ws_file_path"));
            int imageHeight = com.ixlelio.gntutils.camera.FileUtils.getFileHeight(options.get("ws_file_path"));

            options.put("pic_width", String.valueOf(imageWidth));
            options.put("pic_height", String.valueOf(imageHeight));

            String url = BASE_URL + "post?";
            url = addSession(addOptions(context, url, options));

            final File image = new File(options.get("ws_file_path"));
            final androidx.collection.ArrayMap<String, File> filesToUpload = new androidx.collection.ArrayMap<>();
            filesToUpload.put("file", image);

            com.ixlelio.gntutils.h.MultipartRequest request = new com.ixlelio.gntutils.h.MultipartRequest(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null && error != null) {
                        callback.onError(error, options);
                    }
                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (callback != null) {
                        callback.onSuccess(response, options);
                    }
                }
            }, options, onUploadProgressListener, toServer(url), filesToUpload);

            com.ixlelio.gntutils.Logger.d(TAG, request.getUrl());
            com.ixlelio.gntutils.h.ApiCallbacks.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * The same options map is sent in the query by addOptions and as the POST form body.
     */
    public static void postText(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<String> callback) {
        if (context != null) {
            String url = BASE_URL + "post?";
            url = addSession(addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
            } else {
                com.ixlelio.gntutils.Logger.i(TAG, url);
                createPOSTRequest(context, url, options, String.class, callback);
            }
        }
    }

    /**
     * Listener for a single Interaction result or an error; the request methods here report
     * through ApiCallbacks.Callback instead.
     */
    public static interface Callback {
        void onSuccess(Interaction result);

        void onError(Throwable error);
    }

    /**
     * Fetches settings from a caller-supplied URL with only the token added, and no base fields.
     * It stores a usable virtual_user_key for addBaseOptions to attach later. The callback must be
     * non-null, because it is called without a check, including on a null URL.
     */
    public static void getSettings(Context context, String url, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<AppSettings> callback, final Class<AppSettings> tClass) {
        if (context != null) {
            if (url == null) {
                callback.onError(new NullPointerException("Config url must not be null!"));
                return;
            }

            // The '&' separates the caller's existing query from the token pair; a URL without '?'
            // gets no query separator from here.
            url = addSession(url + "&");
            com.ixlelio.gntutils.Logger.d(TAG, url);
            StringRequest request = new StringRequest(Request.Method.GET,
                    toServer(url),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Gson gson = new Gson();
                                AppSettings settings = gson.fromJson(response, tClass);
                                String virtualUserKey = settings.getVirtual_user_key();
                                // Null, empty and "0" keys are not stored, so a previously stored
                                // key stays in effect.
                                if (virtualUserKey != null && !virtualUserKey.equals("") && !virtualUserKey.equals("0")) {
                                    com.ixlelio.gntutils.Logger.i(TAG, virtualUserKey);
                                    context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("virtual_user_key", virtualUserKey).apply();
                                }
                                callback.onSuccess(settings);
                            } catch (Exception e) {
                                // Any parse or store failure is reported as a new, message-less
                                // Exception; the cause is only printed.
                                callback.onError(new Exception());
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.onError(error);
                }
            });
            com.ixlelio.gntutils.h.ApiCallbacks.getInstance(context).addToRequestQueue(request);
        }
    }

    /**
     * Context-based variant: it checks only the token returned by
     * SessionManager.getAccessToken(context), fetching it once for the check and again for the
     * value.
     */
    private static String addSession(Context context, String url) {
        String accessToken = com.ixlelio.wsutils.k.SessionManager.getAccessToken(context);
        if (accessToken != null) {
            url = url + "access_token" + "=" + com.ixlelio.wsutils.k.SessionManager.getAccessToken(context) + "&";
        }
        return url;
    }

    /**
     * Reads a channel by ID from the pull host. The cache key combines the app ID and channel ID,
     * plus "userrelated" for user-related connections; for example, app "42", channel "7" and true
     * give "api_data_channel427userrelated".
     */
    public static void pullChannel(Context context, String channelId, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Channel> callback, boolean isUserRelatedConnection) {
        if (context != null) {
            String url = BASE_URL_PULL + "channel/" + channelId + "?";
            url = addSession(addOptions(context, url, options));
            if (url == null) {
                if (callback != null) {
                    callback.onError(new Throwable("URL invalid"));
                }
            } else {
                com.ixlelio.gntutils.Logger.d(TAG, url);
                String appID = App.readAppID(context);
                String preferencesKey = "api_data_channel" + appID + channelId;
                if (isUserRelatedConnection) {
                    preferencesKey += "userrelated";
                }
                createGETRequest(context, url, Channel.class, callback, preferencesKey);
            }
        }
    }

    /**
     * Registers a push token like sendRegistrationToServer, but the form app_id is the subAppId
     * argument.
     */
    public static void updateFCM(Context context, String token, String subAppId, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<String> callback) {
        if (context != null) {
            String url = BASE_URL + "/pushkey?";
            url = addSession(addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Session Error"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("app_id", subAppId);
                params.put("push_device", "AND");
                params.put("push_key", token);
                createPOSTRequest(context, url, params, String.class, callback);
            }
        }
    }

    /**
     * GET whose body is returned as is; with a String target nothing is parsed or cached.
     */
    public static void resolveURL(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<String> callback) {
        if (context != null) {
            String url = BASE_URL + "/resolve?";
            url = addSession(addOptions(context, url, options));

            createGETRequest(context, url, String.class, callback, null);
        }
    }

    /**
     * Weather is cached per sub-app ID, so a failed refresh returns the last stored weather.
     */
    public static void getWeather(Context context, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<Weather> callback) {
        if (context != null) {
            String url = BASE_URL_PULL + "/weather/?";
            url = addSession(addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new VolleyError("Invalid URL"));
                }
            } else {
                com.ixlelio.gntutils.Logger.i(TAG, url);
                String appID = App.readAppID(context);
                String preferencesKey = "key_weather_data_" + appID;
                createGETRequest(context, url, Weather.class, callback, preferencesKey);
            }
        }
    }

    /**
     * The whole Order is serialized with Gson into one form field named "order"; the raw response
     * body is returned.
     */
    public static void sendOrder(Context context, androidx.collection.ArrayMap<String, String> options, Order order, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<String> callback) {
        if (context != null) {
            String url = BASE_URL + "/order?&";
            url = addSession(addOptions(context, url, options));
            com.ixlelio.gntutils.Logger.i(TAG, url);

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Invalid URL"));
                }
            } else {
                Gson gson = new Gson();
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("order", gson.toJson(order));
                createPOSTRequest(context, url, params, String.class, callback);
            }
        }
    }

    /**
     * Reports an image load failure by GET on the pull host with the post ID and base fields, but
     * without the access token.
     */
    public static void flagImageLoadingError(Context context, String postId, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<String> callback) {
        if (context != null) {
            String url = BASE_URL_PULL + "flags/index.php?post_id=" + postId + "&";
            url = addOptions(context, url, new androidx.collection.ArrayMap<String, String>());

            createGETRequest(context, url, String.class, callback, null);
        }
    }

    /**
     * Flags a post by sending its ID as the post_id form field.
     */
    public static void flag(Context context, String contentId, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<String> callback) {
        if (context != null) {
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            String url = BASE_URL + "/flag?";
            url = addSession(addOptions(context, url, new androidx.collection.ArrayMap<String, String>()));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Invalid URL"));
                }
            } else {
                params.put("post_id", contentId);
                createPOSTRequest(context, url, params, String.class, callback);
            }
        }
    }

    /**
     * Flags a message, sending the sub-app ID, a fixed object_type of "message", the message ID
     * and a fixed reason value.
     */
    public static void flagMessage(Context context, String messageId, String contentGroupId, final com.ixlelio.gntutils.h.ApiCallbacks.Callback<String> callback) {
        if (context != null) {
            String url = BASE_URL + "/flag?";
            url = addSession(addOptions(context, url, new androidx.collection.ArrayMap<String, String>()));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Invalid URL"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("app_id", App.readAppID(context));
                params.put("object_type", "message");
                params.put("object_id", messageId);
                params.put("reason", "Test");
                createPOSTRequest(context, url, params, String.class, callback);
            }
        }
    }

    /**
     * Returns the account link with only the token in the query, after toServer rewriting; no
     * request is made.
     */
    public static String getEditProfileUrl() {
        String url = ACCOUNT_URL + "?";
        url = addSession(url);
        return toServer(url);
    }

    /**
     * Copies each purchase value from the purchase argument's getters into its own form field,
     * converting the numeric time and state with String.valueOf, and POSTs them with caller
     * options in the query.
     */
    public static void postPremiumContent(Context context, com.ixlelio.wsutils.b.g purchase, androidx.collection.ArrayMap<String, String> options, final com.ixlelio.gntutils.h.ApiCallbacks.Callback callback) {
        if (context != null) {
            String url = BASE_URL + "/premium?";
            url = WsApi.addSession(WsApi.addOptions(context, url, options));

            if (url == null) {
                if (callback != null) {
                    callback.onError(new Exception("Invalid URL"));
                }
            } else {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                params.put("developer_payload", purchase.getDeveloperPayload());
                params.put("item_type", purchase.getItemType());
                params.put("order_id", purchase.getOrderId());
                params.put("signature", purchase.getSignature());
                params.put("sku", purchase.getSku());
                params.put("token", purchase.getToken());
                params.put("purchase_time", String.valueOf(purchase.getPurchaseTime()));
                params.put("purchase_state", String.valueOf(purchase.getPurchaseState()));
                createPOSTRequest(context, url, params, String.class, callback);
            }
        }
    }

}

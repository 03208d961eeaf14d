/*
 * Keeps one shared session object that fetches OAuth tokens from the account server and stores
 * them through Token. The token is read back from there on each query rather than held in a field.
 * init or login must set the application context first; without it getToken gives null, so the
 * session looks logged out. login and refreshTokenRequest both go through requestToken, which adds
 * the client credentials, posts the form with Volley and writes the returned token before calling
 * back. isSessionActiveAndTokenRefreshed sorts the outcome into active, not active or no
 * connection.
 */
package com.ixlelio.wsutils.k;

import android.app.Activity;
import android.content.Context;

import androidx.collection.ArrayMap;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;

import java.util.Map;

/**
 * The user's session: logs in with the app's client credentials, keeps the token through
 * {@link Token} and refreshes it when it has run out.
 */
public class SessionManager {
    private static final String TAG = "com.ixlelio.wsutils.k.SessionManager";
    private static final String ACCOUNT_URL = "https://account.service.example/";
    private static final String TOKEN_URL = ACCOUNT_URL + "oauth/token";

    /**
     * Created lazily under the class lock by getInstance; init and login fill in the context on
     * this one object.
     */
    private static SessionManager mInstance;

    private Context mContext;
    private SessionCallback mSessionCallback;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (mInstance == null) {
            mInstance = new SessionManager();
        }
        return mInstance;
    }

    /**
     * Binds the session to the activity's application; the callback hears of each session that
     * a login begins from then on.
     */
    public static void init(Activity activity, SessionCallback callback) {
        SessionManager session = getInstance();
        // Keeps the application context rather than the activity, since the singleton may hold it
        // for as long as the process runs.
        session.mContext = activity.getApplicationContext();
        session.mSessionCallback = callback;
    }

    /**
     * Static form that reads the stored token with the given context, so it works without init.
     */
    public static String getAccessToken(Context context) {
        Token token = Token.readToken(context);
        return token == null ? null : token.getAccess_token();
    }

    public Token getToken() {
        return mContext == null ? null : Token.readToken(mContext);
    }

    public String getAccessToken() {
        Token token = getToken();
        return token == null ? null : token.getAccess_token();
    }

    /**
     * A user has logged in, whether or not the token is still valid.
     */
    public boolean isLoggedIn() {
        return getToken() != null;
    }

    public boolean isSessionActive() {
        Token token = getToken();
        // Needs a stored token that has an access token and that Token does not report as expired.
        return token != null && token.getAccess_token() != null && !token.isExpired();
    }

    public void clearSession() {
        Token.deleteToken(mContext);
    }

    /**
     * Logs the user in; the token is kept for the calls that follow.
     */
    public void login(Context context, String username, String password, TokenCallback<String> callback) {
        // Replaces any context set by init with the application context of this one.
        mContext = context.getApplicationContext();
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        // On success the caller hears first, then the session callback set in init; a failed login
        // reaches only the caller.
        requestToken(params, new TokenCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
                if (mSessionCallback != null) {
                    mSessionCallback.onSession(SessionManager.this);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    public void refreshTokenRequest(TokenCallback<String> callback) {
        Token token = getToken();
        // Without a refresh token there is nothing to send, so the callback gets a plain
        // VolleyError at once and no request is made.
        if (token == null || token.getRefresh_token() == null) {
            if (callback != null) {
                callback.onError(new VolleyError("No session"));
            }
            return;
        }
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", token.getRefresh_token());
        requestToken(params, callback);
    }

    /**
     * Tells whether there is a valid session, refreshing the token first if it has run out.
     */
    public void isSessionActiveAndTokenRefreshed(SessionStateCallback callback) {
        // The callback must be non-null. Each branch calls it exactly once, and the refresh branch
        // does so only when the request ends.
        if (isSessionActive()) {
            callback.isActive();
        } else if (getToken() == null) {
            callback.isNotActive();
        } else {
            refreshTokenRequest(new TokenCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    callback.isActive();
                }

                @Override
                public void onError(VolleyError error) {
                    // A plain VolleyError, such as the "No session" one from refreshTokenRequest,
                    // counts as not active. Only NoConnectionError and TimeoutError report
                    // noConnection.
                    if (error instanceof NoConnectionError || error instanceof TimeoutError) {
                        callback.noConnection();
                    } else {
                        callback.isNotActive();
                    }
                }
            });
        }
    }

    private void requestToken(ArrayMap<String, String> params, TokenCallback<String> callback) {
        // Adds the app's client id and secret from string resources to the caller's map, so a
        // login posts grant_type, username, password, client_id and client_secret.
        params.put("client_id", mContext.getString(R.string.client_id));
        params.put("client_secret", mContext.getString(R.string.client_secret));
        String url = LocalSettings.getInstance().toServer(TOKEN_URL, ACCOUNT_URL, "account/");

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            // The stored Token is built from the four parsed fields plus scope, while the callback
            // receives the raw response text.
            Token received = new Gson().fromJson(response, Token.class);
            Token token = new Token(received.getExpires_in(), received.getToken_type(), received.getRefresh_token(), received.getAccess_token());
            token.setScope(received.getScope());
            Token.writeToken(mContext, token);
            if (callback != null) {
                callback.onSuccess(response);
            }
        }, error -> {
            Logger.w(TAG, "Token request failed: " + error);
            if (callback != null) {
                callback.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form-encoded POST body.
                return params;
            }
        };
        com.ixlelio.gntutils.h.ApiCallbacks.getInstance(mContext).addToRequestQueue(request);
    }

    public interface TokenCallback<T> {
        void onSuccess(T response);

        void onError(VolleyError error);
    }

    public interface SessionStateCallback {
        void isActive();

        void isNotActive();

        void noConnection();
    }

    public interface SessionCallback {
        void onSession(SessionManager session);
    }
}

package com.ixlelio.wsutils.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseActivity;

/**
 * The login screen: user name and password go to the session manager (SessionManager), which gets a token
 * from the server. A login is announced with the "ws_session_observer" broadcast and the
 * caller's callback; leaving the screen without one tells the callback it was aborted.
 */
public class WSLoginActivity extends AppCompatActivity {
    private static final String TAG = WSLoginActivity.class.getName();

    private static final String KEY_LOGIN_REQUIRED = "ws_login_required";

    /**
     * True from the launch until the screen closes, so that callers do not open it twice.
     */
    public static boolean isLoginOpen = false;

    private static LoginListener sCallback;

    private EditText mUserName;
    private EditText mPassword;
    private TextView mError;
    private Button mLoginButton;
    private boolean mLoggedIn = false;

    public interface LoginListener {
        void onLoggedIn();

        void onAborted();
    }

    public static void launch(WSBaseActivity activity) {
        launch(activity, null);
    }

    public static void launch(WSBaseActivity activity, LoginListener callback) {
        launch(activity, callback, false, false);
    }

    /**
     * The branded and invite flags concern the caller's callback, which undoes branding or the
     * invite on abort.
     */
    public static void launch(Activity activity, LoginListener callback, boolean isBranded, boolean fromInviteApp) {
        sCallback = callback;
        isLoginOpen = true;
        activity.startActivity(new Intent(activity, WSLoginActivity.class));
    }

    /**
     * Whether this app keeps asking for a login until one succeeds, apart from its settings.
     */
    public static boolean isLoginRequired(Activity activity) {
        return com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(activity).getBoolean(KEY_LOGIN_REQUIRED, false);
    }

    public static void saveLoginRequired(Context context, boolean required) {
        com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(context).edit().putBoolean(KEY_LOGIN_REQUIRED, required).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoginOpen = true;
        setContentView(R.layout.activity_login);
        mUserName = findViewById(R.id.login_username);
        mPassword = findViewById(R.id.login_password);
        mError = findViewById(R.id.login_error);
        mLoginButton = findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(v -> login());
    }

    private void login() {
        String userName = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (userName.isEmpty() || password.isEmpty()) {
            showError(R.string.login_missing_input);
            return;
        }
        mError.setVisibility(View.GONE);
        mLoginButton.setEnabled(false);
        com.ixlelio.wsutils.k.SessionManager.getInstance().login(this, userName, password, new com.ixlelio.wsutils.k.SessionManager.TokenCallback<String>() {
            @Override
            public void onSuccess(String response) {
                mLoggedIn = true;
                LocalBroadcastManager.getInstance(WSLoginActivity.this).sendBroadcast(new Intent("ws_session_observer"));
                close();
            }

            @Override
            public void onError(VolleyError error) {
                Logger.w(TAG, "Login failed: " + error);
                mLoginButton.setEnabled(true);
                // the server answers a wrong user or password with 400 or 401; no answer is no connection
                showError(error.networkResponse != null ? R.string.login_error : R.string.no_connection);
            }
        });
    }

    private void showError(int messageId) {
        mError.setText(messageId);
        mError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Tells the callback once, then closes the screen.
     */
    private void close() {
        isLoginOpen = false;
        LoginListener callback = sCallback;
        sCallback = null;
        if (callback != null) {
            if (mLoggedIn) {
                callback.onLoggedIn();
            } else {
                callback.onAborted();
            }
        }
        setResult(mLoggedIn ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            isLoginOpen = false;
        }
    }
}

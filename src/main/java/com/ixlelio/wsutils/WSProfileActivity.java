/*
 * Opens the account page of the signed-in user in a WebView under a toolbar whose back icon
 * finishes the screen. launchProfile starts it with a slide in from the bottom while the calling
 * screen fades out.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.ixlelio.gntutils.widgets.GNTToolbar;

/**
 * The user's profile settings: the account page of the server for the logged-in user, in a web
 * view.
 */
public class WSProfileActivity extends AppCompatActivity {
    private static final String TAG = WSProfileActivity.class.getName();

    public static void launchProfile(com.ixlelio.wsutils.base.WSBaseActivity activity) {
        activity.startActivity(new Intent(activity, WSProfileActivity.class));
        // overridePendingTransition has to come right after startActivity to apply to that
        // transition.
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        GNTToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.profile_settings_title);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // A plain WebViewClient keeps page navigation inside this view instead of handing links to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(WsApi.getEditProfileUrl());
    }
}

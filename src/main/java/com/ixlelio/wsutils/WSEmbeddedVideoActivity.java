/*
 * Shows a web video inside the app by loading the social network's embedded player for it in a
 * WebView. launch passes the page URL as an extra and, when a measured view is given, scales the
 * new screen up from that view's bounds. onCreate wraps the URL in the embed address, and the
 * lifecycle methods pause, resume and destroy the WebView along with the activity.
 */
package com.ixlelio.wsutils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

/**
 * Plays a video that lives on a social network page (a sponsor's Facebook video) in the page's
 * embedded player, inside the app.
 */
public class WSEmbeddedVideoActivity extends AppCompatActivity {

    private static final String TAG = WSEmbeddedVideoActivity.class.getName();
    private static final String EXTRA_URL = "url";
    private static final String EMBED_URL = "https://www.facebook.com/plugins/video.php?href=";

    private WebView mWebView;

    /**
     * The screen grows out of view, when one is given.
     */
    public static void launch(AppCompatActivity activity, View view, String url) {
        Intent intent = new Intent(activity, WSEmbeddedVideoActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // A width above 0 shows that the view has been measured; otherwise the default transition
        // is used.
        if (view != null && view.getWidth() > 0) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_embedded_video);

        String url = getIntent().getStringExtra(EXTRA_URL);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient());
        if (url != null) {
            // Uri.encode percent-encodes the page URL because it travels as the value of the href
            // query parameter; unencoded, its own ? and & would split the outer query.
            mWebView.loadUrl(EMBED_URL + Uri.encode(url));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still alive.
        mWebView.destroy();
        super.onDestroy();
    }
}

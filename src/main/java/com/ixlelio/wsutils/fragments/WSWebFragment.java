/*
 * Shows a web page or a content item in a WebView. onCreateView picks its source in this order: a
 * url, then a given content, then a content id. A content known only by its id is first read with
 * WsApi.getContent and then shown like a given one. showContent prefers the content's "website"
 * link, then its content url, and writes the content's own HTML only when both are empty. loadUrl
 * and showContent check the WebView, so they do nothing once onDestroyView has cleared it. The
 * loading wheel hides when a page finishes or when there is nothing to show.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.Content;

/**
 * A web page in the app: a url, or a content item, which shows its website when it has one and
 * its HTML text otherwise. A content given by id is read from the server first.
 */
public class WSWebFragment extends WSBaseFragment {

    private static final String TAG = WSWebFragment.class.getName();

    /**
     * An empty string means no url. setUrl turns null into "", so the isEmpty checks in
     * onCreateView never meet null.
     */
    protected String mUrl = "";
    /**
     * An empty string means no id. setContentId turns null into "".
     */
    protected String mContentId = "";
    /**
     * Either given directly or filled by getContent. A given content is chosen over mContentId.
     */
    protected Content mContent;
    private boolean mHasTopMargin = false;

    private WebView mWebView;
    private View mLoadingWheel;

    public static WSWebFragment newInstance(Content content) {
        WSWebFragment fragment = new WSWebFragment();
        fragment.mContent = content;
        return fragment;
    }

    public static WSWebFragment newInstance(String contentId) {
        WSWebFragment fragment = new WSWebFragment();
        fragment.setContentId(contentId);
        return fragment;
    }

    /**
     * Takes the url, content and content_id extras of the launch intent; the first one given is
     * shown, in that order.
     */
    public static WSWebFragment newInstance(Intent intent) {
        WSWebFragment fragment = new WSWebFragment();
        fragment.setUrl(intent.getStringExtra("url"));
        fragment.setContentId(intent.getStringExtra("content_id"));
        try {
            // Gson returns null for a null string, so a missing content extra leaves mContent
            // null. Malformed JSON throws and is caught, with the same result.
            fragment.mContent = new Gson().fromJson(intent.getStringExtra("content"), Content.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public static WSWebFragment newInstance(String contentId, String url, boolean hasTopMargin) {
        WSWebFragment fragment = new WSWebFragment();
        fragment.setContentId(contentId);
        fragment.setUrl(url);
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);

        mLoadingWheel = view.findViewById(R.id.loading_wheel);
        mWebView = view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                hideLoading();
            }
        });

        // Top padding is added only when asked for and when DefaultSettings has an instance.
        if (mHasTopMargin && DefaultSettings.getInstance() != null) {
            view.setPadding(0, DefaultSettings.getInstance().getTopMargin(getContext()), 0, 0);
        }

        // The url wins over the content and the content id. For example, an intent with both url
        // and content_id loads the url only.
        if (!mUrl.isEmpty()) {
            loadUrl(mUrl);
        } else if (mContent != null) {
            showContent(mContent);
        } else if (!mContentId.isEmpty()) {
            getContent();
        } else {
            // With no source at all, the wheel is hidden so an empty page is not left spinning.
            hideLoading();
        }

        return view;
    }

    private void getContent() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("id", mContentId);

        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
            @Override
            public void onSuccess(Content content) {
                // A null answer, or one that arrives after detach, is dropped.
                if (content != null && isAdded()) {
                    mContent = content;
                    showContent(content);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (throwable != null) {
                    Logger.e(TAG, throwable.toString());
                }
                // On error only the wheel hides, and the page stays blank.
                hideLoading();
            }
        });
    }

    private void showContent(Content content) {
        // An empty string here means there is no website link, so the content url is tried next.
        String link = content.containsURL("website");
        if (link.isEmpty()) {
            link = content.getContent_url();
        }

        if (!link.isEmpty()) {
            loadUrl(link);
        } else if (mWebView != null) {
            // A content whose body is empty shows its description as the HTML instead.
            String html = content.getContent().isEmpty() ? content.getDescription() : content.getContent();
            // With a null base URL, the HTML is written straight into the WebView as UTF-8 text.
            mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    protected void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    private void hideLoading() {
        if (mLoadingWheel != null) {
            mLoadingWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the field after destroy means a late getContent answer finds a null WebView and
        // skips loading.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }

    public void setUrl(String url) {
        // Null is stored as "", which keeps the isEmpty checks in onCreateView safe to call.
        mUrl = url != null ? url : "";
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    public void setContentId(String contentId) {
        mContentId = contentId != null ? contentId : "";
    }
}

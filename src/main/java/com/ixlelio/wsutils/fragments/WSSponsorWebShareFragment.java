/*
 * Shows the sponsor's content URL in an embedded WebView and records a click on the sponsor each
 * time the view is created, so every re-creation of the view counts again. The share button passes
 * that same URL to SocialShare.shareText. Errors while setting up are printed and the view is
 * returned as it stands.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlelio.gntutils.SocialShare;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Sponsor;

/**
 * A sponsor's web page (its content URL) in the app, with a button that shares the page's
 * address. Opening the page counts as a click on the sponsor.
 */
public class WSSponsorWebShareFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSSponsorWebShareFragment.class.getName();

    private Sponsor mSponsor;

    public static WSSponsorWebShareFragment newInstance(Sponsor sponsor) {
        WSSponsorWebShareFragment fragment = new WSSponsorWebShareFragment();
        fragment.mSponsor = sponsor;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsor_web_share, container, false);
        try {
            WebView webView = view.findViewById(R.id.web_view);
            // A plain WebViewClient makes links load inside this WebView instead of being handed
            // to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(mSponsor.getContent_url());
            // Tracked when the view is built, not when the page finishes, so a page that fails to
            // load still counts as a click.
            mSponsor.trackClick(getContext());

            view.findViewById(R.id.share_button).setOnClickListener(v -> SocialShare.shareText(mActivity, mSponsor.getContent_url()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}

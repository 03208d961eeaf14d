/*
 * Opens a url in a Custom Tab and closes its own screen when the user comes back. The first
 * onResume sets mTabOpened and launches the tab; the next onResume, on return from the tab,
 * finishes the activity. setUrl normalises the address before the launch. An empty url, or no app
 * to open it, ends in a toast and finish instead.
 */
package com.ixlelio.wsutils.fragments;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;

/**
 * The link screen: opens a url in a custom tab coloured like the app. When the user comes back
 * from the tab, the screen closes.
 */
public class WSCustomTabFragment extends WSBaseFragment {

    private static final String TAG = WSCustomTabFragment.class.getName();

    private String mUrl = "";
    /**
     * Stays true for the rest of the fragment's life, which is what turns the second resume into a
     * finish.
     */
    private boolean mTabOpened = false;

    public static WSCustomTabFragment newInstance(String url) {
        WSCustomTabFragment fragment = new WSCustomTabFragment();
        fragment.setUrl(url);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_tab, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is set before openTab so a resume after the tab is shown never launches it a
        // second time.
        if (!mTabOpened) {
            mTabOpened = true;
            openTab();
        } else if (mActivity != null) {
            mActivity.finish();
        }
    }

    private void openTab() {
        // The url is empty only when setUrl was given null or blank text.
        if (mUrl.isEmpty()) {
            ToastUtils.showToast(getContext(), R.string.other_error, Toast.LENGTH_LONG);
            mActivity.finish();
            return;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        DefaultSettings settings = DefaultSettings.getInstance();
        if (settings != null) {
            // Without settings the builder keeps its default toolbar colour.
            builder.setToolbarColor(settings.getSettings().getStyle().getColors().getPrimary_color());
        }

        try {
            builder.build().launchUrl(mActivity, Uri.parse(mUrl));
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No app opens " + mUrl, e);
            ToastUtils.showToast(getContext(), R.string.other_error, Toast.LENGTH_LONG);
            mActivity.finish();
        }
    }

    /**
     * An address without a scheme is opened as http.
     */
    public void setUrl(String url) {
        // The text is trimmed, and a null url becomes empty, which openTab then reports as an
        // error.
        mUrl = url != null ? url.trim() : "";
        if (!mUrl.isEmpty() && !mUrl.contains("://")) {
            mUrl = "http://" + mUrl;
        }
    }
}

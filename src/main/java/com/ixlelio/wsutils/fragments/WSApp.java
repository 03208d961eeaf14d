/*
 * Shows one app's title with a button that starts WSWorldShaking for that app. onCreateView fills
 * the title, wires the button to openApp and may take its top padding from the settings. openApp
 * passes the app id and title as extras, plus the current style when mKeepStyle is set. The four
 * fields are set by newInstance and only read afterwards.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSWorldShaking;

/**
 * One app as a page ("wsapp"): its title and a button that opens it in the shell, in the style of
 * the current app when keepStyle is set, in its own otherwise.
 */
public class WSApp extends com.ixlelio.wsutils.base.WSBaseFragment {
    private static final String TAG = WSApp.class.getName();

    private String mAppId;
    private String mTitle;
    private boolean mKeepStyle;
    private boolean mHasTopMargin;

    public static WSApp newInstance(String appId, String title, boolean keepStyle, boolean hasTopMargin) {
        WSApp fragment = new WSApp();
        fragment.mAppId = appId;
        fragment.mTitle = title;
        fragment.mKeepStyle = keepStyle;
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(mTitle);
        view.findViewById(R.id.button_open).setOnClickListener(v -> openApp());

        DefaultSettings settings = DefaultSettings.getInstance();
        // The top padding comes from the settings only when a top margin was asked for and
        // settings exist; the other three sides keep the layout's values.
        if (mHasTopMargin && settings != null) {
            view.setPadding(view.getPaddingLeft(), settings.getTopMargin(getContext()), view.getPaddingRight(), view.getPaddingBottom());
        }
        return view;
    }

    private void openApp() {
        // A null or empty id makes the tap do nothing, so no activity starts without an app to
        // open.
        if (mAppId == null || mAppId.isEmpty()) {
            return;
        }
        Intent intent = new Intent(getContext(), WSWorldShaking.class);
        intent.putExtra("app_id", mAppId);
        intent.putExtra("app_title", mTitle);
        DefaultSettings settings = DefaultSettings.getInstance();
        if (mKeepStyle && settings != null) {
            // The current style is serialized to a JSON string with a plain Gson; without
            // keepStyle or settings, no "app_style" extra is sent.
            intent.putExtra("app_style", new Gson().toJson(settings.getSettings().getStyle()));
        }
        startActivity(intent);
    }
}

/*
 * Reuses WSWebFragment with the url set to the app's share link. The url is set just before the
 * parent's onCreateView runs, so that the parent takes its url branch.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.wsutils.WSApi;

/**
 * The app's share page (the web page its share link opens), shown in the app.
 */
public class WSWebShareFragment extends WSWebFragment {

    private static final String TAG = WSWebShareFragment.class.getName();

    public static WSWebShareFragment newInstance(boolean hasTopMargin) {
        WSWebShareFragment fragment = new WSWebShareFragment();
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here because getContext is available once the fragment is attached, which is not yet
        // the case inside newInstance.
        setUrl(WSApi.getShareAppLink(getContext()));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}

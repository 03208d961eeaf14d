package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;

/**
 * The page of a menu entry whose page type the app does not know: it shows nothing.
 */
public class WSEmptyFragment extends WSBaseFragment {

    private static final String TAG = WSEmptyFragment.class.getName();

    public WSEmptyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }
}

package com.ixlelio.wsutils.fragments.infoview;

/**
 * Fills the info view slot with nothing, for an info view type that has no fragment.
 */
public class WSInfoEmptyFragment extends androidx.fragment.app.Fragment {

    private static final String TAG = WSInfoEmptyFragment.class.getName();

    public static WSInfoEmptyFragment newInstance() {
        return new WSInfoEmptyFragment();
    }
}

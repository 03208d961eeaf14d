package com.ixlelio.wsutils.fragments;

import com.ixlelio.wsutils.a.ContentAdapter;

/**
 * The games list of a menu entry: a content list in game rows. What it holds depends on the
 * user's subscriptions, which the server reads from the session, so it loads again when the user
 * logs in or out.
 */
public class WSSubscriptionContentListFragment extends WSContentListFragment {

    private static final String TAG = WSSubscriptionContentListFragment.class.getName();

    public WSSubscriptionContentListFragment() {
    }

    public static WSSubscriptionContentListFragment newInstance(String contentId, boolean hasTopMargin) {
        WSSubscriptionContentListFragment fragment = new WSSubscriptionContentListFragment();
        fragment.setContentId(contentId);
        fragment.setContentType("");
        fragment.setDisplayType(ContentAdapter.GAME_ENTRY);
        fragment.setPoolContent(false);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setHasHeader(false);
        return fragment;
    }

    @Override
    public void onLoggedIn() {
        reload();
    }

    @Override
    public void onLoggedOut() {
        reload();
    }

    /**
     * Only a list whose view exists loads again; a new view loads by itself.
     */
    private void reload() {
        if (mAdapter != null) {
            getContent(true);
        }
    }
}

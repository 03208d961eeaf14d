package com.ixlelio.wsutils.fragments;

import com.ixlelio.wsutils.a.InvitationAdapter;

/**
 * The app invitations ("wsappinvitationlist").
 */
public class WSAppInvitationList extends WSInvitationList {
    private static final String TAG = WSAppInvitationList.class.getName();

    /**
     * Lets a list ask its tab host to move on to the next tab (an empty subscription list moves to
     * the invitations).
     */
    public interface AppListCallback {
        void onChangeTab();
    }

    public static WSAppInvitationList newInstance(boolean hasTopMargin) {
        WSAppInvitationList fragment = new WSAppInvitationList();
        fragment.mType = InvitationAdapter.APP;
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }
}

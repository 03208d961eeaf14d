/*
 * Puts a session check and a channel lookup in front of the base group chat, all inside refresh.
 * Without a session it shows the info text and the login button and loads nothing. With a session,
 * a known channel id goes straight to the base refresh; an empty one is first looked up among the
 * user's subscriptions and kept in mChannelId. After a login only a local broadcast named after
 * the simple class name is sent; replacing the fragment is left to its receiver.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Subscriptions;

/**
 * The group chat of the channel the user subscribed to: the first channel among the user's
 * subscriptions (WSApi.getSubscriptions). It needs a session: without one it offers the login,
 * and once logged in it tells the shell (a broadcast named after this class) to put a fresh one
 * in its place.
 */
public class WSSubscriptionGroupChat extends WSGroupChatFragment {

    private static final String TAG = WSSubscriptionGroupChat.class.getName();

    private View mLoginButton;
    private View mInputLayout;
    private View mLoadingWheel;
    private TextView mInfoView;

    public static WSSubscriptionGroupChat newInstance(boolean hasTopMargin) {
        WSSubscriptionGroupChat fragment = new WSSubscriptionGroupChat();
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; the views looked up below must exist in it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mLoginButton = view.findViewById(R.id.button_login);
        mInputLayout = view.findViewById(R.id.input_layout);
        mLoadingWheel = view.findViewById(R.id.loading_wheel);
        mInfoView = view.findViewById(R.id.empty_view);

        mLoginButton.setOnClickListener(v -> WSLoginActivity.launch(mActivity, new WSLoginActivity.LoginListener() {
            @Override
            public void onLoggedIn() {
                // Only the broadcast is sent; this instance does not refresh itself after the
                // login.
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(WSSubscriptionGroupChat.class.getSimpleName()));
            }

            @Override
            public void onAborted() {
            }
        }));
        return view;
    }

    @Override
    public void refresh() {
        // Checked on every refresh, so a session that ended since the last call brings the login
        // offer back.
        if (!com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
            showInfo(R.string.chat_login_required);
            mLoginButton.setVisibility(View.VISIBLE);
            return;
        }
        mLoginButton.setVisibility(View.GONE);

        // Once a channel is known, the subscriptions are not read again.
        if (!mChannelId.isEmpty()) {
            super.refresh();
            return;
        }

        WSApi.getSubscriptions(getContext(), App.readAppID(getContext()), new ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Subscriptions>() {
            @Override
            public void onSuccess(Subscriptions subscriptions) {
                if (!isAdded()) return;
                if (subscriptions != null) {
                    // Subscriptions are scanned in order; the first whose object is "channel" is
                    // taken, and other kinds are passed over.
                    for (Subscriptions.Subscription subscription : subscriptions.getSubscriptions()) {
                        if (subscription.getObject().equals("channel")) {
                            mChannelId = subscription.getObject_id();
                            break;
                        }
                    }
                }
                // A null answer, an empty list and a list without channels all end here alike.
                if (mChannelId.isEmpty()) {
                    showInfo(R.string.no_subscribed_channels);
                } else {
                    // The input and the empty text are restored because showInfo may have hidden
                    // or replaced them on an earlier refresh.
                    mInputLayout.setVisibility(View.VISIBLE);
                    mInfoView.setText(R.string.no_messages);
                    // The qualified form is needed to reach the base class refresh from inside the
                    // anonymous callback.
                    WSSubscriptionGroupChat.super.refresh();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (!isAdded()) return;
                Logger.e(TAG, String.valueOf(error));
                // A failed lookup is shown the same way as having no channel.
                showInfo(R.string.no_subscribed_channels);
            }
        });
    }

    /**
     * No chat to show: the text says why, and there is nothing to write into.
     */
    private void showInfo(int text) {
        // The wheel is hidden as well, since no load follows.
        mLoadingWheel.setVisibility(View.GONE);
        mInputLayout.setVisibility(View.GONE);
        mInfoView.setText(text);
        mInfoView.setVisibility(View.VISIBLE);
    }
}

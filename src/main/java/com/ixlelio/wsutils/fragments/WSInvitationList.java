/*
 * Lists the invitations of one type, reusing WSSubscriptionFragment's list layout and fields with
 * the subscription section hidden. refresh requests the invitations with a string built from the
 * type. It keeps only those whose object matches the same resolved type, then updates the adapter,
 * the wheel, pull-to-refresh and the empty view. It runs on resume, on pull-to-refresh, and on
 * login or logout. Tapping an invitation shares the link that getInvitationLink builds from its
 * key.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.SocialShare;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.a.InvitationAdapter;
import com.ixlelio.wsutils.objects.Invitations;

/**
 * The invitations of one kind (the InvitationAdapter type: app, channel or container), each with
 * its key. A tap shares the invitation link, which redeems the key when scanned or opened.
 */
public class WSInvitationList extends WSSubscriptionFragment {
    private static final String TAG = WSInvitationList.class.getName();

    /**
     * Defaults to channel invitations when newInstance has not set a type.
     */
    protected int mType = InvitationAdapter.CHANNEL;

    public static WSInvitationList newInstance(int type, boolean hasTopMargin) {
        WSInvitationList fragment = new WSInvitationList();
        fragment.mType = type;
        fragment.setHasTopMargin(hasTopMargin);
        return fragment;
    }

    /**
     * The link of an invitation key: the app's share link with the invitation pattern and the key
     * as last segment (BrandingStore.getKey reads it back).
     */
    public static String getInvitationLink(Context context, String key) {
        // Example: the key "abc" gives the share link followed by "/wsi/abc".
        return WSApi.getShareAppLink(context) + "/wsi/" + key;
    }

    private InvitationAdapter.OnItemClickListener mOnItemClickListener = new InvitationAdapter.OnItemClickListener() {
        // Action clicks are ignored; only a tap on the item itself shares.
        @Override
        public void onActionClick(View v, Object object, int action) {
        }

        @Override
        public void onItemClick(View view, Object object) {
            // Objects of any other type do nothing, and so does a tap when there is no activity.
            if (object instanceof Invitations.Invitation && mActivity != null) {
                SocialShare.shareText(mActivity, getInvitationLink(getContext(), ((Invitations.Invitation) object).getKey()));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_subscription_list, container, false);
        // The shared layout's subscription section is hidden, leaving only the list.
        mView.findViewById(R.id.subscription_layout).setVisibility(View.GONE);
        mEmptyView = mView.findViewById(R.id.empty_view);
        mLoadingWheel = mView.findViewById(R.id.loading_wheel);
        mRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = mView.findViewById(R.id.recycler_view);

        mEmptyView.setText(R.string.no_invitations);

        mAdapter = new InvitationAdapter(mActivity, mHasTopMargin, mOnItemClickListener, mType);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this::refresh);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * The list has no scanner, so it never asks for the camera.
     */
    @Override
    protected void requestCamPermission() {
    }

    @Override
    public void refresh() {
        // Login events may call this when the fragment is not added or before the view exists; in
        // that case there is nothing to fill.
        if (!isAdded() || mView == null) {
            return;
        }
        // This code hides the wheel again only on success. On error, handleAPIError takes over.
        mLoadingWheel.setVisibility(View.VISIBLE);
        WSApi.getInvitations(getContext(), "api_data_invitations_" + InvitationAdapter.resolveType(mType), new ArrayMap<>(),
                new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Invitations>() {
                    @Override
                    public void onSuccess(Invitations invitations) {
                        if (!isAdded() || mView == null) {
                            return;
                        }
                        // The type is resolved again for the filter, giving the same value that
                        // named the request. With type CHANNEL, for example, invitations whose
                        // object is any other value are dropped.
                        String object = InvitationAdapter.resolveType(mType);
                        mAdapter.clear();
                        if (invitations != null) {
                            for (Invitations.Invitation invitation : invitations.getInvitations()) {
                                if (invitation.getObject().equals(object)) {
                                    mAdapter.add(invitation);
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mLoadingWheel.setVisibility(View.GONE);
                        mRefreshLayout.setRefreshing(false);
                        // The empty view counts the adapter's items after filtering, so a response
                        // holding only other types still shows it.
                        mEmptyView.setVisibility(mAdapter.getAll().size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!isAdded() || mView == null) {
                            return;
                        }
                        // Errors go to the inherited handleAPIError.
                        handleAPIError(error);
                    }
                });
    }

    @Override
    public void onLoggedIn() {
        refresh();
    }

    @Override
    public void onLoggedOut() {
        refresh();
    }
}

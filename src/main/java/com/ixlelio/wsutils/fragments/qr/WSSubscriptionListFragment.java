/*
 * Loads the user's subscriptions from the server, keeps only those of the configured kind and
 * shows them, with an optional QR scanner as the way to add the first one. refresh drives
 * everything: onResume, pull-to-refresh, a login, a handled scan, the delete dialog and a delete
 * all call it. Its callback decides which of list, empty text and scanner are visible. Settings
 * arrive through setUp before the view exists. onCreateView then decides once whether a scanner is
 * built, and that in turn decides whether camera permission is asked for.
 */
package com.ixlelio.wsutils.fragments.qr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.DialogUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.a.InvitationAdapter;
import com.ixlelio.wsutils.base.WSWorldShaking;
import com.ixlelio.wsutils.fragments.WSAppInvitationList;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Subscriptions;

/**
 * The user's subscriptions of one kind (the InvitationAdapter type: app, channel or container).
 * A tap opens the subscribed object, the delete button ends the subscription. While the list is
 * empty and the fallback is the QR invite, the scanner shows to redeem a key; once there are
 * entries, the add button opens the invite helper instead. It is a scan page (WSQRScanner), so
 * that WSFragmentActivity hands it the camera grant and its scanner starts.
 */
public class WSSubscriptionListFragment extends WSQRScanner {
    private static final String TAG = WSSubscriptionListFragment.class.getName();

    /**
     * When true, opening an app subscription saves it as the branding app and restarts the task;
     * the flag is also passed to the scanner.
     */
    protected boolean mRebrand = false;
    protected int mType = InvitationAdapter.APP;
    /**
     * With this set, refresh shows a login prompt instead of loading while no session is active.
     */
    protected boolean mLoginRequired = false;
    /**
     * It is told to change tab when a load finds nothing, and it is null for the newInstance
     * variant that takes a login flag.
     */
    protected WSAppInvitationList.AppListCallback mAppListCallback;
    protected View mScannerLayout;

    public static WSSubscriptionListFragment newInstance(boolean rebrand, String fallback, int type, boolean loginRequired, boolean hasTopMargin) {
        WSSubscriptionListFragment fragment = new WSSubscriptionListFragment();
        fragment.setUp(rebrand, fallback, type, loginRequired, null, hasTopMargin);
        return fragment;
    }

    public static WSSubscriptionListFragment newInstance(boolean rebrand, String fallback, int type, WSAppInvitationList.AppListCallback callback, boolean hasTopMargin) {
        WSSubscriptionListFragment fragment = new WSSubscriptionListFragment();
        fragment.setUp(rebrand, fallback, type, false, callback, hasTopMargin);
        return fragment;
    }

    protected void setUp(boolean rebrand, String fallback, int type, boolean loginRequired, WSAppInvitationList.AppListCallback callback, boolean hasTopMargin) {
        mRebrand = rebrand;
        // A null or empty fallback keeps the inherited mFallback value, which decides in
        // onCreateView whether the scanner is built.
        if (fallback != null && !fallback.isEmpty()) {
            mFallback = fallback;
        }
        mType = type;
        mLoginRequired = loginRequired;
        mAppListCallback = callback;
        setHasTopMargin(hasTopMargin);
    }

    /**
     * This private field hides the parent's callback of the same name; the scanner built below
     * receives this one, so a handled code reloads the list instead of calling onCodeHandled.
     */
    private WSInternQRScanner.Callback mScannerCallback = new WSInternQRScanner.Callback() {
        @Override
        public void onSuccess() {
            refresh();
        }

        @Override
        public void onError() {
            Logger.i(TAG, "Scanned code not handled");
        }
    };

    protected InvitationAdapter.OnItemClickListener mOnItemClickListener = new InvitationAdapter.OnItemClickListener() {
        @Override
        public void onActionClick(View v, Object object, int action) {
            if (action == InvitationAdapter.ACTION_DELETE && object instanceof Subscriptions.Subscription) {
                confirmDelete((Subscriptions.Subscription) object);
            }
        }

        @Override
        public void onItemClick(View view, Object object) {
            if (object instanceof Subscriptions.Subscription) {
                openSubscription((Subscriptions.Subscription) object);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_subscription_list, container, false);
        mEmptyView = mView.findViewById(R.id.empty_view);
        mHintView = mView.findViewById(R.id.hint_view);
        mLoadingWheel = mView.findViewById(R.id.loading_wheel);
        mRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = mView.findViewById(R.id.recycler_view);
        mInviteMenuButton = mView.findViewById(R.id.invite_button);
        mScannerLayout = mView.findViewById(R.id.subscription_layout);

        mEmptyView.setText(R.string.no_subscriptions);

        // The padding below gives the top margin, to the list and the scanner alike.
        mAdapter = new InvitationAdapter(mActivity, false, mOnItemClickListener, mType);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this::refresh);
        // Passes this page's mShowFullMenu on to the invite helper.
        mInviteMenuButton.setOnClickListener(v -> WSFragmentActivity.launchQRHelperMenu(mActivity, mShowFullMenu, true));

        if (mHasTopMargin && mSettings != null) {
            mView.setPadding(0, mSettings.getTopMargin(getContext()), 0, 0);
        }

        removeQRScanner();
        // Only the "wsqrinvite" fallback gets a scanner and camera controls; any other value hides
        // the scanner area.
        if (mFallback.equals("wsqrinvite")) {
            mCamSwitch = mView.findViewById(R.id.cam_switch);
            mCamSwitch.setOnClickListener(mOnCamSwitchClickListener);
            mView.findViewById(R.id.cam_flash_switch).setOnClickListener(mOnCamFlashClickListener);
            // The scanner is built with "subscribe" as its type and with the rebrand flag, and the
            // load result shows or hides it later.
            mQRScanner = new WSInternQRScanner(mScannerLayout, mRebrand, mScannerCallback, "subscribe");
            getLifecycle().addObserver(mQRScanner);
        } else {
            mScannerLayout.setVisibility(View.GONE);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the page reloads, which also picks up a key redeemed in the invite helper
        // after it finishes.
        refresh();
    }

    /**
     * Only a list that shows the scanner asks for the camera.
     */
    @Override
    protected void requestCamPermission() {
        if (mQRScanner != null) {
            super.requestCamPermission();
        }
    }

    @Override
    public void refresh() {
        // Calls from callbacks that come after the view is gone or the fragment is detached end
        // here.
        if (!isAdded() || mView == null) {
            return;
        }
        com.ixlelio.wsutils.k.SessionManager session = com.ixlelio.wsutils.k.SessionManager.getInstance();
        // A missing SessionManager counts as logged out.
        if (mLoginRequired && (session == null || !session.isSessionActive())) {
            showLoginHint();
            return;
        }
        mLoadingWheel.setVisibility(View.VISIBLE);
        // Subscriptions are fetched for the app id stored on the device with no extra options; the
        // filtering by kind happens in the callback.
        WSApi.getSubscriptions(getContext(), App.readAppID(getContext()), new ArrayMap<>(), mSubscriptionsCallback);
    }

    private com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Subscriptions> mSubscriptionsCallback = new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Subscriptions>() {
        @Override
        public void onSuccess(Subscriptions subscriptions) {
            if (!isAdded() || mView == null) {
                return;
            }
            // The adapter is cleared and refilled on every success, so repeated loads never
            // duplicate rows.
            String object = InvitationAdapter.resolveType(mType);
            mAdapter.clear();
            if (subscriptions != null) {
                for (Subscriptions.Subscription subscription : subscriptions.getSubscriptions()) {
                    // Only exact matches of the object string are listed: if resolveType gives
                    // "channel", then of subscriptions for app, channel and channel only the two
                    // channel ones appear.
                    if (subscription.getObject().equals(object)) {
                        mAdapter.add(subscription);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            mLoadingWheel.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);

            boolean empty = mAdapter.getAll().size() == 0;
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            // the scanner is the way in while there is nothing to list
            mScannerLayout.setVisibility(empty && mQRScanner != null ? View.VISIBLE : View.GONE);
            handleInviteButton();

            // Lets a hosting tab view move on when this kind has no subscriptions; it fires on
            // every empty load.
            if (empty && mAppListCallback != null) {
                mAppListCallback.onChangeTab();
            }
        }

        @Override
        public void onError(VolleyError error) {
            if (!isAdded() || mView == null) {
                return;
            }
            // Showing the error is left to handleAPIError, and nothing here changes the list.
            handleAPIError(error);
        }
    };

    private void showLoginHint() {
        mLoadingWheel.setVisibility(View.GONE);
        // The scanner area is hidden along with the wheel, leaving only the login text.
        mScannerLayout.setVisibility(View.GONE);
        mEmptyView.setText(R.string.login_needed);
        mEmptyView.setVisibility(View.VISIBLE);
        // The empty text itself becomes the login button. After a login it gets its normal text
        // back, loses the listener and the list loads, while an abort leaves the prompt in place.
        mEmptyView.setOnClickListener(v -> WSLoginActivity.launch(mActivity, new WSLoginActivity.LoginListener() {
            @Override
            public void onLoggedIn() {
                mEmptyView.setText(R.string.no_subscriptions);
                mEmptyView.setOnClickListener(null);
                refresh();
            }

            @Override
            public void onAborted() {
            }
        }));
    }

    /**
     * An app opens in the shell (as the branded app when the list rebrands), a channel in its
     * chat.
     */
    protected void openSubscription(Subscriptions.Subscription subscription) {
        switch (subscription.getObject()) {
            case "app": {
                Intent intent = new Intent(getContext(), WSWorldShaking.class);
                intent.putExtra("app_id", subscription.getObject_id());
                intent.putExtra("app_title", subscription.getTitle());
                // Rebranding stores the chosen app and starts the shell as a fresh task that
                // clears the current one, so back does not return here.
                if (mRebrand) {
                    com.ixlelio.wsutils.e.BrandingStore.saveBrandingAppId(getContext(), subscription.getObject_id());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else if (mSettings != null) {
                    // Without rebranding the shell gets the current style as JSON; with no
                    // settings it gets neither.
                    intent.putExtra("app_style", new Gson().toJson(mSettings.getSettings().getStyle()));
                }
                startActivity(intent);
                break;
            }
            case "channel":
                WSFragmentActivity.launchChannelFromId(mActivity, subscription.getObject_id());
                break;
            // Any other object value opens nothing.
            default:
                break;
        }
    }

    protected void confirmDelete(Subscriptions.Subscription subscription) {
        DialogUtils.createDeleteDialog(mActivity,
                getString(R.string.yes),
                getString(R.string.no),
                getString(R.string.delete_subscription_title),
                getString(R.string.delete_subscription_text),
                new DialogUtils.DialogListener() {
                    @Override
                    public void onPositiveClick(AlertDialog dialog) {
                        dialog.dismiss();
                        deleteSubscription(subscription);
                    }

                    @Override
                    public void onNegativeClick(AlertDialog dialog) {
                        dialog.dismiss();
                        refresh();
                    }
                }).show();
    }

    protected void deleteSubscription(Subscriptions.Subscription subscription) {
        ArrayMap<String, String> options = new ArrayMap<>();
        // The server gets the object kind and its id as options, and the id also as the call's own
        // argument.
        options.put("object", subscription.getObject());
        options.put("object_id", subscription.getObject_id());
        WSApi.deleteSubscription(getContext(), subscription.getObject_id(), options, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A successful delete reloads rather than removing the row locally, so the list
                // matches the server.
                refresh();
            }

            @Override
            public void onError(VolleyError error) {
                handleAPIError(error);
            }
        });
    }
}

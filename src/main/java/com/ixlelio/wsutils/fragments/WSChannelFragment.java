/*
 * Shows one channel's messages in a pull-to-refresh list. It first shows a copy cached in the
 * default preferences or a Channel it was handed, then fetches a fresh copy with WSApi.getChannel,
 * whose callback feeds resolveResponse and createMessageList. Each successful fetch, and each
 * local edit made through updateList, rewrites the cached JSON under a key built from the channel
 * id and the user-related flag. Item and action clicks lead to the message screen, voting, the
 * settings dialog, a profile or an image popup; anything that needs a session opens
 * WSLoginActivity instead. Successful deletes, hides and votes are broadcast locally with their
 * action and position, and updateAdapter applies votes reported in the same way.
 */
package com.ixlelio.wsutils.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.SocialShare;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTProgressBar;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.a.b.MessageViewHolder;
import com.ixlelio.wsutils.a.b.SysMessageViewHolder;
import com.ixlelio.wsutils.a.b.TextMessageViewHolder;
import com.ixlelio.wsutils.a.MessageAdapter;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.f.ImagePopup;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Message;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class WSChannelFragment extends WSBaseFragment {

    /**
     * Used as the log tag and as the prefix of every cache key that saveChannel and readChannel
     * build.
     */
    private final static String TAG = WSChannelFragment.class.getName();

    /**
     * Starts empty; onCreateView fills it from mChannel.getChannel() when it is still empty.
     * showSettingsDialog, deleteMessage and hideMessage return early while it is empty.
     */
    private String mChannelID = "";
    private boolean mHasTopMargin;
    /**
     * Chooses the "userrelated" request value (1 or 0), the cache-key suffix and the empty-list
     * text, and decides whether updateAdapter reacts at all.
     */
    private boolean mUserRelated = false;
    /**
     * Becomes true when the image popup opens and false only in the popup's dismiss callback, so
     * handleImage opens at most one popup at a time.
     */
    private boolean mIsFullscreen = false;
    /**
     * Set by getMessages and consumed by setUpRecyclerView, which scrolls to the top once, and
     * only when the list has items.
     */
    private boolean mNewMessage = false;
    /**
     * Recomputed in createMessageList from the channel's voting setting. It is passed to every
     * listed message and to the message screen.
     */
    private boolean mIsVotingEnabled = true;
    private View mView;
    private SwipeRefreshLayout mRefreshLayout;
    private GNTRecyclerView mRecyclerView;
    private TextView mEmptyView;
    private ProgressWheel mLoadingWheel;
    private GNTProgressBar mProgressBar;
    private MessageAdapter mAdapter;
    private ImagePopup mMessageImagePopup;
    private ChannelLayoutManager mLinearLayoutManager;
    private DefaultSettings mSettings;
    private LocalBroadcastManager mViewObserver;
    private Channel mChannel;
    private WSChannelMultiPageFragment.ChannelPageCallback mMultiChannelCallback;
    // Picasso holds its targets only weakly, so the picture being shared is held here.
    private Target mShareTarget;
    /**
     * Handles the channel fetch. Both branches return at once if the fragment is no longer
     * attached, because getString and the views need an attached fragment.
     */
    private com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Channel> mChannelCallBack = new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<Channel>() {
        @Override
        public void onError(@Nullable VolleyError error) {
            if (isAdded()) {
                mChannel = null;
                if (mAdapter != null) {
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    mEmptyView.setText(getString(R.string.scopes_read_denied));
                }
                // Errors without an HTTP response, such as timeouts, skip everything below,
                // including setUpRecyclerView.
                if (error != null && error.networkResponse != null) {
                    String message = null;
                    try {
                        int statusCode = error.networkResponse.statusCode;
                        // The body is decoded as UTF-8, and it must be non-empty before the status
                        // is looked at. A 401 is only logged. Every 403 calls
                        // resolveResponse(null), and a 403 whose body contains "SUBSCRIPTION
                        // REQUIRED" also tells the page callback first. Other statuses fall
                        // through to setUpRecyclerView.
                        message = new String(error.networkResponse.data, "UTF-8");
                        Logger.e(message);
                        if (!message.isEmpty() && getContext() != null) {
                            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                Logger.e(TAG, "Not authorized");
                            } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                                if (message.contains("SUBSCRIPTION REQUIRED")) {
                                    if (mMultiChannelCallback != null) {
                                        mMultiChannelCallback.onSubscriptionRequired();
                                    }
                                }
                                resolveResponse(null);
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                    }
                    // The adapter was cleared above, so this normally shows the empty view and
                    // stops the spinners, even when decoding failed.
                    setUpRecyclerView();
                }
            }
        }

        @Override
        public void onSuccess(Channel response) {
            // The channel is cached before it is shown, so the next onCreateView can show it
            // before any fetch returns. A null response shows the empty view and stops both
            // loading indicators.
            if (isAdded()) {
                if (response != null) {
                    mChannel = response;
                    saveChannel(getContext(), mChannel, mUserRelated);
                    resolveResponse(response.getObjects());

                } else {
                    mRecyclerView.setEmptyView(mEmptyView);
                    mLoadingWheel.setVisibility(View.GONE);
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }
    };
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener = new com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (!isAdded() || mAdapter == null) {
                return;
            }

            try {
                // The position comes from the adapter and can be stale if the list changed after
                // layout. The resulting IndexOutOfBoundsException is caught below.
                Message message = (Message) mAdapter.get(position);
                // Locks the clicked row before the message screen is launched, so a quick second
                // tap cannot launch it twice.
                handleClickEvent(position);
                // Only SYS, TXT and PIC messages open the message screen; other types get only the
                // two-second click lock.
                switch (message.getType()) {
                    case "SYS":
                    case "TXT":
                    case "PIC":
                        WSFragmentActivity.launchMessage(mActivity, mChannel, message.getMessageKey(), mIsVotingEnabled);
                        break;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onActionClick(View view, int actionId, int position) {
            if (!isAdded()) return;

            // Action ids: 2 opens the settings dialog, 3 the profile, 5 and 6 open and close the
            // image popup, 7 removes a SYS row, and 8 to 11 are handed to Message.resolveType. Any
            // other id reaches voting.
            final Message message = (Message) mAdapter.get(position);
            switch (actionId) {
                case 2:
                    showSettingsDialog(message, position);
                    break;
                case 3:
                    WSFragmentActivity.launchChatProfile(mActivity, message);
                    break;
                case 5:
                    handleImage(message, true);
                    break;
                case 6:
                    handleImage(message, false);
                    break;
                case 7:
                    removeSys(position);
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                    message.resolveType(mActivity, mView);
                    break;
                default:
                    // Only ids 0 (up) and 1 (down) vote, and only with an active session; other
                    // ids do nothing then. Without a session, the message key is recorded on
                    // mChannel before the login screen opens.
                    if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                        if (actionId == 0) {
                            voteUp(message, position);
                        } else if (actionId == 1) {
                            voteDown(message, position);
                        }
                    } else {
                        mChannel.setCurrentMessageKey(message.getMessageKey());
                        WSLoginActivity.launch(mActivity);
                    }
                    break;
            }
        }
    };

    /**
     * "mine" marks the list as user related. The user-related flag is also part of the cache
     * key.
     */
    public static WSChannelFragment newInstance(String id, boolean hasTopMargin, boolean mine, WSChannelMultiPageFragment.ChannelPageCallback callback) {
        // Marks the list as user related and sets the id, top margin and page callback. The
        // setters must run before the fragment's view is created, because onCreateView reads them.
        WSChannelFragment fragment = new WSChannelFragment();
        fragment.setChannelID(id);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setUserRelated(mine);
        fragment.setCallback(callback);
        return fragment;
    }

    /**
     * Same as the first factory, but mUserRelated stays false.
     */
    public static WSChannelFragment newInstance(String id, boolean hasTopMargin, WSChannelMultiPageFragment.ChannelPageCallback callback) {
        WSChannelFragment fragment = new WSChannelFragment();
        fragment.setChannelID(id);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setCallback(callback);
        return fragment;
    }

    /**
     * Leaves mChannelID empty, so onCreateView takes the id from channel.getChannel(). The given
     * channel is shown without reading the cache, and onResume skips the first fetch.
     */
    public static WSChannelFragment newInstance(Channel channel, boolean hasTopMargin, WSChannelMultiPageFragment.ChannelPageCallback callback) {
        WSChannelFragment fragment = new WSChannelFragment();
        fragment.setChannel(channel);
        fragment.setHasTopMargin(hasTopMargin);
        fragment.setCallback(callback);
        return fragment;
    }

    /**
     * Cache key is TAG + channel id + isMine, e.g. TAG + "42" + "true". readChannel builds the
     * same pattern from mChannelID and mUserRelated, so both parts must match for a cached copy to
     * be found. Both use the default preferences, which mPrefs holds.
     */
    public static void saveChannel(Context context, Channel channel, boolean isMine) {
        // A null context silently skips the write, and channel must not be null. Gson serializes
        // the whole channel, including its message list.
        if (context != null) {
            SharedPreferences prefs = com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(context);
            prefs.edit().putString(TAG + channel.getId() + isMine, new Gson().toJson(channel)).apply();
        }
    }

    /**
     * Returns null when mPrefs is unset or the key is missing. For id "42" and a list that is not
     * user related, the key is TAG + "42false". Gson throws on malformed JSON, and the call in
     * onCreateView catches that.
     */
    private Channel readChannel() {
        if (mPrefs != null && mPrefs.getString(TAG + mChannelID + mUserRelated, null) != null) {
            return new Gson().fromJson(mPrefs.getString(TAG + mChannelID + mUserRelated, ""), Channel.class);
        }
        return null;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    public void setChannelID(String channelID) {
        mChannelID = channelID;
    }

    public void setChannel(Channel channel) {
        mChannel = channel;
    }

    public void setCallback(WSChannelMultiPageFragment.ChannelPageCallback multiChannelCallback) {
        mMultiChannelCallback = multiChannelCallback;
    }

    public boolean hasTopMargin() {
        return mHasTopMargin;
    }

    public void setUserRelated(boolean isMyChannel) {
        this.mUserRelated = isMyChannel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The broadcast manager is obtained only when a context exists; without it,
        // notifyViewObserver sends nothing.
        mSettings = DefaultSettings.getInstance();
        if (getContext() != null) {
            mViewObserver = LocalBroadcastManager.getInstance(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_channel, container, false);

        try {
            // Precondition: either an id or a Channel must have been set. With neither, mChannel
            // is null here, and the outer catch logs the error and returns a view that is only
            // partly set up.
            if (mChannelID == null || mChannelID.isEmpty()) {
                mChannelID = mChannel.getChannel();
            }

            mRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
            mRecyclerView = mView.findViewById(R.id.recycler_view);
            mLoadingWheel = mView.findViewById(R.id.loading_wheel);
            mProgressBar = mView.findViewById(R.id.progress_bar);
            mProgressBar.setIndeterminate(true);
            mEmptyView = mView.findViewById(R.id.empty_view);

            // This text can be replaced later by createMessageList, checkAdapterSize or remove.
            if (mUserRelated) {
                mEmptyView.setText(com.ixlelio.gntutils.Utils.getPoliteText(getContext(), R.string.polite_no_messages_of_mine, R.string.no_messages_of_mine));
            }

            mAdapter = new MessageAdapter(mActivity, mHasTopMargin);
            // This must happen before setAdapter. RecyclerView rejects a change to stable ids once
            // the adapter has observers.
            mAdapter.setHasStableIds(true);
            mAdapter.setOnItemClickListener(mItemClickListener);

            try {
                // A supplied or cached channel is shown at once, which is why this comes after the
                // views are looked up. A failure in the cached data is caught here, so the rest of
                // the view is still set up.
                mChannel = mChannel == null ? readChannel() : mChannel;
                if (mChannel != null) {
                    resolveResponse(mChannel.getObjects());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A custom manager lets handleImage freeze vertical scrolling while the popup is open.
            mLinearLayoutManager = new ChannelLayoutManager(getContext());

            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            mRecyclerView.setAdapter(mAdapter);

            // Keeps up to 20 off-screen item views before they are recycled.
            mRecyclerView.setItemViewCacheSize(20);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

            // A pull refresh fetches again without scrolling to the top afterwards.
            mRefreshLayout.setOnRefreshListener(() -> {
                getMessages(false);
            });

            // When the page has a top margin, the refresh spinner's end position and the empty
            // text's top padding are moved down by the same margin.
            if (mSettings != null && mHasTopMargin) {
                mRefreshLayout.setProgressViewOffset(false, 0, mSettings.getTopMargin(mActivity));
                mEmptyView.setPadding(20, mSettings.getTopMargin(mActivity), 0, 0);
            }
            mRecyclerView.addDefaultLargeItemDecoration();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        // A fetch runs only when no channel is known yet; otherwise only the visibility of the
        // list and empty view is settled. onShare makes the progress bar visible, and coming back
        // here hides it.
        super.onResume();
        if (mChannel == null) {
            getMessages(false);
        } else {
            setUpRecyclerView();
        }
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refresh() {
        // Runs the base refresh, then fetches again without a scroll to the top.
        super.refresh();
        getMessages(false);
    }

    /**
     * Asks for the channel with its messages included, and the user-related flag sent as 1 or 0.
     * The result arrives in mChannelCallBack. With isNewMessage true, the list scrolls to position
     * 0 once results with items are shown.
     */
    void getMessages(boolean isNewMessage) {
        mNewMessage = isNewMessage;
        try {

            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("includemessages", "true");
            params.put("userrelated", mUserRelated ? "1" : "0");
            WSApi.getChannel(getContext(), mChannelID, params, mChannelCallBack, mUserRelated);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the list or the empty view from the adapter count, then stops both loading indicators.
     * An exception, such as views not yet created, is logged and a generic error toast is shown.
     */
    private void setUpRecyclerView() {
        try {
            if (mAdapter.getItemCount() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                if (mNewMessage) {
                    try {
                        mNewMessage = false;
                        mRecyclerView.smoothScrollToPosition(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
            mLoadingWheel.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(mActivity, R.string.default_error_message);
        }
    }

    private void showSettingsDialog(final Message message, final int position) {
        if (message == null || mChannelID.isEmpty()) return;
        // The dialog's options depend on whether the message is owned and on its delete scope.
        com.ixlelio.gntutils.DialogUtils.createMessageDialog(mActivity, message.isOwned(), message.getScopes().canDelete(), message.getScopes().canDelete(), new com.ixlelio.gntutils.DialogUtils.MessageDialogListener() {
            @Override
            public void onDelete(AlertDialog dialog) {
                // Deleting needs a session. Without one, the message key is recorded on mChannel,
                // as for voting, before login opens. Hiding opens login without recording the key.
                if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                    deleteMessage(message, position);
                } else {
                    mChannel.setCurrentMessageKey(message.getMessageKey());
                    WSLoginActivity.launch(mActivity);
                }
                dialog.dismiss();
            }

            @Override
            public void onHide(AlertDialog dialog) {
                if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                    hideMessage(message, position);
                } else {
                    WSLoginActivity.launch(mActivity);
                }
                dialog.dismiss();
            }

            @Override
            public void onShare(AlertDialog dialog) {

                // TXT messages share their text, and PIC messages load the image with Picasso and
                // share the bitmap once it arrives. Other types, empty text and empty media share
                // nothing. A failed image load does nothing.
                switch (message.getType()) {
                    case "TXT":
                        if (!message.getMessage().isEmpty()) {
                            SocialShare.shareText(mActivity, message.getMessage());
                        }
                        break;
                    case "PIC":
                        if (!message.getMedia().isEmpty()) {
                            Picasso.get().load(message.getMedia()).into(mShareTarget = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    SocialShare.shareBitmapOnSystem(mActivity, bitmap, "photo");
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });
                        }
                        break;
                }

                // Shown in every case, including when nothing is shared. It stays visible until
                // onResume hides it.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                dialog.dismiss();
            }

            @Override
            public void onFlag(AlertDialog dialog) {
                // No result callback is passed, so the dialog closes without knowing how flagging
                // ended.
                notifyMessage(message);
                dialog.dismiss();
            }

        }).show();
    }

    /**
     * Every response body is logged. A 404 also removes the row at position and rewrites the
     * cache. Errors without a response are ignored.
     */
    private void handleErrors(VolleyError error, int position) {
        if (error != null && error.networkResponse != null) {
            Logger.e(TAG, error);
            try {
                if (error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND && mAdapter != null) {
                    mAdapter.remove(position);
                    mAdapter.notifyDataSetChanged();
                    updateList();
                }

                String message = new String(error.networkResponse.data, "UTF-8");
                Logger.e(TAG, message);
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    /**
     * The vote is applied to the adapter item before the request is sent, and a failed request
     * leaves it applied. ACTION_VOTE_UP is sent to observers only on success.
     */
    private void voteUp(final Message message, final int position) {
        // The adapter item at position and message are normally the same object. If position is
        // stale, the local update is skipped, but the request is still sent for message.
        try {
            ((Message) mAdapter.get(position)).voteUp();
            ((Message) mAdapter.get(position)).setVote(Message.UPVOTED);
            mAdapter.notifyItemChanged(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        message.voteUp(getContext(), new WsApi.Callback() {

            @Override
            public void onError(Throwable error) {
                if (error != null) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Interaction interaction) {
                notifyViewObserver(ACTION_VOTE_UP, position);
            }
        });
    }

    /**
     * Works like voteUp, with DOWNVOTED and ACTION_VOTE_DOWN.
     */
    private void voteDown(final Message message, final int position) {
        try {
            ((Message) mAdapter.get(position)).voteDown();
            ((Message) mAdapter.get(position)).setVote(Message.DOWNVOTED);
            mAdapter.notifyItemChanged(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        message.voteDown(getContext(), new WsApi.Callback() {

            @Override
            public void onError(Throwable error) {
                if (error != null) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Interaction interaction) {
                notifyViewObserver(ACTION_VOTE_DOWN, position);
            }
        });
    }

    private void deleteMessage(final Message message, final int position) {
        // Errors go to handleErrors. A success counts only when the body contains "OK"; a null
        // body or any other body changes nothing.
        if (message == null || mChannelID.isEmpty()) return;
        message.delete(getContext(), mChannelID, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onError(@Nullable VolleyError error) {
                handleErrors(error, position);
            }

            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    Logger.i(response);
                    if (response.contains("OK")) {
                        notifyViewObserver(ACTION_DELETE, position);
                        // Pages of a multi-page channel are told by the broadcast; alone, the page removes the row.
                        if (mMultiChannelCallback == null) remove(position);
                    }
                }
            }
        });
    }

    private void hideMessage(final Message message, final int position) {
        // Unlike delete, errors are only logged, and a 404 removes nothing. Success needs "OK" in
        // the body, as for delete.
        if (message == null || mChannelID.isEmpty()) return;
        message.hide(getContext(), mChannelID, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onError(@Nullable VolleyError error) {
                if (error != null) {
                    Logger.e(error.toString());
                }
            }

            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    Logger.i(response);
                    if (response.contains("OK")) {
                        notifyViewObserver(ACTION_HIDE, position);
                        // Pages of a multi-page channel are told by the broadcast; alone, the page removes the row.
                        if (mMultiChannelCallback == null) remove(position);
                    }
                }
            }
        });
    }

    private void notifyMessage(final Message message) {
        if (message != null) {
            // Does nothing for a null message; nothing is reported back to the list.
            message.flagMessage(getContext(), "");
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the host activity before the base class handles back.
        if (mActivity != null) {
            mActivity.finish();
        }
        super.onBackPressed();
    }

    /**
     * A null list, reached from a 403, skips rebuilding and just settles the views around whatever
     * the adapter still holds.
     */
    private void resolveResponse(ArrayList<Message> response) {
        if (response != null) {
            createMessageList(response);
            mLoadingWheel.setVisibility(View.GONE);
            if (mRefreshLayout != null) {
                mRefreshLayout.setRefreshing(false);
            }
        } else {
            setUpRecyclerView();
        }
    }

    private void createMessageList(ArrayList<Message> response) {

        // A channel without write scope reports its scopes to the page callback, but it is still
        // listed below if it can be read.
        if (mChannel != null && !mChannel.getScopes().canWrite()) {
            if (mMultiChannelCallback != null) {
                mMultiChannelCallback.onScopeChanged(mChannel.getScopes());
            }
        }

        // Only a readable channel with at least one message reaches the list. An unreadable or
        // null channel shows the read-denied text, and an empty list shows the no-messages text.
        if (mChannel != null && mChannel.getScopes().canRead()) {

            if (response != null && response.size() > 0) {

                mRefreshLayout.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);

                // Voting is on only when the channel's general voting setting equals 1.
                mIsVotingEnabled = mChannel.getSettings().getGeneral().getVoting() == 1;

                // Removing through the iterator avoids ConcurrentModificationException. SYS
                // messages for which SysMessageViewHolder.isSysRemoved is true are taken out of the
                // response list itself.
                Iterator<Message> iterator = response.listIterator();
                while (iterator.hasNext()) {

                    Message message = iterator.next();
                    message.setVotingEnabled(mIsVotingEnabled);

                    if (message.getType().equals("SYS")) {
                        if (SysMessageViewHolder.isSysRemoved(getContext(), message.getMessageKey())) {
                            iterator.remove();
                        }
                    }
                }

                // The adapter's content is replaced completely by the filtered list.
                mAdapter.clear();
                mAdapter.addAll(response);
                mAdapter.notifyDataSetChanged();

                // One decoration is removed at index 0 for each SYS message that remains. For
                // example, two SYS messages remove the first two decorations. Running out of
                // decorations throws, and that is caught here.
                try {
                    for (Message message : response) {
                        if (message.getType().equals("SYS")) {
                            mRecyclerView.removeItemDecorationAt(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setUpRecyclerView();
                // Returning here skips the shared tail below, which would empty the adapter again.
                return;
            } else {
                mEmptyView.setText(!mUserRelated ? getString(R.string.no_messages) : com.ixlelio.gntutils.Utils.getPoliteText(getContext(), R.string.polite_no_messages_of_mine, R.string.no_messages_of_mine));
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            mEmptyView.setText(getString(R.string.scopes_read_denied));
            mEmptyView.setVisibility(View.VISIBLE);

            if (mChannel != null && mMultiChannelCallback != null) {
                mMultiChannelCallback.onScopeChanged(mChannel.getScopes());
            }
        }
        // Shared tail for the empty and unreadable cases. It shows the container, stops the
        // loading indicators and clears the adapter, with no notify call afterwards.
        mRefreshLayout.setVisibility(View.VISIBLE);
        mLoadingWheel.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);

        if (mAdapter != null) {
            mAdapter.clear();
        }
    }

    /**
     * Returns the first visible adapter position, 0 when there is no view or layout manager, and
     * RecyclerView.NO_POSITION when nothing is laid out.
     */
    public int getCurrentUserPosition() {
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            return ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Every attached page empties its list; only user-related pages also switch to the read-denied
     * text and make it the empty view.
     */
    void clearAdapter() {
        if (isAdded()) {
            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            if (mUserRelated && mEmptyView != null) {
                mEmptyView.setText(getString(R.string.scopes_read_denied));
                if (mRecyclerView != null) {
                    mRecyclerView.setEmptyView(mEmptyView);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }
                mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses the empty text from the read scope (read-denied when the channel is unknown) and
     * registers mEmptyView as the list's empty view. It does not change the items.
     */
    void checkAdapterSize() {
        if (isAdded()) {
            if (mChannel != null && mChannel.getScopes().canRead()) {
                if (mEmptyView != null) {
                    mEmptyView.setText(mUserRelated ? com.ixlelio.gntutils.Utils.getPoliteText(getContext(), R.string.polite_no_messages_of_mine, R.string.no_messages_of_mine)
                            : getString(R.string.no_messages));
                }
            } else {
                if (mEmptyView != null) {
                    mEmptyView.setText(getString(R.string.scopes_read_denied));
                }
            }
            if (mRecyclerView != null) {
                mRecyclerView.setEmptyView(mEmptyView);
            }
        }
    }

    @Override
    public void scrollToTop() {
        // Does nothing before the view is created.
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    // Disables the clicked item for two seconds to block repeated clicks
    private void handleClickEvent(int position) {
        // Only views tagged with a TextMessageViewHolder or MessageViewHolder are toggled. The
        // Handler is bound to the calling thread's looper, and the click comes in on the main
        // thread.
        if (mRecyclerView != null) {
            // findViewByPosition returns only an item that is currently laid out.
            final LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            View view = layoutManager.findViewByPosition(position);
            final Object tag = view.getTag();

            if (tag instanceof TextMessageViewHolder) {
                ((TextMessageViewHolder) tag).itemView.setClickable(false);
            } else if (tag instanceof MessageViewHolder) {
                ((MessageViewHolder) tag).itemView.setClickable(false);
            }

            // The lambda keeps the tag, so the same holder is made clickable again after 2000 ms,
            // even if it has since been bound to another item.
            new Handler().postDelayed(() -> {
                if (tag instanceof TextMessageViewHolder) {
                    ((TextMessageViewHolder) tag).itemView.setClickable(true);
                } else if (tag instanceof MessageViewHolder) {
                    ((MessageViewHolder) tag).itemView.setClickable(true);
                }
            }, 2000);
        }
    }

    /**
     * Also catches exceptions other than the IndexOutOfBoundsException that remove handles.
     */
    private void removeSys(int position) {
        try {
            remove(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends VIEW_OBSERVER with the extras "action" and "pos". It is skipped when onCreate had no
     * context.
     */
    private void notifyViewObserver(int action, int position) {
        if (mViewObserver != null) {
            Intent resultIntent = new Intent(VIEW_OBSERVER);
            resultIntent.putExtra("action", action);
            resultIntent.putExtra("pos", position);
            mViewObserver.sendBroadcast(resultIntent);
        }
    }

    /**
     * Removes the row, rewrites the cache through updateList and, when no items remain, sets the
     * no-messages text as the empty view. Nothing happens when the fragment is detached or no
     * adapter exists.
     */
    public void remove(int position) {
        if (isAdded()) {
            if (mAdapter != null) {
                try {
                    mAdapter.remove(position);
                    mAdapter.notifyDataSetChanged();
                    updateList();

                    if (mAdapter.getAll().size() == 0) {
                        mEmptyView.setText(!mUserRelated ? getString(R.string.no_messages) : com.ixlelio.gntutils.Utils.getPoliteText(getContext(), R.string.polite_no_messages_of_mine, R.string.no_messages_of_mine));
                        mRecyclerView.setEmptyView(mEmptyView);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies a vote reported by another page. Only user-related lists react, and only to
     * ACTION_VOTE_UP and ACTION_VOTE_DOWN, while any other action still rewrites the cache.
     */
    void updateAdapter(int actionType, int position) {
        if (mAdapter != null && mUserRelated) {
            switch (actionType) {
                case ACTION_VOTE_UP:
                    try {
                        ((Message) mAdapter.get(position)).voteUp();
                        ((Message) mAdapter.get(position)).setVote(Message.UPVOTED);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
                case ACTION_VOTE_DOWN:
                    try {
                        ((Message) mAdapter.get(position)).voteDown();
                        ((Message) mAdapter.get(position)).setVote(Message.DOWNVOTED);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    break;
            }

            // Runs after every action type on a user-related list, so even actions other than
            // votes refresh the row and rewrite the cache.
            mAdapter.notifyItemChanged(position);
            updateList();
        }
    }

    /**
     * Rebuilds the channel's list from the adapter, keeping only Message items, and caches it. A
     * later readChannel therefore returns the list with the local removals and votes applied.
     */
    private void updateList() {
        if (mChannel != null && mAdapter != null) {
            ArrayList<Message> messages = new ArrayList<>();
            for (int i = 0; i < mAdapter.getAll().size(); i++) {
                if (mAdapter.get(i) instanceof Message) {
                    messages.add(((Message) mAdapter.get(i)));
                }
            }
            mChannel.setObjects(messages);
            saveChannel(getContext(), mChannel, mUserRelated);
        }
    }

    private void handleImage(Message message, boolean isFullScreen) {
        if (message != null) {

            // Opening needs isFullScreen true and no popup open; while it is open, refresh and
            // scrolling are turned off and the page callback is told. Any other call, including a
            // second open request before the dismiss callback has reset mIsFullscreen, takes the
            // close branch.
            if (isFullScreen && !mIsFullscreen) {

                mMessageImagePopup = ImagePopup.newInstance(mActivity, mView, message.getMedia(), message.getMediaRatio());
                mMessageImagePopup.createPopUpWindow();
                if (mRefreshLayout != null) {
                    mRefreshLayout.setEnabled(false);
                    mRefreshLayout.setRefreshing(false);
                }
                if (mLinearLayoutManager != null) {
                    mLinearLayoutManager.setScrollEnabled(false);
                }
                if (mMultiChannelCallback != null) {
                    mMultiChannelCallback.onChange(isFullScreen);
                }
                mIsFullscreen = true;


            } else {
                // Closing turns refresh and scrolling back on and tells the callback right away.
                // mIsFullscreen becomes false only when the popup's dismiss callback runs.
                ThemeUtils.colorizeStatusBar(mActivity);
                if (mMessageImagePopup != null) {
                    mMessageImagePopup.dismissDialog(() -> {
                        mIsFullscreen = false;
                    });
                }
                if (mRefreshLayout != null) {
                    mRefreshLayout.setEnabled(true);
                }
                if (mLinearLayoutManager != null) {
                    mLinearLayoutManager.setScrollEnabled(true);
                }
                if (mMultiChannelCallback != null) {
                    mMultiChannelCallback.onChange(isFullScreen);
                }
            }
        }
    }

    private void openLinkInFacebookApp(Content content) {
        try {
            if (getContext() != null) {
                // getApplicationInfo throws when the named package is not installed, and the catch
                // then opens the content as HTML. When it is installed and enabled, the link is
                // wrapped in that app's URI scheme; when it is disabled, the plain link is viewed.
                // Without a context, the HTML screen opens directly.
                PackageManager pm = getContext().getPackageManager();
                Uri uri = Uri.parse(content.getContent());
                ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
                if (applicationInfo.enabled) {
                    uri = Uri.parse("fb://facewebmodal/f?href=" + content.getContent());
                }
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(facebookIntent);
            } else {
                WSFragmentActivity.launchHTMLContent(mActivity, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WSFragmentActivity.launchHTMLContent(mActivity, content);
        }
    }

    /**
     * A LinearLayoutManager whose vertical scrolling can be switched off.
     */
    public class ChannelLayoutManager extends LinearLayoutManager {

        private boolean mIsScrollEnabled = true;

        ChannelLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean canScrollVertically() {
            // Scrolling requires both the local flag and the base manager's own check.
            return mIsScrollEnabled && super.canScrollVertically();
        }

        void setScrollEnabled(boolean scrollEnabled) {
            mIsScrollEnabled = scrollEnabled;
        }
    }
}

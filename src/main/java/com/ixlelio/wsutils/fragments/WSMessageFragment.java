/*
 * Shows one message and its replies as a scrollable list, and lets the user vote on, share, flag,
 * hide or delete them, or open the full image. Data comes in through getMessages, whose result
 * reaches mReplyCallBack and then createMessageList; that method rebuilds the ReplyAdapter with
 * the message at row 0 and the replies after it, then adjusts visibility through
 * setUpRecyclerView. Row taps go to mItemClickListener, which sends header actions to
 * handleHeaderAction and reply actions to the vote, dialog and image helpers. Outcomes are
 * announced to other screens through notifyViewObserver broadcasts. Upload progress arrives as
 * local broadcasts that drive the upload banner and trigger a refetch.
 */
package com.ixlelio.wsutils.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.b.AnimationUtils;
import com.ixlelio.gntutils.external.CircleImageView;
import com.ixlelio.gntutils.location.LocationTracker;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.SocialShare;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.gntutils.widgets.GNTRecyclerView;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.a.ReplyAdapter;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.f.ImagePopup;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.MessageReplies;
import com.ixlelio.wsutils.objects.Reply;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;

public class WSMessageFragment extends WSBaseFragment {

    private static final String TAG = WSMessageFragment.class.getName();

    private GNTRecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private ReplyAdapter mAdapter;
    private ProgressWheel mLoadingWheel;
    private TextView mEmptyView;
    private TextView mLoadingView;
    private TextView mNewItemView;
    /**
     * LocalBroadcastManager used by notifyViewObserver; it is set in onCreate only when a context
     * is available, and while it is null no broadcast is sent.
     */
    private LocalBroadcastManager mViewObserver;

    /**
     * While true, the scroll listener added in onCreateView skips its body; setUpRecyclerView
     * later replaces that listener anyway.
     */
    protected boolean mPreventScrollListener = false;

    private GNTButton mButtonResponse;
    private GNTButton mButtonClose;

    /**
     * Key of the message to load; getMessages sends it to WSApi.getMessage, and it is also passed
     * to the producer screen when the user responds.
     */
    private String mMessageKey;
    /**
     * Header message. It stays null until the first successful fetch unless setMessage runs first;
     * createMessageList fills it only while it is null and afterwards only reads its scopes.
     */
    private Message mMessage;
    private Channel mChannel;
    private boolean mHasTopMargin;

    private View mUploadLayout;

    private View mView;

    private TextView mTitle;
    private CircleImageView mImage;
    private ProgressBar mProgressBar;

    private GNTToolbar mToolBar;

    /**
     * Sent as the "channel" request parameter, with null replaced by an empty string; the settings
     * dialogs and the delete and hide helpers do nothing while it is empty.
     */
    private String mChannelID;

    /**
     * True while the image popup is open; handleImage sets it when opening and clears it only in
     * the popup's dismiss callback.
     */
    private boolean mIsFullscreen = false;

    private ImagePopup mMessageImagePopup;
    private LocationTracker mLocationClient;
    /**
     * Kept as a field so handleImage can lock and unlock vertical scrolling while the image popup
     * is open.
     */
    private MessageLayoutManager mLinearLayoutManager;
    // Picasso holds its targets only weakly, so the picture being shared is held here.
    private Target mShareTarget;

    private DefaultSettings mSettings;

    /**
     * Copied onto the message and onto every reply in createMessageList before they reach the
     * adapter, so the rows can show or hide voting.
     */
    private boolean mIsVotingEnabled = true;

    /**
     * Passed to the login screen by the respond button, so that a successful login goes straight
     * on to the producer screen for this message; an aborted login does nothing.
     */
    private WSLoginActivity.LoginListener mLoginCallback = new WSLoginActivity.LoginListener() {
        @Override
        public void onAborted() {

        }

        @Override
        public void onLoggedIn() {
            WSFragmentActivity.launchProducer(mActivity, mChannel, mMessageKey);
        }
    };

    /**
     * Receives the result of getMessages. Success hands the replies to createMessageList; errors
     * hide the loading wheel and react to a few HTTP status codes.
     */
    private com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<MessageReplies> mReplyCallBack = new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<MessageReplies>() {
        @Override
        public void onError(VolleyError error) {
            // The response can arrive after the fragment has been detached, so nothing touches
            // views or resources unless it is still added.
            if (isAdded()) {
                if (error != null) {
                    Logger.e(TAG, error);
                }

                if (mLoadingWheel != null)
                    mLoadingWheel.setVisibility(View.GONE);

                // Only errors carrying a network response are inspected further; timeouts and
                // other errors without one are just logged.
                if (error != null && error.networkResponse != null) {

                    try {
                        int code = error.networkResponse.statusCode;

                        /* handle the common errors */
                        String data = new String(error.networkResponse.data, "UTF-8");

                        Logger.e(data);

                        // An empty body skips the status handling entirely, so a 403 or 404 with
                        // no body only logs.
                        if (!data.isEmpty() && getContext() != null) {
                            switch (code) {
                                // A 403 changes the view only when the body contains the text
                                // "SUBSCRIPTION REQUIRED"; it then shows the read-denied text as
                                // the recycler's empty view. Other 403 bodies are ignored.
                                case 403:
                                    if (data.contains("SUBSCRIPTION REQUIRED")) {
                                        mEmptyView.setText(getString(R.string.scopes_read_denied));
                                        mRecyclerView.setEmptyView(mEmptyView);
                                    }
                                    break;
                                // A 404 tells listeners to refresh their lists and then closes the
                                // hosting activity.
                                case 404:
                                    notifyViewObserver(ACTION_UPDATE_ONLY);
                                    if (mActivity != null) {
                                        mActivity.finish();
                                    }
                                    break;
                            }
                        }
                    } catch (UnsupportedEncodingException e) {

                    }
                }
            }
        }

        @Override
        public void onSuccess(final MessageReplies messageReplies) {
            createMessageList(messageReplies);
        }
    };

    /**
     * Dispatches row taps from the adapter. Row 0 holds the header Message and every other row
     * holds a Reply, so the item's type decides which handler runs.
     */
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener = new com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onActionClick(View v, int action, int position) {
            if (isAdded()) {
                // The header item goes to handleHeaderAction, and the method returns so that the
                // item is never cast to Reply.
                if (mAdapter.get(position) instanceof Message) {
                    Message message = (Message) mAdapter.get(position);

                    if (message != null)
                        handleHeaderAction(message, action, position);

                    return;
                }

                // Any row that is not a Message is cast to Reply here.
                Reply reply = (Reply) mAdapter.get(position);

                if (reply != null) {
                    switch (action) {
                        case ReplyAdapter.ACTION_SETTINGS:
                            showReplySettingsDialog(reply, position);
                            break;
                        // Builds a bare Message carrying only the reply author's screen name and
                        // user id, which is what launchChatProfile is given here.
                        case 3:

                            Message message = new Message();
                            message.setUser_From_Screenname(reply.getUser_From_Screenname());
                            message.setUser_Id_From(reply.getUserIdFrom());

                            WSFragmentActivity.launchChatProfile(mActivity, message);
                            
                            break;
                        case ReplyAdapter.ACTION_IMAGE_SHOW:
                            handleImage(reply.getMedia(), reply.getMediaRatio(), true);
                            break;
                        case ReplyAdapter.ACTION_IMAGE_HIDE:
                            handleImage(reply.getMedia(), reply.getMediaRatio(), false);
                            break;
                        default:
                            // Voting needs an active session; without one the login screen opens,
                            // and this call passes no callback, so the vote is not resumed after
                            // login.
                            if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                                switch (action) {
                                    case ReplyAdapter.ACTION_VOTE_DOWN:
                                        voteDown(reply, position);
                                        break;
                                    case ReplyAdapter.ACTION_VOTE_UP:
                                        voteUp(reply, position);
                                        break;
                                }
                            } else {
                                WSLoginActivity.launch(mActivity);
                            }
                            break;
                    }
                }

            }
        }

        @Override
        public void onItemClick(View v, int position) {
            if (isAdded()) {
                String type =  (((Message) mAdapter.get(position)).getType());

                switch (type) {
                    case "PIC":

                        break;
                }
            }
        }
    };

    /**
     * Creates the fragment and fills its fields through the setters before Android calls onCreate
     * or onCreateView, both of which read them. The channel must not be null, since its id is read
     * at once; the message itself is left unset and is filled by the first fetch.
     */
    public static WSMessageFragment newInstance(Channel channel, String key,
                                                boolean votingEnabled, boolean hasTopMargin) {

        WSMessageFragment messageFragment = new WSMessageFragment();
        messageFragment.setHasTopMargin(hasTopMargin);
        messageFragment.setChannelID(channel.getChannel());
        messageFragment.setChannel(channel);
        messageFragment.setMessageKey(key);
        messageFragment.setVotingEnabled(votingEnabled);

        return messageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are read later by setToolBar, setupUser and the top-margin handling in
        // onCreateView.
        mSettings = DefaultSettings.getInstance();

        //register message receiver's
        registerUploadFinishedReceiver();
        // Both upload receivers are registered here and unregistered in onDestroy, so they outlive
        // the view; their callbacks check isAdded or null-check views for that reason.
        registerUploadTrackerReceiver();

        if (mActivity != null) {
            mActivity.registerConnectionReceiver();

            if (mActivity.getGoogleApiClient() != null) {
                // A location tracker is built only when the activity offers a Google API client
                // and the channel asks for location; onStart and onStop then connect and
                // disconnect it.
                if (mChannel != null && mChannel.getLocation()) {
                    mLocationClient = new LocationTracker(mActivity, mActivity.getGoogleApiClient());
                }
            }
        }

        if (getContext() != null) {
            mViewObserver = LocalBroadcastManager.getInstance(getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything after inflation is inside one try block, so a failure leaves the remaining
        // views null; later methods null-check several of them for that reason.
        mView = inflater.inflate(R.layout.fragment_message, container, false);

        try {
            mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
            mRecyclerView = (GNTRecyclerView) mView.findViewById(R.id.recycler_view);
            mLoadingWheel = (ProgressWheel) mView.findViewById(R.id.loading_wheel);
            mEmptyView = (TextView) mView.findViewById(R.id.empty_view);
            mLoadingView = (TextView) mView.findViewById(R.id.loading_view);
            mNewItemView = (TextView) mView.findViewById(R.id.new_items);
            mButtonResponse = (GNTButton) mView.findViewById(R.id.button_chat);
            mButtonClose = (GNTButton) mView.findViewById(R.id.button_close);

            mUploadLayout = mView.findViewById(R.id.notification_upload_layout);
            mToolBar = (GNTToolbar) mView.findViewById(R.id.toolbar);

            // The adapter gets mMessage as it is at this point, which is null unless setMessage
            // was called before the view was created.
            mAdapter = new ReplyAdapter(mActivity, mHasTopMargin, mMessage);

            // setToolBar needs mView and mToolBar, so it runs only after both have been assigned
            // above.
            setToolBar();

            mProgressBar = (ProgressBar) mView.findViewById(R.id.progress_bar);
            mProgressBar.setIndeterminate(true);

            // Without a channel the respond button gets no click listener. With one, an active
            // session opens the producer directly; otherwise the login screen opens with
            // mLoginCallback, which opens the producer after a successful login.
            if (mChannel != null) {
                mButtonResponse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                            WSFragmentActivity.launchProducer(mActivity, mChannel, mMessageKey);
                        } else {
                            WSLoginActivity.launch(mActivity, mLoginCallback);
                        }

                    }
                });
            }

            mRecyclerView.setHasFixedSize(true);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (!mPreventScrollListener) {
                        rv.getChildAt(0);
                    }
                }
            });

            mAdapter.setOnItemClickListener(mItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
            // The custom layout manager lets handleImage switch off vertical scrolling while an
            // image is shown full screen.
            mLinearLayoutManager = new MessageLayoutManager(getContext());
            
            mRecyclerView.setLayoutManager(mLinearLayoutManager);

            // Pull-to-refresh refetches; the spinner is stopped in setUpRecyclerView once the
            // result has been applied.
            mRefreshLayout.setOnRefreshListener(() -> getMessages());

            mRecyclerView.addDefaultLargeItemDecoration();

            // With a top margin, the refresh indicator and the empty-view text are pushed down by
            // the same settings margin, so the toolbar area does not cover them.
            if (mHasTopMargin) {
                mRefreshLayout.setProgressViewOffset(false, 0, mSettings.getTopMargin(mActivity));
                mEmptyView.setPadding(20, mSettings.getTopMargin(mActivity), 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The adapter exists once onCreateView has got that far, so every resume refetches the
            // message and its replies, including the first one.
            if (mAdapter != null) {
                getMessages();
            } else {
                setUpRecyclerView();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hides the progress bar that the share action shows, so it disappears when the user comes
        // back from the share sheet.
        if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connects only if the channel still asks for location; onStop disconnects whenever a
        // tracker exists.
        if (mLocationClient != null && mChannel != null && mChannel.getLocation())
            mLocationClient.connectClient();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mLocationClient != null) {
            mLocationClient.disconnectClient();
        }
    }

    /**
     * Closes the hosting activity with the zoom transition; the toolbar's back arrow and the 404
     * path both end the screen this way or through finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mActivity != null) {
            mActivity.finish();
            mActivity.overridePendingTransition(R.anim.zoom_in,
                    R.anim.zoom_out);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receivers that onCreate registered; failures are printed and ignored.
        unregisterUploadFinishedReceiver();
        unregisterUploadTrackerReceiver();
    }

    /**
     * On broadcast to update UI
     */
    protected BroadcastReceiver mUploadFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both upload receivers listen for the same "ws_upload_observer" action, so every such
            // broadcast reaches both. This one reacts to every broadcast regardless of extras: it
            // refetches the list and fades out the upload banner.
            if (isAdded()) {
                getMessages();

                // A two-second fade-out; when it ends the toolbar comes back and the banner is
                // removed from the layout.
                Animation animationOut = new AlphaAnimation(1.0f, 0.0f);
                animationOut.setDuration(2000);
                animationOut.setRepeatMode(Animation.REVERSE);
                animationOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (mToolBar != null)
                            mToolBar.setVisibility(View.VISIBLE);

                        if (mUploadLayout != null)
                            mUploadLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                if (mUploadLayout != null)
                    mUploadLayout.setAnimation(animationOut);

                // Shows the toolbar again after three seconds in any case, even if the fade-out
                // never runs its end callback, for example when the banner is missing.
                new Handler().postDelayed(() -> {
                    if (mToolBar != null)
                        mToolBar.setVisibility(View.VISIBLE);

                }, 3000);
            }
        }
    };

    /**
     * On broadcast to update UI
     */
    protected BroadcastReceiver mUploadTrackerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the upload action, and only while the fragment is added.
            if (isAdded() && intent != null && intent.getAction() != null &&
                    intent.getAction().equals("ws_upload_observer")) {

                boolean uploadActions = intent.getBooleanExtra("upload_actions", false);
                boolean uploadText = intent.getBooleanExtra("upload_text", false);

                // The banner is shown only when "upload_actions" is true and "upload_text" is
                // false; any other combination leaves the UI as it is.
                if (uploadActions && !uploadText) {
                    try {
                        mToolBar.setVisibility(View.INVISIBLE);

                        if (mUploadLayout != null) {
                            // The banner fades in over one second in place of the toolbar, which
                            // is made invisible rather than gone so that the layout keeps its
                            // space.
                            Animation animationIn = new AlphaAnimation(0.0f, 1.0f);
                            animationIn.setDuration(1000);
                            animationIn.setRepeatMode(Animation.REVERSE);
                            mUploadLayout.setVisibility(View.VISIBLE);
                            animationIn.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // At the start of the fade the upload text is hidden and then
                                    // scale-faded in, starting from a scale of 0.5, inside the
                                    // banner.
                                    if (mView.findViewById(R.id.upload_text) != null) {
                                        mView.findViewById(R.id.upload_text).setVisibility(View.INVISIBLE);

                                        AnimationUtils.scaleFadeInAnimation((ViewGroup) mUploadLayout,
                                                mView.findViewById(R.id.upload_text), 0.5f, null);
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            mUploadLayout.setAnimation(animationIn);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Registers against mActivity, so it depends on the base class having set mActivity before
     * onCreate; any exception is printed and the receiver stays unregistered.
     */
    protected void registerUploadFinishedReceiver() {
        IntentFilter mIntentFilter = new IntentFilter("ws_upload_observer");

        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadFinishedReceiver, mIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void registerUploadTrackerReceiver() {
        IntentFilter mIntentFilter = new IntentFilter("ws_upload_observer");

        try {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadTrackerReceiver, mIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters from the same LocalBroadcastManager instance, which is looked up again from
     * mActivity.
     */
    protected void unregisterUploadFinishedReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadFinishedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void unregisterUploadTrackerReceiver() {
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadTrackerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the toolbar as the activity's action bar, sets the back arrow and colours the bar
     * from the configured colour scheme.
     */
    private void setToolBar() {
        try {
            mToolBar.setVisibility(View.VISIBLE);

            mActivity.setSupportActionBar(mToolBar);

            mTitle = (TextView) mView.findViewById(R.id.title);
            mImage = (CircleImageView) mView.findViewById(R.id.image);

            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null);

            mToolBar.setNavigationIcon(drawable);
            // The back arrow follows the same path as a back press, which finishes the activity
            // with the zoom transition.
            mToolBar.setNavigationOnClickListener(v -> onBackPressed());

            ThemeUtils.setAppBarIconColor(mToolBar);

            // BLACK gives a black bar; DARK and LIGHT use the dark primary colour; any other
            // scheme gives a white bar, and only then is the title's text colour changed to the
            // primary text colour.
            DefaultSettings.ColorScheme color_scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();

            if (color_scheme.equals(DefaultSettings.ColorScheme.BLACK)) {
                mToolBar.setBackgroundColor(Color.BLACK);
            } else if (color_scheme.equals(DefaultSettings.ColorScheme.DARK)
                    || color_scheme.equals(DefaultSettings.ColorScheme.LIGHT)) {
                mToolBar.setBackgroundColor(colors.getDark_primary_color());
            } else {
                mTitle.setTextColor(colors.getPrimary_text_color());
                mToolBar.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the toolbar title. Only channels of type "N" show the message author's name and
     * picture and open the author's profile on a toolbar tap; other channels show the configured
     * display name.
     */
    private void setupUser() {
        try {
            if (mChannel.getType().equals("N")) {
                if (!mMessage.getUser_From_Screenname().isEmpty()) {
                    mTitle.setText(mMessage.getUser_From_Screenname());

                    // The avatar is made visible only after Picasso has loaded it, so a failed
                    // load leaves it hidden.
                    Picasso.get().load(mMessage.getUserImage()).into(mImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            mImage.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                } else {
                    mTitle.setText(mSettings.getDisplay_name());
                }

                // The profile listener is set even when the screen name is empty and the display
                // name is shown instead.
                if (mToolBar != null) {
                    mToolBar.setOnClickListener(v -> {
                                if (mMessage != null) {
                                    WSFragmentActivity.launchChatProfile(mActivity, mMessage);
                                }
                            });
                }
            } else {
                mTitle.setText(mSettings.getDisplay_name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls to the last row only when the header message belongs to someone else and at least
     * one reply also does. For example, a header plus four replies gives an adapter size of 5, so
     * the list scrolls to position 4.
     */
    private void scrollToEnd(MessageReplies replies) {
        if (mMessage != null && !mMessage.isOwned()) {
            for (Reply reply : replies.getReplies()) {
                if (!reply.isOwned()) {
                    mRecyclerView.scrollToPosition(mAdapter.getAll().size() - 1);
                }
            }
        }
    }

    /**
     * Rebuilds the list from a fetch result, copies scopes into the UI and finishes through
     * setUpRecyclerView. A null result shows the empty view instead.
     */
    private void createMessageList(MessageReplies messageReplies) {
        if (isAdded()) {

            if (messageReplies != null) {
                // Voting is applied to the fresh objects before they reach the adapter, since each
                // fetch replaces every item.
                messageReplies.getMessage().setVotingEnabled(mIsVotingEnabled);

                for (Reply reply : messageReplies.getReplies()) {
                    reply.setVotingEnabled(mIsVotingEnabled);
                }

                // The adapter is cleared and refilled, with the message at index 0 and the replies
                // from index 1. For example, three replies give four rows, and reply k is at
                // position k+1; the click and vote handlers rely on these positions.
                mAdapter.clear();
                mAdapter.add(0, messageReplies.getMessage());
                mAdapter.addAll(messageReplies.getReplies());
                mAdapter.notifyDataSetChanged();

                // For a message of type "SYS" the first item decoration is removed; the count
                // check keeps a repeated fetch from removing decorations that are no longer there.
                if (messageReplies.getMessage().getType().equals("SYS") && mRecyclerView.getItemDecorationCount() > 0) {
                    mRecyclerView.removeItemDecorationAt(0);
                }

                // The first fetch adopts the returned message as the header, fills the toolbar and
                // shows the respond button only with write scope.
                if (mMessage == null) {
                    try {
                        mMessage = messageReplies.getMessage();
                        setupUser();

                        if (mMessage != null) {
                            mButtonResponse.setVisibility(mMessage.getScopes().canWrite() ? View.VISIBLE : View.GONE);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else {

                    // On later fetches write scope can only show the respond button here; it is
                    // never hidden by this branch.
                    if (mMessage.getScopes().canWrite()) {
                        mButtonResponse.setVisibility(View.VISIBLE);
                    }

                    /* read scope */
                    if (mMessage.getScopes().canRead()) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyView.setVisibility(View.GONE);
                    } else {
                        // Without read scope the rows just added are removed again, so only the
                        // read-denied text remains as the empty view.
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        mEmptyView.setText(getString(R.string.scopes_read_denied));
                        mRecyclerView.setEmptyView(mEmptyView);
                    }
                }

                scrollToEnd(messageReplies);

                setUpRecyclerView();
            } else {
                // On a null result the empty view is attached and the loading wheel is hidden; the
                // refresh spinner is left as it is.
                mRecyclerView.setEmptyView(mEmptyView);
                mLoadingWheel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes effect at the next fetch, because createMessageList copies the flag onto the items at
     * that point.
     */
    public void setVotingEnabled(boolean enabled) {
        mIsVotingEnabled = enabled;
    }

    /**
     * Shows either the list or the empty view depending on the adapter's item count, and always
     * hides the loading wheel.
     */
    private void setUpRecyclerView() {
        if (isAdded()) {
            if (mAdapter.getItemCount() > 0) {
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                mLoadingWheel.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                mLoadingWheel.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
            }

            // Ends the pull-to-refresh spinner, whether the fetch was started by a pull or not.
            mRefreshLayout.setRefreshing(false);

            setUpOnScrollListener();
        }
    }

    private void setUpOnScrollListener() {
        // Removes every scroll listener, including the one added in onCreateView, before adding
        // the new one, so repeated fetches do not pile up listeners.
        mRecyclerView.clearOnScrollListeners();

        addParallaxScrolling();
    }

    public void addParallaxScrolling() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {
                    View firstChild = recyclerView.getChildAt(0);

                } catch (Exception e) {

                }
            }
        });
    }

    public void setMessageKey(String key) {
        mMessageKey = key;
    }

    /**
     * Must be called before onCreateView for the adapter to receive the message; otherwise the
     * first fetch supplies it.
     */
    public void setMessage(Message message) {
        mMessage = message;
    }

    public void setChannel(Channel channel) {
        mChannel = channel;
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    public void setPreventScrollListener(boolean preventScrollListener) {
        mPreventScrollListener = preventScrollListener;
    }

    public void setChannelID(String channelID) {
        mChannelID = channelID;
    }

    /**
     * Starts an asynchronous fetch whose result arrives in mReplyCallBack; a null channel id is
     * sent as an empty string, and exceptions thrown while starting the request are printed.
     */
    private void getMessages() {
        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("channel", mChannelID != null ? mChannelID : "");

            WSApi.getMessage(getContext(), mMessageKey, params, mReplyCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* interaction handling */

    private void voteUpMessage(final Message message, final int position) {
        // Updates the header at its adapter position right away, before the server answers; the
        // server call below is made even if this local update throws.
        try {
            ((Message) mAdapter.get(position)).voteUp();
            ((Message) mAdapter.get(position)).setVote(Message.UPVOTED);
            mAdapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a successful message vote is broadcast, with ACTION_UPDATE_ONLY, so that other
        // screens refresh counts; errors are only printed.
        message.voteUp(getContext(), new WsApi.Callback () {
            @Override
            public void onSuccess(Interaction interaction) {
                notifyViewObserver(ACTION_UPDATE_ONLY);
            }

            @Override
            public void onError(Throwable error) {
                if (error != null) {
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Same local-then-remote order as voteUpMessage, but for a reply, and only
     * IndexOutOfBoundsException is caught around the local update.
     */
    private void voteUp(final Reply reply, final int position) {
        try {
            ((Reply) mAdapter.get(position)).voteUp();
            ((Reply) mAdapter.get(position)).setVote(Reply.UPVOTED);
            mAdapter.notifyItemChanged(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Reply votes are not broadcast on success; the local update above is the only UI change.
        reply.voteUp(getContext(), new WsApi.Callback () {
            @Override
            public void onSuccess(Interaction interaction) {

            }

            @Override
            public void onError(Throwable error) {
                if (error != null) {
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirror of voteUpMessage that applies a down-vote to the header and sends it to the server.
     */
    private void voteDownMessage(final Message message, final int position) {
        try {
            ((Message) mAdapter.get(position)).voteDown();
            ((Message) mAdapter.get(position)).setVote(Message.DOWNVOTED);
            mAdapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

        message.voteDown(getContext(), new WsApi.Callback () {
            @Override
            public void onSuccess(Interaction interaction) {
                notifyViewObserver(ACTION_UPDATE_ONLY);
            }

            @Override
            public void onError(Throwable error) {
                if (error != null) {
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirror of voteUp that applies a down-vote to the reply at the given position and then sends
     * it to the server.
     */
    private void voteDown(final Reply reply, final int position) {
        try {
            ((Reply) mAdapter.get(position)).voteDown();
            ((Reply) mAdapter.get(position)).setVote(Reply.DOWNVOTED);
            mAdapter.notifyItemChanged(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        reply.voteDown(getContext(), new WsApi.Callback () {
            @Override
            public void onSuccess(Interaction interaction) {

            }

            @Override
            public void onError(Throwable error) {
                if (error != null) {
                    error.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles actions on the header row; settings and image actions need no session, and votes
     * need an active one.
     */
    private void handleHeaderAction(final Message message, int action, final int position) {
        switch (action) {
            case ReplyAdapter.ACTION_SETTINGS:
                showMessageSettingsDialog(message);
                break;
            case ReplyAdapter.ACTION_IMAGE_SHOW:
                handleImage(message.getMedia(), message.getMediaRatio(), true);
                break;
            case ReplyAdapter.ACTION_IMAGE_HIDE:
                handleImage(message.getMedia(), message.getMediaRatio(), false);
                break;
            // Any action other than the three above ends up here, and without a session it opens
            // the login screen even when the action is not one of the two votes.
            default:
                if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                    switch (action) {
                        case ReplyAdapter.ACTION_VOTE_DOWN:
                            voteDownMessage(message, position);
                            break;
                        case ReplyAdapter.ACTION_VOTE_UP:
                            voteUpMessage(message, position);
                            break;
                    }
                } else {
                    WSLoginActivity.launch(mActivity);
                }
                break;
        }
    }

    /**
     * Flags with an empty string as the second argument; no result is handled here.
     */
    private void flagMessage(Message message) {
        if (message != null) {
            message.flagMessage(getContext(), "");
        }
    }

    private void flagReply(Reply reply) {
        if (reply != null) {
            reply.flagReply(getContext(), "");
        }
    }

    /**
     * Deletes the header message. The server reply counts as success only if its body contains
     * "OK"; listeners then get ACTION_DELETE and the activity is closed, since nothing is left to
     * show.
     */
    private void deleteMessage(Message message) {
        if (message != null && !mChannelID.isEmpty()) {
            message.delete(getContext(), mChannelID, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    if (data != null) {
                        Logger.i(data);

                        if (data.contains("OK")) {
                            notifyViewObserver(ACTION_DELETE);
                            if (mActivity != null && !mActivity.isFinishing())
                                mActivity.finish();
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        Logger.e(error.toString());
                    }
                }
            });
        }
    }

    /**
     * Deletes a reply. The position is the one captured when the dialog opened, and on an "OK"
     * response that row is removed and the whole list is redrawn.
     */
    private void deleteReply(Reply reply, final int position) {
        if (reply != null && !mChannelID.isEmpty()) {
            reply.delete(getContext(), mChannelID, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    if (data != null) {
                        Logger.i(data);

                        if (data.contains("OK")) {
                            mAdapter.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        Logger.e(error.toString());
                    }
                }
            });
        }
    }

    /**
     * Like deleteMessage, but broadcasts ACTION_HIDE before closing the activity.
     */
    private void hideMessage(Message message) {
        if (message != null && !mChannelID.isEmpty()) {
            message.hide(getContext(), mChannelID, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    if (data != null) {
                        Logger.i(data);

                        if (data.contains("OK")) {
                            notifyViewObserver(ACTION_HIDE);

                            if (mActivity != null && !mActivity.isFinishing())
                                mActivity.finish();
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        Logger.e(error.toString());
                    }
                }
            });
        }
    }

    /**
     * Like deleteReply, removing the hidden reply's row on an "OK" response without refetching.
     */
    private void hideReply(Reply reply, final int position) {
        if (reply != null && !mChannelID.isEmpty()) {
            reply.hide(getContext(), mChannelID, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    if (data != null) {
                        Logger.i(data);

                        if (data.contains("OK")) {
                            mAdapter.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (error != null) {
                        Logger.e(error.toString());
                    }
                }
            });
        }
    }

    private void closeMessage() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("channel", mChannelID);
        params.put("status", "80");

        WSApi.closeMessage(getContext(), mMessageKey, params, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onError(VolleyError error) {
                if (error != null) {
                    Logger.e(TAG, error);
                }
            }

            @Override
            public void onSuccess(String data) {
                if (data != null) {
                    Logger.i(TAG, data);
                    notifyViewObserver(ACTION_CLOSE);
                    onBackPressed();
                }
            }
         });
    }

    /**
     * Opens the shared message dialog for a reply, passing whether it is owned and its delete
     * scope; each choice dismisses the dialog after starting its action.
     */
    private void showReplySettingsDialog(final Reply reply, final int position) {
        if (reply != null && !mChannelID.isEmpty()) {
            com.ixlelio.gntutils.DialogUtils.createMessageDialog(mActivity, reply.isOwned(),
                    reply.getScopes().canDelete(), reply.getScopes().canDelete(),
                    new com.ixlelio.gntutils.DialogUtils.MessageDialogListener() {
                        @Override
                        public void onShare(AlertDialog dialog) {
                            // Only "TXT" and "PIC" replies are shared; other types reach the
                            // progress bar and the dismiss without sharing.
                            switch (reply.getType()) {
                                case "TXT":
                                    if (!reply.getMessage().isEmpty()) {
                                        SocialShare.shareText(mActivity, reply.getMessage());
                                    }
                                    break;
                                case "PIC":
                                    if (!reply.getMedia().isEmpty()) {
                                        // The load target is stored in mShareTarget so that it
                                        // stays strongly referenced until the bitmap is ready; it
                                        // is then shared as "photo". A failed load shares nothing.
                                        Picasso.get().load(reply.getMedia()).into(mShareTarget = new Target() {

                                            @Override
                                            public void onBitmapLoaded(Bitmap icon, Picasso.LoadedFrom from) {
                                                SocialShare.shareBitmapOnSystem(mActivity, icon, "photo");
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable drawable) {

                                            }

                                            @Override
                                            public void onBitmapFailed(Exception e, Drawable drawable) {
                                            }

                                        });
                                    }
                                    break;
                            }

                            // The progress bar shown here is hidden again in onResume when the
                            // user returns.
                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }

                            dialog.dismiss();
                        }

                        @Override
                        public void onDelete(AlertDialog dialog) {
                            // Deleting and hiding a reply check the session synchronously; without
                            // a session the login screen opens and the action is not repeated
                            // afterwards.
                            if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                                deleteReply(reply, position);
                            } else {
                                WSLoginActivity.launch(mActivity);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onFlag(AlertDialog dialog) {
                            flagReply(reply);
                            dialog.dismiss();
                        }

                        @Override
                        public void onHide(AlertDialog dialog) {
                            if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                                hideReply(reply, position);
                            } else {
                                WSLoginActivity.launch(mActivity);
                            }
                            dialog.dismiss();
                        }

                    }).show();
        }
    }

    /**
     * Broadcasts a "ws_view_observer" intent whose int extra "action" holds the outcome (update
     * only, delete, hide or close), so that other screens can react.
     */
    private void notifyViewObserver(int action) {
        if (mViewObserver != null) {
            Intent intent = new Intent("ws_view_observer");
            intent.putExtra("action", action);
            mViewObserver.sendBroadcast(intent);
        }
    }

    /**
     * Opens the same dialog for the header message; share, flag and hide work as for replies,
     * while delete waits for an asynchronous session and token check.
     */
    private void showMessageSettingsDialog(final Message message) {
        if (message != null && !mChannelID.isEmpty()) {
            com.ixlelio.gntutils.DialogUtils.createMessageDialog(mActivity, message.isOwned(),
                    message.getScopes().canDelete(), message.getScopes().canDelete(),
                    new com.ixlelio.gntutils.DialogUtils.MessageDialogListener() {
                        @Override
                        public void onShare(AlertDialog dialog) {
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
                                            public void onBitmapLoaded(Bitmap icon, Picasso.LoadedFrom from) {
                                                SocialShare.shareBitmapOnSystem(mActivity, icon, "photo");
                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable drawable) {

                                            }

                                            @Override
                                            public void onBitmapFailed(Exception e, Drawable drawable) {
                                            }

                                        });
                                    }
                                    break;
                            }

                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }

                            dialog.dismiss();
                        }

                        @Override
                        public void onDelete(AlertDialog dialog) {
                            com.ixlelio.wsutils.k.SessionManager tokenHandler = com.ixlelio.wsutils.k.SessionManager.getInstance();

                            if (tokenHandler != null) {
                                // The delete runs only if the session check reports an active
                                // session; an inactive session opens the login screen and the
                                // no-connection case does nothing.
                                tokenHandler.isSessionActiveAndTokenRefreshed(new com.ixlelio.wsutils.k.SessionManager.SessionStateCallback() {

                                    @Override
                                    public void isActive() {
                                        deleteMessage(message);
                                    }

                                    @Override
                                    public void isNotActive() {
                                        WSLoginActivity.launch(mActivity);
                                    }

                                    @Override
                                    public void noConnection() {

                                    }
                                });
                            } else {
                                WSLoginActivity.launch(mActivity);
                            }
                            // The dialog is dismissed at once, before the asynchronous session
                            // check has answered.
                            dialog.dismiss();
                        }

                        @Override
                        public void onFlag(AlertDialog dialog) {
                            flagMessage(message);
                            dialog.dismiss();
                        }

                        @Override
                        public void onHide(AlertDialog dialog) {
                            if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                                hideMessage(message);
                            } else {
                                WSLoginActivity.launch(mActivity);
                            }
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Opens or closes the full-screen image popup and switches the surrounding controls to match;
     * the show path runs only while no popup is open.
     */
    private void handleImage(String url, double ratio, boolean shouldShow) {
        // A show request while a popup is already open falls through to the closing branch and
        // closes the popup.
        if (shouldShow && !mIsFullscreen) {
            mMessageImagePopup = null;
            mMessageImagePopup = ImagePopup.newInstance(mActivity, mView, url, ratio);
            mMessageImagePopup.createPopUpWindow();

            if (mToolBar != null) {
                mToolBar.setVisibility(View.INVISIBLE);
            }

            if (mButtonResponse != null) {
                mButtonResponse.setVisibility(View.INVISIBLE);
            }

            if (mRefreshLayout != null) {
                // Pull-to-refresh is disabled and any running spinner is stopped, so a swipe
                // inside the popup cannot start a fetch.
                mRefreshLayout.setEnabled(false);
                mRefreshLayout.setRefreshing(false);
            }

            if (mLinearLayoutManager != null)
                mLinearLayoutManager.setScrollEnabled(false);

            mIsFullscreen = true;
        } else {
            // The closing branch restores the status bar colour and the controls even when no
            // popup exists, so it is harmless to call twice.
            ThemeUtils.colorizeStatusBar(mActivity);

            if (mMessageImagePopup != null) {
                // mIsFullscreen is cleared only once the popup reports that it has been dismissed;
                // until then a new show request closes again instead of opening.
                mMessageImagePopup.dismissDialog(() -> mIsFullscreen = false);
            }

            if (mToolBar != null) {
                mToolBar.setVisibility(View.VISIBLE);
            }

            // The respond button comes back only with write scope, matching what createMessageList
            // decided.
            if (mButtonResponse != null && mMessage != null && mMessage.getScopes().canWrite()) {
                mButtonResponse.setVisibility(View.VISIBLE);
            }

            if (mRefreshLayout != null) {
                mRefreshLayout.setEnabled(true);
            }

            if (mLinearLayoutManager != null)
                mLinearLayoutManager.setScrollEnabled(true);
        }
    }

    /**
     * A LinearLayoutManager whose vertical scrolling can be switched off; handleImage turns
     * scrolling off while the image popup is open.
     */
    public class MessageLayoutManager extends LinearLayoutManager {

        private boolean isScrollEnabled = true;

        MessageLayoutManager(Context context) {
            super(context);
        }

        void setScrollEnabled(boolean flag) {
            this.isScrollEnabled = flag;
        }

        @Override
        public boolean canScrollVertically() {
            // Scrolling works only if the flag allows it and the base manager would scroll
            // vertically anyway.
            return isScrollEnabled && super.canScrollVertically();
        }
    }
}

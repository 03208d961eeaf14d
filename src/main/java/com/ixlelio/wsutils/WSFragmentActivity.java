/*
 * Hosts at most one screen fragment per activity instance, chosen in onCreate from the integer
 * "type" extra, and offers static launch helpers that build the matching intents. Each helper
 * serializes its arguments with Gson into string extras under fixed keys, and the matching case in
 * onCreate parses them back with the same keys and classes, so a key or class changed on one side
 * must change on the other. onCreate also reshapes the app bar and the frame_layout container per
 * type through setActionBarLayout and its helpers. It then either commits the fragment into
 * frame_layout or shows an error toast. Activity results, permission results, the ws_view_observer
 * broadcast and back presses are forwarded to that fragment after type checks. A FixedUpdateTask
 * started in onCreate and restarted on each user interaction finishes the activity when its
 * listener fires, and static flags shared by all instances track whether the app has gone to the
 * background.
 */
package com.ixlelio.wsutils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.i.PermissionUtils;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.base.receiver.WSScreenOnOffObserver;
import com.ixlelio.wsutils.fragments.WSAlbumFragment;
import com.ixlelio.wsutils.fragments.WSAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSBaseCameraFragment;
import com.ixlelio.wsutils.fragments.WSChannelFragment;
import com.ixlelio.wsutils.fragments.WSChannelMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSChannelsFragment;
import com.ixlelio.wsutils.fragments.WSChatProfile;
import com.ixlelio.wsutils.fragments.WSContentFragment;
import com.ixlelio.wsutils.fragments.WSContentListFragment;
import com.ixlelio.wsutils.fragments.WSContentMapFragment;
import com.ixlelio.wsutils.fragments.WSCustomTabFragment;
import com.ixlelio.wsutils.fragments.WSEventFragment;
import com.ixlelio.wsutils.fragments.WSExerciseFragment;
import com.ixlelio.wsutils.fragments.WSGameFragment;
import com.ixlelio.wsutils.fragments.WSGroupChatFragment;
import com.ixlelio.wsutils.fragments.WSHandlerVoucherRedeemFragment;
import com.ixlelio.wsutils.fragments.WSImageFragment;
import com.ixlelio.wsutils.fragments.WSLocationFragment;
import com.ixlelio.wsutils.fragments.WSMapFragment;
import com.ixlelio.wsutils.fragments.WSMessageComposerFragment;
import com.ixlelio.wsutils.fragments.WSMessageFragment;
import com.ixlelio.wsutils.fragments.WSNotificationHistoryFragment;
import com.ixlelio.wsutils.fragments.WSPersonBioFragment;
import com.ixlelio.wsutils.fragments.WSPointsHandlerRedeemDetailFragment;
import com.ixlelio.wsutils.fragments.WSPostFragment;
import com.ixlelio.wsutils.fragments.WSProducerBoardListFragment;
import com.ixlelio.wsutils.fragments.WSProducerFragment;
import com.ixlelio.wsutils.fragments.WSProducerMultiPageFragment;
import com.ixlelio.wsutils.fragments.WSProductSwipeFragment;
import com.ixlelio.wsutils.fragments.WSQuestionFragment;
import com.ixlelio.wsutils.fragments.WSQuizFragment;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSSongFragment;
import com.ixlelio.wsutils.fragments.WSSpeakerFeedback;
import com.ixlelio.wsutils.fragments.WSSponsorFragment;
import com.ixlelio.wsutils.fragments.WSSponsorWebShareFragment;
import com.ixlelio.wsutils.fragments.WSTopicFragment;
import com.ixlelio.wsutils.fragments.WSUploadQueueFragment;
import com.ixlelio.wsutils.fragments.WSUserPointsFragment;
import com.ixlelio.wsutils.fragments.WSUserProfile;
import com.ixlelio.wsutils.fragments.WSVoucherDetailFragment;
import com.ixlelio.wsutils.fragments.WSVoucherListFragment;
import com.ixlelio.wsutils.fragments.WSVoucherRedeemFragment;
import com.ixlelio.wsutils.fragments.WSWebFragment;
import com.ixlelio.wsutils.fragments.camera.WSShareCamFragment;
import com.ixlelio.wsutils.fragments.orderfragments.WSConfirmOrderFragment;
import com.ixlelio.wsutils.fragments.orderfragments.WSOrderHistoryListFragment;
import com.ixlelio.wsutils.fragments.orderfragments.WSOrderListEntry;
import com.ixlelio.wsutils.fragments.orderfragments.WSProductFragment;
import com.ixlelio.wsutils.fragments.qr.WSBaseInviteFragment;
import com.ixlelio.wsutils.fragments.qr.WSQRScanner;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Container;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Order;
import com.ixlelio.wsutils.objects.Points;
import com.ixlelio.wsutils.objects.RemoteSettings;
import com.ixlelio.wsutils.objects.Sponsor;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.objects.Voucher;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;

/**
 * Fields such as mActivity, mAppBarLayout, mAppBarTitle, mNotificationUploadLayout and
 * mUploadText, and methods such as registerConnectionReceiver, setAppBarTransparent and getAppId,
 * are used here without being declared, so they come from WSBaseActivity. Subclasses inherit the
 * whole routing below, including the static flags, which are shared with every instance of this
 * class.
 */
public class WSFragmentActivity extends com.ixlelio.wsutils.base.WSBaseActivity {
    /**
     * The screen types: the "type" extra that onCreate switches on. The launch helpers also pass
     * them as request codes.
     */
    public static final int PLAYER = 0;
    /**
     * The values run from 0 to 64 without gaps, with POST_ACTIVITY at 101 last. onCreate's switch
     * and the request codes passed by the launch helpers both use these numbers, so renumbering
     * one changes which screen opens and which code callers see in their own onActivityResult.
     */
    public static final int IMAGE = 1;
    public static final int EVENT = 2;
    public static final int CONTENT_LIST = 3;
    public static final int FRAGMENT = 4;
    public static final int PERSON = 5;
    public static final int HTML = 6;
    public static final int SONG = 7;
    public static final int ALBUM = 8;
    public static final int EVENT_LIST = 9;
    public static final int CHAT = 10;
    public static final int QR_HELPER_MENU = 11;
    public static final int GAME = 12;
    public static final int LOCATION = 13;
    public static final int HTML_URL = 14;
    public static final int LOCATION_ID = 15;
    public static final int BOARDS_LIST = 16;
    public static final int CONTENT_MAP = 17;
    public static final int VIDEOSTREAMS = 18;
    public static final int VIDEOSTREAM_LIST = 19;
    public static final int CHANNEL = 20;
    public static final int MESSAGE = 21;
    public static final int MESSAGE_COMPOSER = 22;
    public static final int QUESTION = 23;
    public static final int PRODUCT_SWIPE_LIST = 24;
    public static final int SPEAKER_FEEDBACK = 25;
    public static final int PERSON_BIO = 26;
    public static final int MAP = 27;
    public static final int MULTIPAGE_EVENT_LIST = 28;
    public static final int PLAYER_LIST_ID = 29;
    public static final int HTML_ID = 30;
    public static final int POST_STRIPES_ID = 31;
    public static final int PRODUCER = 32;
    public static final int TOPIC = 33;
    public static final int CAMERA = 34;
    public static final int UPLOAD_QUEUE = 35;
    public static final int PLAYER_ID = 36;
    public static final int CHANNEL_ID = 37;
    public static final int CHANNELS_ID = 38;
    public static final int VOUCHER_LIST = 39;
    public static final int POST_TIMELINE = 40;
    public static final int CHAT_PROFILE = 41;
    public static final int NOTIFICATION_HISTORY = 42;
    public static final int BARCODE = 43;
    public static final int HTML2 = 44;
    public static final int CAM = 45;
    public static final int SELFIE_CAM = 46;
    public static final int GROUP_CHAT = 47;
    public static final int PRODUCT = 48;
    public static final int CONFIRM_ORDER = 49;
    public static final int SHOPPING_CART = 50;
    public static final int ORDER_HISTORY = 51;
    public static final int SINGLE_ORDER = 52;
    public static final int VOUCHER = 53;
    public static final int EVENT_ID = 54;
    public static final int VOUCHER_HANDLER_REDEEM = 55;
    public static final int VOUCHER_REDEEM = 56;
    public static final int USER_PROFILE = 57;
    public static final int LINK = 58;
    public static final int SPONSOR = 59;
    public static final int EXERCISE = 60;
    public static final int FUN_SPONSOR_WEB_SHARE = 61;
    public static final int POINTS_HANDLER_REDEEM = 62;
    public static final int USER_POINTS = 63;
    public static final int QUIZ = 64;
    public static final int POST_ACTIVITY = 101;
    /**
     * Holds the "type" extra read in onCreate, or -1 when the intent carries none. Within this
     * class only the switch in onCreate reads it.
     */
    protected int mType;
    protected com.ixlelio.gntutils.DefaultSettings mSettings;
    /**
     * The toolbar found in onCreate and installed as the support action bar. setActionBarLayout
     * and its helpers later change its navigation icon, background, enabled state, visibility and
     * layout params depending on the screen type.
     */
    protected Toolbar mToolBar;
    /**
     * Assigned only when onCreate has a fragment to commit. onActivityResult and
     * onRequestPermissionsResult both test it first, so for a type that produced no fragment they
     * skip all of their work.
     */
    protected FragmentManager mFragmentManager;
    /**
     * The single fragment this activity hosts, set by the switch in onCreate. closeFragment
     * forwards back presses to it, and mViewObserver casts it when a delete broadcast arrives.
     * Both calls sit in try blocks, so a null or differently typed fragment only prints an
     * exception.
     */
    protected com.ixlelio.wsutils.base.WSBaseFragment mFragment;
    /**
     * The frame_layout container the fragment is committed into. Its layout params are cast to
     * RelativeLayout.LayoutParams wherever they are edited, which holds only while its parent in
     * fragment_activity is a RelativeLayout.
     */
    protected View mFrameView;
    private static final String TAG = WSFragmentActivity.class.getCanonicalName();
    /**
     * The layouts setActionBarLayout knows. No value 5 exists.
     */
    private final int ACTION_BAR_DEFAULT = 0;
    /**
     * These instance fields are final ints with constant initializers, which makes them constant
     * variables in Java. That is what lets setActionBarLayout use them as case labels.
     */
    private final int ACTION_BAR_TRANSPARENT = 1;
    private final int ACTION_BAR_FRAME_OVERLAPS = 2;
    private final int ACTION_BAR_HIDDEN = 3;
    private final int ACTION_BAR_GRADIENT = 4;
    private final int ACTION_BAR_USE_CHILD_BAR = 6;
    /**
     * Created once in the constructor. registerViewObserver and unregisterViewObserver must both
     * pass this same object, because LocalBroadcastManager finds a receiver to remove by the
     * object it was registered with.
     */
    protected BroadcastReceiver mViewObserver;
    /**
     * Listener handed to every FixedUpdateTask this activity creates, both the first one in
     * onCreate and each replacement made in onUserInteraction. When it fires, the current task is
     * stopped and the activity finishes.
     */
    protected com.ixlelio.gntutils.l.FixedUpdateTask.OnUpdateListener mUpdateCallback;
    /**
     * Static, so one value is shared by every instance of this activity and its subclasses.
     * onWindowFocusChanged writes it, and appEnteredBackground reads it to decide whether a stop
     * means the app left the foreground.
     */
    protected static boolean isWindowFocused;
    /**
     * Static flag raised by onBackPressed and consumed by the next focus loss in
     * onWindowFocusChanged. This keeps the focus loss caused by leaving through back from being
     * counted as going to the background.
     */
    protected static boolean isBackPressed;
    /**
     * The task currently running. onUserInteraction replaces it, so code that stops it must read
     * this field at that moment and not hold on to an earlier reference.
     */
    protected com.ixlelio.gntutils.l.FixedUpdateTask mUpdateTask;
    /**
     * Public static flag that starts true and stays true until the first onStart of any instance.
     * onStart clears it, and onStop sets it again only when the window was not focused at that
     * time.
     */
    public static boolean isInBackground = true;



    /**
     * Both listeners are built here in the constructor, so they exist before onCreate registers
     * the observer and creates the first update task. Each one refers back to this instance
     * through WSFragmentActivity.this.
     */
    public WSFragmentActivity() {
        this.mUpdateCallback = new com.ixlelio.gntutils.l.FixedUpdateTask.OnUpdateListener() {
            public final void onUpdate(boolean forced) {
                // The running task is stopped before finish, so it does not fire again while the
                // activity winds down. A null task is skipped and the activity still finishes.
                if (WSFragmentActivity.this.mUpdateTask != null) {
                    WSFragmentActivity.this.mUpdateTask.stopUpdateTask();
                }

                WSFragmentActivity.this.finish();
            }
        };
        // Receives the ws_view_observer broadcast that registerViewObserver subscribes it to. Only
        // ACTION_DELETE is acted on. A missing action extra reads as 0 and is ignored.
        this.mViewObserver = new BroadcastReceiver() {
            public final void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    int action = intent.getIntExtra("action", 0);
                    if (action == com.ixlelio.wsutils.base.WSBaseFragment.ACTION_DELETE) {
                        // The cast expects the hosted fragment to be a WSChannelMultiPageFragment,
                        // which only CHANNEL creates. For any other fragment, or before mFragment
                        // is set, the exception is caught and printed, so the broadcast then has
                        // no effect.
                        try {
                            ((WSChannelMultiPageFragment)WSFragmentActivity.this.mFragment).onViewChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };
    }

    /**
     * Order matters in this method. setContentView must come before every findViewById. mActivity
     * must be set before registerViewObserver and the FixedUpdateTask use it. mFrameView must be
     * found before the switch edits its params. The switch picks the fragment and the app-bar
     * treatment from the "type" extra. Only after it does the fragment get committed or the toast
     * shown, and the update task always starts last.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the screen on and show over the lock screen in kiosk mode
        if (com.ixlelio.gntutils.LocalSettings.getInstance().isKioskMode()) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // Inherited field that registerViewObserver, unregisterViewObserver, the update task and
        // the code-10 result path all read, so it is set before any of them runs.
        this.mActivity = this;
        // Must precede every findViewById below, because those lookups search the view tree this
        // layout creates.
        this.setContentView(R.layout.fragment_activity);
        this.mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
        // From here on the observer receives this activity's lifecycle events for as long as the
        // activity exists.
        getLifecycle().addObserver(new WSScreenOnOffObserver(this));
        // The cast needs the toolbar view in fragment_activity to be a GNTToolbar. It is then
        // stored in the plain Toolbar field and made the support action bar, which menu handling
        // and onOptionsItemSelected rely on.
        this.mToolBar = (GNTToolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(this.mToolBar);
        this.mAppBarLayout =  findViewById(R.id.app_bar_layout);
        this.mAppBarTitle =  findViewById(R.id.title);
        this.mNotificationUploadLayout =  findViewById(R.id.notification_upload_layout);
        this.mUploadText =  findViewById(R.id.upload_text);
        // Cases that call setActionBarTitle or set text themselves replace this blank title, and
        // every other case keeps it.
        this.mAppBarTitle.setText("");
        ThemeUtils.setAppBarTitleColor(this.mAppBarTitle);
        // Paired with unregisterConnectionReceiver in onDestroy.
        this.registerConnectionReceiver();
        Drawable upArrow = androidx.core.content.res.ResourcesCompat.getDrawable(this.getResources(), R.drawable.icon_back, null);
        // Default back arrow. Several layouts in the switch later replace it with a layered or
        // filled icon, and removeActionBarInteractions removes it altogether.
        this.mToolBar.setNavigationIcon(upArrow);
        ThemeUtils.setAppBarIconColor(this.mToolBar);
        // The navigation icon routes through onBackPressed, so a tap raises isBackPressed and runs
        // closeFragment exactly as the system back key does.
        this.mToolBar.setNavigationOnClickListener(view -> this.onBackPressed());
        this.mFrameView =  findViewById(R.id.frame_layout);
        this.createGoogleApiClient();
        ThemeUtils.colorizeStatusBar(this);
        ThemeUtils.isStatusBarHidden(this);
        // Read once before the switch. Branches LOCATION, USER_PROFILE and SPONSOR edit this
        // object, while PLAYER_LIST_ID and PLAYER_ID read the params again.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.mFrameView.getLayoutParams();
        // Paired with unregisterViewObserver in onDestroy. Registration happens before the switch
        // has chosen a fragment.
        this.registerViewObserver();
        // With no intent the switch is skipped, mFragment stays null and the error toast follows.
        if (this.getIntent() != null) {
            Intent intent = this.getIntent();
            this.mType = intent.getIntExtra("type", -1);
            // Declared outside the switch so that MESSAGE_COMPOSER and CAMERA can both assign them.
            String color;
            String supportedObjectType;
            // Each case chooses the fragment and, where needed, the app-bar treatment.
            // Gson.fromJson returns null for a null string and for the JSON text null, so an
            // object extra that is missing, or that a helper serialized from a null argument,
            // arrives here as a null object. Text that is not valid JSON makes Gson throw, and
            // nothing in this switch catches that.
            switch(this.mType) {
                case PLAYER:
                    // Transparent bar over a full-screen frame. getPlayerFragment can return null
                    // after showing its own toast, and then the generic toast after the switch
                    // appears as well.
                    this.setActionBarLayout(ACTION_BAR_TRANSPARENT);
                    this.mFragment = this.getPlayerFragment(intent);
                    break;
                case IMAGE:
                    // IMAGE sets no title and keeps the default app bar, unlike the list and map
                    // cases, which title the bar from the parsed Content.
                    this.mFragment = WSImageFragment.newInstance((new Gson()).fromJson(intent.getStringExtra("content"), Content.class), false);
                    break;
                case EVENT:
                    // EVENT and EVENT_ID both create WSEventFragment, one from the parsed Content
                    // and one from a content_id string. That is why the calendar permission route
                    // below only needs to check this one class.
                    this.mFragment = WSEventFragment.newInstance((new Gson()).fromJson(intent.getStringExtra("content"), Content.class), true);
                    break;
                case CONTENT_LIST:
                    Content content = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    // The title comes from the parsed Content, and the fragment receives the same
                    // object.
                    this.setActionBarTitle(content);
                    this.mFragment = WSContentListFragment.newInstance(content, false, false);
                    break;
                case FRAGMENT:
                    com.ixlelio.gntutils.DefaultSettings.MenuItem menuEntry = (new Gson()).fromJson(intent.getStringExtra("menu_entry"), com.ixlelio.gntutils.DefaultSettings.MenuItem.class);
                    this.setActionBarTitle(menuEntry);
                    // Defaults to false. The one-argument launchFragment overload writes no such
                    // extra, so it keeps the app bar visible.
                    if (intent.getBooleanExtra("hide_parent_app_bar", false)) {
                        this.hideActionbar();
                    }

                    // The fragment comes from FragmentFactory for this menu entry. A null result
                    // leads to the error toast after the switch.
                    this.mFragment = com.ixlelio.wsutils.d.FragmentFactory.getFragment(menuEntry, false);
                    break;
                case PERSON:
                    this.mFragment = WSContentFragment.newInstance((new Gson()).fromJson(intent.getStringExtra("content"), Content.class), false);
                    break;
                case HTML:
                    this.mFragment = WSWebFragment.newInstance((new Gson()).fromJson(intent.getStringExtra("content"), Content.class));
                    break;
                case SONG:
                    // Gradient layout: transparent bar, frame pinned to the top, and a top
                    // gradient drawn on the app bar after the bar has been cleared.
                    this.setActionBarLayout(ACTION_BAR_GRADIENT);
                    this.mFragment = WSSongFragment.newInstance((new Gson()).fromJson(intent.getStringExtra("content"), Content.class), false);
                    break;
                case ALBUM:
                    // Only the id of the parsed Content is passed on, so the album fragment
                    // receives a string and not the object.
                    this.mFragment = WSAlbumFragment.newInstance((new Gson()).fromJson(intent.getStringExtra("content"), Content.class).getId(), false);
                    break;
                case EVENT_LIST:
                    Content eventList = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.setActionBarTitle(eventList);
                    // EVENT_LIST, BOARDS_LIST, VIDEOSTREAM_LIST and MULTIPAGE_EVENT_LIST all build
                    // WSContentListFragment from a Content that also titles the bar. They differ
                    // only in the number passed and, for VIDEOSTREAM_LIST, in the final flag.
                    // CONTENT_LIST uses the overload without a number.
                    this.mFragment = WSContentListFragment.newInstance(eventList, 12, false, false);
                    break;
                // Types with no case here leave mFragment null and end in the error toast after
                // the switch. That covers CHAT, VIDEOSTREAMS, BARCODE, CAM and the -1 read when
                // "type" is missing.
                case CHAT:
                default:
                    break;
                case QR_HELPER_MENU:
                    // Both flags default to false when the intent lacks them.
                    this.mFragment = WSBaseInviteFragment.newInstance(intent.getBooleanExtra("full_menu", false), intent.getBooleanExtra("show_scanner", false));
                    break;
                case GAME:
                    Content game = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    // Frame-overlaps layout: transparent bar, frame pinned to the top and the
                    // filled back icon, so the game view extends under the bar.
                    this.setActionBarLayout(ACTION_BAR_FRAME_OVERLAPS);
                    this.mFragment = WSGameFragment.newInstance(game);
                    break;
                case LOCATION:
                    Content locationContent = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    // A zero top margin and a transparent app bar let the location view reach the
                    // top edge. SPONSOR below uses the same steps.
                    params.topMargin = 0;
                    this.mFrameView.setLayoutParams(params);
                    this.setAppBarTransparent();
                    // The layered back icon from AppBarIcons replaces the plain arrow while the
                    // bar is transparent. SPONSOR installs the same icon.
                    this.mToolBar.setNavigationIcon((new com.ixlelio.gntutils.widgets.AppBarIcons(this.getBaseContext())).getLayerDrawable(R.drawable.icon_back));
                    this.mFragment = WSLocationFragment.newInstance(locationContent, false);
                    break;
                // HTML_URL and LINK share one branch. Both hand the url extra to
                // WSCustomTabFragment.
                case HTML_URL:
                case LINK:
                    this.mFragment = WSCustomTabFragment.newInstance(intent.getStringExtra("url"));
                    break;
                case LOCATION_ID:
                    // Same fragment class as LOCATION, but built from the id. Unlike LOCATION,
                    // this case leaves the frame margin and the app bar as laid out.
                    this.mFragment = WSLocationFragment.newInstance(intent.getStringExtra("content_id"), false);
                    break;
                case BOARDS_LIST:
                    Content board = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.setActionBarTitle(board);
                    this.mFragment = WSContentListFragment.newInstance(board, 16, false, false);
                    break;
                case CONTENT_MAP:
                    Content mapContent = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.setActionBarTitle(mapContent);
                    // The title uses the whole Content, while the map fragment is built from its
                    // id alone.
                    this.mFragment = WSContentMapFragment.newInstance(mapContent.getId(), false);
                    break;
                case CHANNEL:
                    Channel channel = (new Gson()).fromJson(intent.getStringExtra("channel"), Channel.class);
                    this.setActionBarTitle(channel);
                    // A null Channel gives the fragment an empty channel string, and the
                    // setActionBarTitle(null) call above leaves the title blank.
                    this.mFragment = WSChannelMultiPageFragment.newInstance(channel != null ? channel.getChannel() : "", false);
                    break;
                case VIDEOSTREAM_LIST:
                    Content streamList = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.setActionBarTitle(streamList);
                    this.mFragment = WSContentListFragment.newInstance(streamList, 17, false, true);
                    break;
                case MESSAGE:
                    Channel message = (new Gson()).fromJson(intent.getStringExtra("channel"), Channel.class);
                    // Voting defaults to true. The three-argument launchMessage therefore keeps it
                    // on, and only the four-argument overload can switch it off.
                    boolean votingEnabled = intent.getBooleanExtra("key_voting_enabled", true);
                    // The app bar and toolbar are hidden and the frame's top margin removed, so
                    // the message screen starts at the top edge.
                    this.hideActionbar();
                    // Receives the parsed Channel together with the raw message text, which
                    // launchMessage stores as a plain string and not as JSON.
                    this.mFragment = WSMessageFragment.newInstance(message, intent.getStringExtra("message"), votingEnabled, false);
                    break;
                case MESSAGE_COMPOSER:
                    supportedObjectType = intent.getStringExtra("ws_supported_object_type");
                    color = intent.getStringExtra("color");
                    String msgKey = intent.getStringExtra("messagekey");
                    // The three extras are plain strings with no Gson step. A missing one reaches
                    // the composer as null.
                    this.setActionBarLayout(ACTION_BAR_USE_CHILD_BAR);
                    this.mFragment = WSMessageComposerFragment.newInstance(color, supportedObjectType, msgKey);
                    break;
                case QUESTION:
                    Content question = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.mAppBarTitle.setText("");
                    this.mFragment = WSQuestionFragment.newInstance(question);
                    break;
                case PRODUCT_SWIPE_LIST:
                    Content productContent = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    // The id and title arrive as separate string extras next to the Content, and
                    // the factory takes the id first and the title second.
                    this.mFragment = WSProductSwipeFragment.newInstance(intent.getStringExtra("content_id"), intent.getStringExtra("content_title"), 21, productContent);
                    break;
                case SPEAKER_FEEDBACK:
                    Content feedback = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.setActionBarTitle(feedback);
                    this.mFragment = WSSpeakerFeedback.newInstance(feedback);
                    break;
                case PERSON_BIO:
                    Content personBio = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.setActionBarTitle(personBio);
                    this.mFragment = WSPersonBioFragment.newInstance(personBio, false);
                    break;
                case MAP:
                    Content mapAction = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.setActionBarTitle(mapAction);
                    this.mFragment = WSMapFragment.newInstance(mapAction, false);
                    break;
                case MULTIPAGE_EVENT_LIST:
                    Content contentEvent = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.setActionBarTitle(contentEvent);
                    this.mFragment = WSContentListFragment.newInstance(contentEvent, 1, false, false);
                    break;
                case PLAYER_LIST_ID:
                    // The player list and the single player (PLAYER_ID) drop the frame's top margin but
                    // leave the app bar as it is.
                    params = (RelativeLayout.LayoutParams)this.mFrameView.getLayoutParams();
                    params.topMargin = 0;
                    this.mFrameView.setLayoutParams(params);
                    this.mFragment = WSAudioPlayerFragment.newInstance(intent.getStringExtra("content_id"), true, true);
                    break;
                case HTML_ID:
                    // HTML, HTML_ID and HTML2 all build WSWebFragment, from a parsed Content, from
                    // an id string, and from the whole intent respectively.
                    this.mFragment = WSWebFragment.newInstance(intent.getStringExtra("content_id"));
                    break;
                case POST_STRIPES_ID:
                    // Only content_id is read here. The fragment gets it together with the fixed
                    // "wspoststripes" string and its numeric and boolean arguments.
                    this.mFragment = WSPostFragment.newInstance("wspoststripes", intent.getStringExtra("content_id"), 1, false, false, false);
                    break;
                case PRODUCER:
                    Board producerBoard = (new Gson()).fromJson(intent.getStringExtra("board"), Board.class);
                    Channel producerChannel = (new Gson()).fromJson(intent.getStringExtra("channel"), Channel.class);
                    // A missing messagekey becomes an empty string here, whereas the CAMERA case
                    // passes a missing key on as null.
                    String producerMessageKey = intent.getStringExtra("messagekey") != null ? intent.getStringExtra("messagekey") : "";
                    this.setActionBarLayout(ACTION_BAR_USE_CHILD_BAR);
                    // Each launchProducer overload writes only one of board and channel, and the
                    // other parses to null, so one branch runs. If an intent carried both, the
                    // channel branch would run second and its fragment would replace the board
                    // one.
                    if (producerBoard != null) {
                        this.mFragment = WSProducerMultiPageFragment.newInstance(producerBoard, false);
                    }

                    if (producerChannel != null) {
                        this.mFragment = WSProducerMultiPageFragment.newInstance(producerChannel, producerMessageKey, false);
                    }
                    break;
                case TOPIC:
                    Content topic = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.setActionBarLayout(ACTION_BAR_FRAME_OVERLAPS);
                    this.mFragment = WSTopicFragment.newInstance(topic, false);
                    break;
                case CAMERA:
                    String messageKey = intent.getStringExtra("messagekey");
                    // The RemoteSettings object travels as JSON. A null settings argument to
                    // launchCamera comes back as null after the round trip.
                    RemoteSettings remoteSettings = (new Gson()).fromJson(intent.getStringExtra("remote_settings"), RemoteSettings.class);
                    color = intent.getStringExtra("color");
                    supportedObjectType = intent.getStringExtra("ws_supported_object_type");
                    String description = intent.getStringExtra("description");
                    this.setActionBarLayout(ACTION_BAR_USE_CHILD_BAR);
                    // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen edges for the
                    // full-screen camera mode passed below.
                    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    // This is WSProducerFragment and not the multi-page one. onActivityResult
                    // reaches it through its second instanceof check for codes 0, 2 and 3, and the
                    // crop result reaches it only if it is a WSBaseCameraFragment.
                    this.mFragment = WSProducerFragment.newInstance(remoteSettings, description, WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN, color, messageKey, supportedObjectType, false);
                    break;
                case UPLOAD_QUEUE:
                    this.mFragment = WSUploadQueueFragment.newInstance();
                    break;
                case PLAYER_ID:
                    params = (RelativeLayout.LayoutParams)this.mFrameView.getLayoutParams();
                    params.topMargin = 0;
                    this.mFrameView.setLayoutParams(params);
                    this.mFragment = WSSingleAudioPlayerFragment.newInstance(intent.getStringExtra("content_id"), true);
                    break;
                case CHANNEL_ID:
                    // CHANNEL_ID reads the channel_id extra, while CHANNELS_ID below reads
                    // channels_id. The two keys differ by one letter, and each launcher writes its
                    // own.
                    this.mFragment = WSChannelFragment.newInstance(intent.getStringExtra("channel_id"), false, false, null);
                    break;
                case CHANNELS_ID:
                    this.mFragment = WSChannelsFragment.newInstance(intent.getStringExtra("channels_id"), false);
                    break;
                case VOUCHER_LIST:
                    this.mFragment = WSVoucherListFragment.newInstance(false);
                    break;
                case POST_TIMELINE:
                    Container container = (new Gson()).fromJson(intent.getStringExtra("container"), Container.class);
                    // The Container travels as JSON under the container key written by
                    // launchPostTimeline.
                    this.mFragment = WSPostFragment.newInstance(container, "wsposttimeline", false);
                    break;
                case CHAT_PROFILE:
                    // USER_PROFILE uses the same contact_info title string.
                    this.mAppBarTitle.setText(this.getString(R.string.contact_info));
                    this.mFragment = WSChatProfile.newInstance((new Gson()).fromJson(intent.getStringExtra("message"), Message.class));
                    break;
                case NOTIFICATION_HISTORY:
                    this.mAppBarTitle.setText(this.getResources().getString(R.string.notify_history_title));
                    this.mFragment = WSNotificationHistoryFragment.newInstance();
                    break;
                case HTML2:
                    this.mFragment = WSWebFragment.newInstance(intent);
                    break;
                case SELFIE_CAM:
                    // The bar and toolbar are hidden and the frame margin removed before the
                    // camera fragment is built.
                    this.hideActionbar();
                    this.mFragment = WSShareCamFragment.newInstance(intent.getStringExtra("content_id"));
                    break;
                case GROUP_CHAT:
                    String title = intent.getStringExtra("title");
                    // The group name from launchGroupChat becomes the title directly. TextView
                    // shows a null text as empty.
                    this.mAppBarTitle.setText(title);
                    this.mFragment = WSGroupChatFragment.newInstance(intent.getStringExtra("channel_id"), false);
                    break;
                case PRODUCT:
                    // The order date and the times are passed on as the strings the caller
                    // supplied, without any parsing here.
                    this.mFragment = WSProductFragment.newInstance((new Gson()).fromJson(intent.getStringExtra("content"), Content.class),
                            intent.getStringExtra("order_date"), intent.getStringExtra("start_time"), intent.getStringExtra("end_time"));
                    break;
                case CONFIRM_ORDER:
                    // CONFIRM_ORDER uses the WSConfirmOrderFragment factory with a product, amount
                    // and times. SHOPPING_CART below uses the no-argument factory.
                    this.mFragment = WSConfirmOrderFragment.newInstance((new Gson()).fromJson(intent.getStringExtra("content"), Content.class),
                            intent.getStringExtra("amount"), intent.getStringExtra("order_date"),
                            intent.getStringExtra("start_time"), intent.getStringExtra("end_time"));
                    break;
                case SHOPPING_CART:
                    this.mAppBarTitle.setText("");
                    this.mFragment = WSConfirmOrderFragment.newInstance();
                    break;
                case ORDER_HISTORY:
                    // The title is chosen between the two string resources by Utils.getPoliteText.
                    this.mAppBarTitle.setText(com.ixlelio.gntutils.Utils.getPoliteText(this.getBaseContext(), R.string.polite_my_orders, R.string.my_orders));
                    this.mFragment = WSOrderHistoryListFragment.newInstance();
                    break;
                case SINGLE_ORDER:
                    Order order = (new Gson()).fromJson(intent.getStringExtra("order"), Order.class);
                    this.mAppBarTitle.setText("");
                    this.mFragment = WSOrderListEntry.newInstance(order);
                    break;
                case VOUCHER:
                    Voucher voucher = (new Gson()).fromJson(intent.getStringExtra("voucher"), Voucher.class);
                    String transition = intent.getStringExtra("transition");
                    this.setActionBarLayout(ACTION_BAR_FRAME_OVERLAPS);
                    this.mFragment = WSVoucherDetailFragment.newInstance(voucher, transition);
                    break;
                case EVENT_ID:
                    this.mFragment = WSEventFragment.newInstance(intent.getStringExtra("content_id"), true);
                    break;
                case VOUCHER_HANDLER_REDEEM:
                    Voucher voucherHandler = (new Gson()).fromJson(intent.getStringExtra("voucher"), Voucher.class);
                    this.setActionBarLayout(ACTION_BAR_FRAME_OVERLAPS);
                    this.mFragment = WSHandlerVoucherRedeemFragment.newInstance(voucherHandler);
                    break;
                case VOUCHER_REDEEM:
                    this.mFragment = WSVoucherRedeemFragment.newInstance((new Gson()).fromJson(intent.getStringExtra("voucher"), Voucher.class));
                    break;
                case USER_PROFILE:
                    this.mAppBarTitle.setText(this.getString(R.string.contact_info));
                    // The app bar is tinted with the BlackTransparent55 colour instead of being
                    // cleared as in LOCATION and SPONSOR.
                    this.mAppBarLayout.setBackgroundColor(androidx.core.content.res.ResourcesCompat.getColor(this.getResources(), R.color.BlackTransparent55, null));
                    params.topMargin = 0;
                    this.mFragment = WSUserProfile.newInstance();
                    break;
                case SPONSOR:
                    Content sponsorContent = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    params.topMargin = 0;
                    this.mFrameView.setLayoutParams(params);
                    this.setAppBarTransparent();
                    this.mToolBar.setNavigationIcon((new com.ixlelio.gntutils.widgets.AppBarIcons(this.getBaseContext())).getLayerDrawable(R.drawable.icon_back));
                    this.mFragment = WSSponsorFragment.newInstance(sponsorContent, false);
                    break;
                case EXERCISE:
                    Content exerciseContent = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.mAppBarTitle.setText(R.string.task);
                    this.mFragment = WSExerciseFragment.newInstance(exerciseContent, false);
                    break;
                case FUN_SPONSOR_WEB_SHARE:
                    // The Sponsor travels as JSON under the sponsor key.
                    this.mFragment = WSSponsorWebShareFragment.newInstance((new Gson()).fromJson(intent.getStringExtra("sponsor"), Sponsor.class));
                    break;
                case POINTS_HANDLER_REDEEM:
                    Points points = (new Gson()).fromJson(intent.getStringExtra("points"), Points.class);
                    this.setActionBarLayout(ACTION_BAR_FRAME_OVERLAPS);
                    this.mFragment = WSPointsHandlerRedeemDetailFragment.newInstance(points);
                    break;
                case USER_POINTS:
                    // redeemable defaults to false when the intent lacks it.
                    this.mFragment = WSUserPointsFragment.newInstance(intent.getBooleanExtra("redeemable", false), false);
                    break;
                case QUIZ:
                    (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
                    this.setActionBarLayout(ACTION_BAR_USE_CHILD_BAR);
                    this.mFragment = WSQuizFragment.newInstance();
            }
        }

        // A non-null fragment is committed with replace into frame_layout, and the manager is kept
        // for the result and permission handlers.
        if (this.mFragment != null) {
            this.mFragmentManager = this.getSupportFragmentManager();
            this.mFragmentManager.beginTransaction().replace(R.id.frame_layout, this.mFragment).commit();
        } else {
            // Every path that ends without a fragment reaches this toast. The activity stays open
            // with an empty frame, until back is pressed or the update task's listener fires.
            Toast.makeText(this, this.getString(R.string.other_error), Toast.LENGTH_LONG).show();
        }

        // The task gets mActivity and mUpdateCallback, and it starts whether or not a fragment was
        // committed.
        this.mUpdateTask = new com.ixlelio.gntutils.l.FixedUpdateTask(this.mActivity, this.mUpdateCallback);
        this.mUpdateTask.startUpdateTask();
    }

    /**
     * Raises isBackPressed before closing, so the focus loss that follows is not counted as
     * leaving for the background.
     */
    public void onBackPressed() {
        isBackPressed = true;
        this.closeFragment();
    }

    /**
     * Chooses by extras. A content_id builds the single player from that id. Otherwise a non-empty
     * content string is parsed, together with parent_content, into the same fragment class. An
     * empty content string shows a toast and returns null. Example: launchPlayer writes the
     * Content as JSON and no content_id, so the second branch runs.
     */
    public com.ixlelio.wsutils.base.WSBaseFragment getPlayerFragment(Intent intent) {
        if (intent.getStringExtra("content_id") != null) {
            return WSSingleAudioPlayerFragment.newInstance(intent.getStringExtra("content_id"), true);
        } else if (!intent.getStringExtra("content").equals("")) {
            Content content = (new Gson()).fromJson(intent.getStringExtra("content"), Content.class);
            // parent_content is written by launchPlayer from a possibly null parent. A null parent
            // serializes to the text null, parses back to null here, and is passed on as such.
            Content parentContent = (new Gson()).fromJson(intent.getStringExtra("parent_content"), Content.class);
            return WSSingleAudioPlayerFragment.newInstance(parentContent, content, true);
        } else {
            ToastUtils.showToast(this,this.getString(R.string.other_error));
            return null;
        }
    }

    /**
     * Zeroes only the top margin of the frame and keeps its other margins and rules. The helpers
     * that call it decide whether a failure is caught: hideActionbar calls it outside any try.
     */
    private void removeFrameLayoutMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.mFrameView.getLayoutParams();
        params.topMargin = 0;
        this.mFrameView.setLayoutParams(params);
    }

    /**
     * Shared by every full-screen layout in setActionBarLayout. Besides moving the frame, it swaps
     * in the filled back icon and clears the bar colours, so callers get all three.
     */
    private void setFrameToFullScreen() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.mFrameView.getLayoutParams();
        // ALIGN_PARENT_TOP pins the frame to the top of its parent so
        // content starts at the top edge. The app bar is then made transparent. The top margin is
        // left as it is; removeFrameLayoutMargin clears it where needed.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.mFrameView.setLayoutParams(params);
        this.mToolBar.setNavigationIcon((new com.ixlelio.gntutils.widgets.AppBarIcons(this.getBaseContext())).getLayerDrawable(R.drawable.icon_back_filled));
        this.setTransparentActionBar();
    }

    /**
     * Installs the filled back icon. setActionBarLayout runs it last in the child-bar layout,
     * after removeActionBarInteractions has cleared the icon.
     */
    private void setCustomNavIcon() {
        this.mToolBar.setNavigationIcon((new com.ixlelio.gntutils.widgets.AppBarIcons(this.getBaseContext())).getLayerDrawable(R.drawable.icon_back_filled));
    }

    /**
     * Clears both the app bar and the toolbar backgrounds, so the fragment's content shows through
     * where the frame runs under them.
     */
    private void setTransparentActionBar() {
        try {
            // A missing view throws inside the try, and the exception is only printed, so the
            // screen opens with the bar unchanged.
            this.mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
            this.mToolBar.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The type is one of the ACTION_BAR_* constants. ACTION_BAR_DEFAULT, 5 and any unknown value
     * fall to default and change nothing.
     */
    private void setActionBarLayout(int type) {
        switch(type) {
            // Used by PLAYER. setFrameToFullScreen clears the bar colours again and swaps in the
            // filled icon.
            case ACTION_BAR_TRANSPARENT:
                this.setTransparentActionBar();
                this.setFrameToFullScreen();
                break;
            // Used by GAME, TOPIC, VOUCHER, VOUCHER_HANDLER_REDEEM and POINTS_HANDLER_REDEEM.
            case ACTION_BAR_FRAME_OVERLAPS:
                this.setTransparentActionBar();
                this.setFrameToFullScreen();
                this.setCustomNavIcon();
                break;
            case ACTION_BAR_HIDDEN:
                this.removeActionBarInteractions();
                break;
            // Used by SONG. The gradient is applied to the app bar after it has been made
            // transparent, so the transparent step does not overwrite it.
            case ACTION_BAR_GRADIENT:
                this.setTransparentActionBar();
                this.setFrameToFullScreen();
                ThemeUtils.setTopGradient(this.mAppBarLayout);
                break;
            default:
                break;
            // Used by MESSAGE_COMPOSER, PRODUCER, CAMERA and QUIZ. Order matters here:
            // removeActionBarInteractions clears the navigation icon, and setCustomNavIcon
            // afterwards installs the filled one. The toolbar therefore ends disabled but showing
            // a back icon, with the wrap-content size set last.
            case ACTION_BAR_USE_CHILD_BAR:
                this.removeActionBarInteractions();
                this.setFrameToFullScreen();
                this.setCustomNavIcon();
                this.setWrapContentToToolbar();
        }

    }

    /**
     * Collapses the app bar with GONE, leaving the toolbar's own visibility as it was, then drops
     * the frame's top margin. If the first step throws, the margin step is skipped and the
     * exception printed.
     */
    private void removeActionBar() {
        try {
            this.mAppBarLayout.setVisibility(View.GONE);
            this.removeFrameLayoutMargin();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setWrapContentToToolbar() {
        try {
            int actionbarSize = com.ixlelio.gntutils.Utils.getToolbarBarHeight(this.getBaseContext());
            // With WRAP_CONTENT the toolbar keeps the helper's bar height but is only as wide
            // as its content. The new params replace the old ones, which drops any rules and
            // margins the layout gave the toolbar.
            RelativeLayout.LayoutParams bar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, actionbarSize);
            this.mToolBar.setLayoutParams(bar);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Strips the app bar of its background and clicks, disables the toolbar, removes its icon and
     * drops the frame margin. One try covers all five steps, so a failure at any step skips the
     * rest.
     */
    private void removeActionBarInteractions() {
        try {
            this.mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
            this.mAppBarLayout.setClickable(false);
            this.mToolBar.setEnabled(false);
            this.mToolBar.setNavigationIcon(null);
            this.removeFrameLayoutMargin();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike removeActionBar, this hides the toolbar as well and null-checks both views. The
     * margin step runs outside any try, so mFrameView must already be set, as it is by the time
     * the switch in onCreate calls this.
     */
    private void hideActionbar() {
        if (this.mAppBarLayout != null) {
            this.mAppBarLayout.setVisibility(View.GONE);
        }

        if (this.mToolBar != null) {
            this.mToolBar.setVisibility(View.GONE);
        }

        this.removeFrameLayoutMargin();
    }

    /**
     * A stop marks the app as backgrounded only when the window had lost focus for a reason other
     * than a back press, as decided in onWindowFocusChanged.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.appEnteredBackground();
    }

    @Override
    public void onStart() {
        // Any instance starting clears the shared static flag, even when another instance set it.
        super.onStart();
        isInBackground = false;
    }

    /**
     * Leaves isInBackground unchanged while isWindowFocused is true. After a back press
     * onWindowFocusChanged forces that value to true, so the stop that follows does not flag the
     * background.
     */
    protected void appEnteredBackground() {
        if (!isWindowFocused) {
            isInBackground = true;
        }

    }

    /**
     * Undoes what onCreate set up: the connection receiver, the view observer and the update task.
     * The task stopped is whichever instance mUpdateTask holds now, which may be a replacement
     * created by onUserInteraction.
     */
    public void onDestroy() {
        super.onDestroy();
        this.unregisterConnectionReceiver();
        this.unregisterViewObserver();
        if (this.mUpdateTask != null) {
            this.mUpdateTask.stopUpdateTask();
        }

    }

    /**
     * Receives results from activities this one started. The lookup casts whatever frame_layout
     * holds to WSBaseFragment. When it holds nothing, the result is null and every instanceof
     * check below fails, so nothing is forwarded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.mFragmentManager != null) {
            com.ixlelio.wsutils.base.WSBaseFragment fragment = (com.ixlelio.wsutils.base.WSBaseFragment)this.mFragmentManager.findFragmentById(R.id.frame_layout);
            // A result goes only to the fragment in frame_layout, and only for the request codes
            // listed. Any other combination ends here and is not passed on.
            switch(resultCode) {
                case Activity.RESULT_OK:
                    switch(requestCode) {
                        // Codes 0, 2 and 3 go to whichever producer fragment is shown, with the
                        // multi-page class checked first.
                        case 0:
                        case 2:
                        case 3:
                            if (fragment instanceof WSProducerMultiPageFragment) {
                                ((WSProducerMultiPageFragment)fragment).onActivityResult(requestCode, resultCode, data);
                            } else if (fragment instanceof WSProducerFragment) {
                                ((WSProducerFragment)fragment).onActivityResult(requestCode, resultCode, data);
                            }
                            break;
                        // For code 10 the two audio player fragments get the result first. Only
                        // when neither is shown does an exit_lockscreen_frag_act extra send the
                        // whole task to the back.
                        case 10:
                            if (fragment instanceof WSAudioPlayerFragment) {
                                ((WSAudioPlayerFragment)fragment).onActivityResult(requestCode, resultCode, data);
                                return;
                            }

                            if (fragment instanceof WSSingleAudioPlayerFragment) {
                                ((WSSingleAudioPlayerFragment)fragment).onActivityResult(requestCode, resultCode, data);
                                return;
                            }

                            if (data != null && data.hasExtra("exit_lockscreen_frag_act")) {
                                this.mActivity.moveTaskToBack(true);
                                return;
                            }
                            break;
                        // Code 11 goes only to a group chat fragment.
                        case 11:
                            if (fragment instanceof WSGroupChatFragment) {
                                ((WSGroupChatFragment)fragment).onActivityResult(requestCode, resultCode, data);
                                return;
                            }
                            break;
                        // Code 22 on success goes to the multi-page producer. The RESULT_CANCELED
                        // branch below forwards the same code there too, so that fragment sees
                        // both outcomes.
                        case 22:
                            if (fragment instanceof WSProducerMultiPageFragment) {
                                ((WSProducerMultiPageFragment)fragment).onActivityResult(requestCode, resultCode, data);
                                return;
                            }
                            break;
                        case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                            // The crop request is tried against the camera, chat profile and producer
                            // multi-page fragments in that order. Only the first match receives
                            // it.
                            if (fragment instanceof WSBaseCameraFragment) {
                                ((WSBaseCameraFragment)fragment).onActivityResult(requestCode, resultCode, data);
                            } else if (fragment instanceof WSChatProfile) {
                                ((WSChatProfile)fragment).onActivityResult(requestCode, resultCode, data);
                            } else if (fragment instanceof WSProducerMultiPageFragment) {
                                ((WSProducerMultiPageFragment)fragment).onActivityResult(requestCode, resultCode, data);
                            }
                    }
                    break;
                // Among cancelled results, only code 22 is forwarded.
                case Activity.RESULT_CANCELED:
                    if (requestCode == 22 && fragment instanceof WSProducerMultiPageFragment) {
                        ((WSProducerMultiPageFragment)fragment).onActivityResult(requestCode, resultCode, data);
                        return;
                    }
            }
        }

    }

    /**
     * Uses the same fragment lookup as onActivityResult. When mFragmentManager is null, nothing
     * here runs, including the super call in the default branch.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.mFragmentManager != null) {
            com.ixlelio.wsutils.base.WSBaseFragment fragment = (com.ixlelio.wsutils.base.WSBaseFragment)this.mFragmentManager.findFragmentById(R.id.frame_layout);
            // A code listed for fragments never reaches super, even when the shown fragment
            // matches none of its checks and the result is dropped. Only the location, call phone,
            // record audio, storage and audio, and unknown codes go to super.
            switch(requestCode) {
                case PermissionUtils.CAMERA_PERMISSION:
                    // For the camera permission the checks run in this order, and only the first
                    // matching fragment type receives the result.
                    if (fragment instanceof WSQRScanner) {
                        ((WSQRScanner)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    } else if (fragment instanceof WSBaseInviteFragment) {
                        ((WSBaseInviteFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    } else if (fragment instanceof WSChannelMultiPageFragment) {
                        ((WSChannelMultiPageFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    } else if (fragment instanceof WSProducerBoardListFragment) {
                        ((WSProducerBoardListFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    break;
                // Both storage-write codes share one route, and the camera fragment is checked
                // before the multi-page producer.
                case PermissionUtils.STORAGE_WRITE_PERMISSION:
                case PermissionUtils.CAMERA_AND_STORAGE_WRITE_PERMISSION:
                    if (fragment instanceof WSBaseCameraFragment) {
                        ((WSBaseCameraFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    } else if (fragment instanceof WSProducerMultiPageFragment) {
                        ((WSProducerMultiPageFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    break;
                case PermissionUtils.LOCATION_PERMISSION:
                case PermissionUtils.CALL_PHONE_PERMISSION:
                case PermissionUtils.RECORD_AUDIO_PERMISSION:
                case PermissionUtils.STORAGE_WRITE_AND_AUDIO_RECORD_PERMISSION:
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                // Video permissions reach only the multi-page producer fragment.
                case PermissionUtils.VIDEO_PERMISSIONS:
                    if (fragment instanceof WSProducerMultiPageFragment) {
                        ((WSProducerMultiPageFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    break;
                // Read-storage results reach only the group chat fragment.
                case PermissionUtils.STORAGE_READ_PERMISSION:
                    if (fragment instanceof WSGroupChatFragment) {
                        ((WSGroupChatFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                    break;
                // Calendar results reach only the event fragment, which both EVENT and EVENT_ID
                // create.
                case PermissionUtils.READ_CALENDAR_PERMISSION:
                    if (fragment instanceof WSEventFragment) {
                        ((WSEventFragment)fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
            }
        }

    }

    /**
     * Subscribes mViewObserver to the ws_view_observer action on LocalBroadcastManager. Only
     * broadcasts sent through that manager inside this process arrive. A failure is printed, and
     * the screen then runs without the observer.
     */
    protected void registerViewObserver() {
        IntentFilter filter = new IntentFilter("ws_view_observer");

        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.mActivity).registerReceiver(this.mViewObserver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Accepts a Content, a Channel or a DefaultSettings.MenuItem menu entry. Any other type, or null, leaves the
     * current title as it was; onCreate first clears it to empty. The instanceof checks are
     * exclusive, so at most one branch below sets text.
     */
    protected void setActionBarTitle(Object dataObject) {
        Content contentObject = null;
        Channel channelObject = null;
        com.ixlelio.gntutils.DefaultSettings.MenuItem menuEntryObject = null;

        try {
            if (dataObject instanceof Content) {
                contentObject = (Content)dataObject;
            } else if (dataObject instanceof Channel) {
                channelObject = (Channel)dataObject;
            } else if (dataObject instanceof com.ixlelio.gntutils.DefaultSettings.MenuItem) {
                menuEntryObject = (com.ixlelio.gntutils.DefaultSettings.MenuItem)dataObject;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        try {
            if (channelObject != null) {
                this.mAppBarTitle.setText(channelObject.getTitle());
            } else if (contentObject != null) {
                this.mAppBarTitle.setText(contentObject.getTitle());
            } else if (menuEntryObject != null) {
                this.mAppBarTitle.setText(menuEntryObject.getTitle());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onDestroy, with the same mViewObserver object that registerViewObserver added.
     */
    protected void unregisterViewObserver() {
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.mActivity).unregisterReceiver(this.mViewObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onBillingSetupFinished(com.ixlelio.wsutils.b.e_2 billingResult) {
    }

    /**
     * Fragments report actions here. Actions 7 and 9 put the object, serialized with Gson, into a
     * result intent along with an origin_data_type tag that names the key to read. Action 8 pushes
     * a Content into an audio player. Any other action does nothing.
     */
    public void onFragmentActionCallback(int action, String nickname, Object objectData) {
        Intent returnIntent = new Intent();
        ArrayList listData = null;
        Content contentData = null;
        User userData = null;

        try {
            // The checks are exclusive, so at most one of the three locals becomes non-null. An
            // object of any other type, or null, leaves all three null.
            if (objectData instanceof Content) {
                contentData = (Content)objectData;
            } else if (objectData instanceof User) {
                userData = (User)objectData;
            } else if (objectData instanceof ArrayList) {
                listData = (ArrayList)objectData;
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        switch(action) {
            // Example: a Content gives the extras content and origin_data_type=content, while an
            // ArrayList gives content_list and origin_data_type=key_content_list. With neither,
            // the intent has no extras but result code 7 is still set. The caller receives the
            // result only once this activity finishes.
            case 7:
                if (contentData != null) {
                    returnIntent.putExtra("content", (new Gson()).toJson(objectData));
                    returnIntent.putExtra("origin_data_type", "content");
                }

                if (listData != null) {
                    returnIntent.putExtra("content_list", (new Gson()).toJson(objectData));
                    returnIntent.putExtra("origin_data_type", "key_content_list");
                }

                this.setResult(7, returnIntent);
                break;
            case 8:
                // The audio player is looked up in the R.id.content container. It is updated only
                // when it is a WSAudioPlayerFragment and a Content came with the call.
                if (this.getSupportFragmentManager().findFragmentById(R.id.content) instanceof WSAudioPlayerFragment && contentData != null) {
                    ((WSAudioPlayerFragment)this.getSupportFragmentManager().findFragmentById(R.id.content)).updateContent(contentData);
                }
                break;
            case 9:
                // Works like action 7 but for a User or a Content, under result code 9.
                if (userData != null) {
                    returnIntent.putExtra("user", (new Gson()).toJson(objectData));
                    returnIntent.putExtra("origin_data_type", "user");
                }

                if (contentData != null) {
                    returnIntent.putExtra("content", (new Gson()).toJson(objectData));
                    returnIntent.putExtra("origin_data_type", "content");
                }

                this.setResult(9, returnIntent);
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The home item runs the same back path as the toolbar icon and the system back key.
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                return false;
        }

        return false;
    }

    public void onUserInteraction() {
        super.onUserInteraction();

        // Restart the update task on every interaction
        try {
            // Only an existing task is replaced. The old one is stopped before its replacement
            // starts with the same listener, and onDestroy later stops whichever one is current.
            if (this.mUpdateTask != null) {
                this.mUpdateTask.stopUpdateTask();
                this.mUpdateTask = null;
                this.mUpdateTask = new com.ixlelio.gntutils.l.FixedUpdateTask(this.mActivity, this.mUpdateCallback);
                this.mUpdateTask.startUpdateTask();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // In kiosk mode, each focus loss sends the CLOSE_SYSTEM_DIALOGS broadcast, which asks the
        // system to dismiss its dialogs and panels.
        if (!hasFocus && com.ixlelio.gntutils.LocalSettings.getInstance().isKioskMode()) {
            Intent closeDialog = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            this.sendBroadcast(closeDialog);
        }

        // Example: a back press sets isBackPressed. The next focus loss first stores false here,
        // then the block below clears the flag and stores true, so the following onStop leaves
        // isInBackground false. Any other focus loss keeps false, and a later onStop marks the
        // background.
        isWindowFocused = hasFocus;
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The launch helpers follow one pattern: an explicit intent for this class, the type extra
     * plus its data extras, a start under a request code, and enter and exit animations. Here
     * content and parent_content travel as JSON, and a null Content serializes to the text null.
     */
    public static void launchPlayer(androidx.appcompat.app.AppCompatActivity activity, Content content, Content parentContent, boolean foreground) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("parent_content", (new Gson()).toJson(parentContent));
        intent.putExtra("foreground", foreground);
        intent.putExtra("type", PLAYER);
        activity.startActivityForResult(intent, PLAYER);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Uses PLAYER_ID, whose case builds the single player from content_id and clears the frame's
     * top margin.
     */
    public static void launchPlayerFromId(androidx.appcompat.app.AppCompatActivity activity, String contentId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("type", PLAYER_ID);
        activity.startActivityForResult(intent, PLAYER_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchFullscreenImage(androidx.appcompat.app.AppCompatActivity activity, Content content, View view) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", IMAGE);
        activity.startActivityForResult(intent, IMAGE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchEventDetail(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", EVENT);
        activity.startActivityForResult(intent, EVENT);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Pairs with launchEventDetail: the same fragment class, built from an id instead of a
     * Content.
     */
    public static void launchEventDetailWithId(androidx.appcompat.app.AppCompatActivity activity, String contentId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("type", EVENT_ID);
        activity.startActivityForResult(intent, EVENT_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchContentList(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", CONTENT_LIST);
        activity.startActivityForResult(intent, CONTENT_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchFragment(Activity activity, com.ixlelio.gntutils.DefaultSettings.MenuItem entry) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        // The entry is written with toJson here and read back with fromJson in case FRAGMENT. Both
        // sides must use the same "menu_entry" key and the DefaultSettings.MenuItem class.
        intent.putExtra("menu_entry", (new Gson()).toJson(entry));
        intent.putExtra("type", FRAGMENT);
        activity.startActivityForResult(intent, FRAGMENT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Adds hide_parent_app_bar, which the FRAGMENT case checks before building the fragment.
     */
    public static void launchFragment(androidx.appcompat.app.AppCompatActivity activity, com.ixlelio.gntutils.DefaultSettings.MenuItem entry, boolean hideParentAppBar) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("menu_entry", (new Gson()).toJson(entry));
        intent.putExtra("type", FRAGMENT);
        intent.putExtra("hide_parent_app_bar", hideParentAppBar);
        activity.startActivityForResult(intent, FRAGMENT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchHTMLContentFromId(Activity activity, String contentId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("type", HTML_ID);
        activity.startActivityForResult(intent, HTML_ID);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void launchHTMLContent(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", HTML);
        activity.startActivityForResult(intent, HTML);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void launchPersonDetail(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", PERSON);
        activity.startActivityForResult(intent, PERSON);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchSongDetail(androidx.appcompat.app.AppCompatActivity activity, View view, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", SONG);
        // The request code is PLAYER, the same one launchPlayer uses, not SONG. Callers see song
        // detail results under PLAYER.
        activity.startActivityForResult(intent, PLAYER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Started with startActivity, so no result comes back to the caller.
     * launchPointsHandlerRedeemDetail and launchUserPointsDetail do the same.
     */
    public static void launchAlbumDetail(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", ALBUM);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchEventList(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", EVENT_LIST);
        activity.startActivityForResult(intent, EVENT_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchChat(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", CHAT);
        activity.startActivityForResult(intent, CHAT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Writes the id under content_id or under channel_id, depending on isContent.
     */
    public static void launchChat(androidx.appcompat.app.AppCompatActivity activity, String id, boolean isContent) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", CHAT);
        intent.putExtra(isContent ? "content_id" : "channel_id", id);
        activity.startActivityForResult(intent, CHAT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchQRHelperMenu(androidx.appcompat.app.AppCompatActivity activity, boolean fullMenu, boolean showScanner) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("full_menu", fullMenu);
        intent.putExtra("type", QR_HELPER_MENU);
        intent.putExtra("show_scanner", showScanner);
        activity.startActivityForResult(intent, QR_HELPER_MENU);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchGameDetail(androidx.appcompat.app.AppCompatActivity activity, Content content, View view) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", GAME);
        // On API 21 and above the view becomes a shared element. Its transition name is
        // transition_ plus the content id, so id 42 gives transition_42, and the options bundle
        // drives the animation instead of overridePendingTransition. Older versions use the plain
        // slide. content must be non-null, because getId is called on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String transitionName = "transition_" + content.getId();
            intent.putExtra("transition", transitionName);
            ViewCompat.setTransitionName(view, transitionName);
            androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, transitionName);
            activity.startActivityForResult(intent, GAME, options.toBundle());
        } else {
            activity.startActivityForResult(intent, GAME);
            activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        }

    }

    public static void launchGameDetail(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", GAME);
        activity.startActivityForResult(intent, GAME);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchTopicContent(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", TOPIC);
        activity.startActivityForResult(intent, TOPIC);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchLocationContent(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", LOCATION);
        activity.startActivityForResult(intent, LOCATION);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchLocationContent(androidx.appcompat.app.AppCompatActivity activity, String contentId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("type", LOCATION_ID);
        // LOCATION_ID loads by id, but the request code is LOCATION, the same as the Content
        // overload. Callers cannot tell the two apart by code.
        activity.startActivityForResult(intent, LOCATION);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The url extra is what the HTML_URL case reads. This overload writes an empty title.
     */
    public static void launchHTMLFromUrl(androidx.appcompat.app.AppCompatActivity activity, String url) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.putExtra("type", HTML_URL);
        activity.startActivityForResult(intent, HTML_URL);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void launchHTMLFromUrl(androidx.appcompat.app.AppCompatActivity activity, String url, String title) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("type", HTML_URL);
        activity.startActivityForResult(intent, HTML_URL);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void launchBoardsList(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", BOARDS_LIST);
        activity.startActivityForResult(intent, BOARDS_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchContentMap(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", CONTENT_MAP);
        activity.startActivityForResult(intent, CONTENT_MAP);
        // Slides out to the bottom on exit instead of fading, as launchCamera, launchUploadQueue,
        // launchExercise, launchFUNSponsorWebShare and launchQuiz also do.
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    public static void launchVideoStreams(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", VIDEOSTREAMS);
        activity.startActivityForResult(intent, VIDEOSTREAMS);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchVideoStreamsList(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", VIDEOSTREAM_LIST);
        activity.startActivityForResult(intent, VIDEOSTREAM_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchChannel(androidx.appcompat.app.AppCompatActivity activity, Channel channel) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channel", (new Gson()).toJson(channel));
        intent.putExtra("type", CHANNEL);
        activity.startActivityForResult(intent, CHANNEL);
        // Fades in and out, like launchPlayer, instead of sliding up.
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    public static void launchChannelFromId(androidx.appcompat.app.AppCompatActivity activity, String channelId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("type", CHANNEL_ID);
        activity.startActivityForResult(intent, CHANNEL_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchChannelsFromId(androidx.appcompat.app.AppCompatActivity activity, String channelsId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channels_id", channelsId);
        intent.putExtra("type", CHANNELS_ID);
        activity.startActivityForResult(intent, CHANNELS_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The message text goes in as a plain string while the Channel is serialized. Without
     * key_voting_enabled, the MESSAGE case turns voting on.
     */
    public static void launchMessage(androidx.appcompat.app.AppCompatActivity activity, Channel channel, String messageText) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channel", (new Gson()).toJson(channel));
        intent.putExtra("message", messageText);
        intent.putExtra("type", MESSAGE);
        activity.startActivityForResult(intent, MESSAGE);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void launchMessage(androidx.appcompat.app.AppCompatActivity activity, Channel channel, String messageText, boolean enableVoting) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channel", (new Gson()).toJson(channel));
        intent.putExtra("message", messageText);
        intent.putExtra("key_voting_enabled", enableVoting);
        intent.putExtra("type", MESSAGE);
        activity.startActivityForResult(intent, MESSAGE);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * All three arguments are plain strings, read back by the MESSAGE_COMPOSER case under the same
     * keys.
     */
    public static void launchMessageComposer(androidx.appcompat.app.AppCompatActivity activity, String color, String supportedObjectType, String messageKey) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", MESSAGE_COMPOSER);
        intent.putExtra("color", color);
        intent.putExtra("ws_supported_object_type", supportedObjectType);
        intent.putExtra("messagekey", messageKey);
        activity.startActivityForResult(intent, MESSAGE_COMPOSER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchQuestionFragment(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", QUESTION);
        activity.startActivityForResult(intent, QUESTION);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The parameters come title first, then id. The PRODUCT_SWIPE_LIST case reads them by key, so
     * swapping the two arguments at a call site would swap them on screen.
     */
    public static void launchProductSwipeList(androidx.appcompat.app.AppCompatActivity activity, String contentTitle, String contentId, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", PRODUCT_SWIPE_LIST);
        intent.putExtra("content_title", contentTitle);
        activity.startActivityForResult(intent, PRODUCT_SWIPE_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchSpeakerFeedback(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", SPEAKER_FEEDBACK);
        activity.startActivityForResult(intent, SPEAKER_FEEDBACK);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchPersonBio(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", PERSON_BIO);
        activity.startActivityForResult(intent, PERSON_BIO);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchMap(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", MAP);
        activity.startActivityForResult(intent, MAP);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchMultiPageEventList(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", MULTIPAGE_EVENT_LIST);
        activity.startActivityForResult(intent, MULTIPAGE_EVENT_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * PLAYER_LIST_ID builds the audio player list fragment from this id and clears the frame's top
     * margin.
     */
    public static void launchPlayerList(androidx.appcompat.app.AppCompatActivity activity, String contentId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("type", PLAYER_LIST_ID);
        activity.startActivityForResult(intent, PLAYER_LIST_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchPostStripesFromId(androidx.appcompat.app.AppCompatActivity activity, String contentId, String subEntryType) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content_id", contentId);
        intent.putExtra("sub_entry_type", subEntryType);
        intent.putExtra("type", POST_STRIPES_ID);
        activity.startActivityForResult(intent, POST_STRIPES_ID);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchProducer(Activity activity, Board board) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("board", (new Gson()).toJson(board));
        intent.putExtra("type", PRODUCER);
        // If an instance of this activity already exists in the task, it is brought forward
        // instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, PRODUCER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Writes channel and messagekey and sets no reorder flag. The PRODUCER case builds the
     * multi-page fragment from the channel.
     */
    public static void launchProducer(androidx.appcompat.app.AppCompatActivity activity, Channel channel, String messageKey) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channel", (new Gson()).toJson(channel));
        intent.putExtra("messagekey", messageKey);
        intent.putExtra("type", PRODUCER);
        activity.startActivityForResult(intent, PRODUCER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Every argument travels as an extra. The CAMERA case turns them into a full-screen
     * WSProducerFragment under the child-bar layout.
     */
    public static void launchCamera(androidx.appcompat.app.AppCompatActivity activity, String messageKey, String description, RemoteSettings remoteSettings, String color, String supportedObjectType) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("messagekey", messageKey);
        intent.putExtra("description", description);
        intent.putExtra("remote_settings", (new Gson()).toJson(remoteSettings));
        intent.putExtra("color", color);
        intent.putExtra("ws_supported_object_type", supportedObjectType);
        intent.putExtra("type", CAMERA);
        activity.startActivityForResult(intent, CAMERA);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    public static void launchUploadQueue(androidx.appcompat.app.AppCompatActivity activity) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", UPLOAD_QUEUE);
        activity.startActivityForResult(intent, UPLOAD_QUEUE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    public static void launchVoucherList(androidx.appcompat.app.AppCompatActivity activity) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", VOUCHER_LIST);
        activity.startActivityForResult(intent, VOUCHER_LIST);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchPostTimeline(androidx.appcompat.app.AppCompatActivity activity, Container container) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("container", (new Gson()).toJson(container));
        intent.putExtra("type", POST_TIMELINE);
        activity.startActivityForResult(intent, POST_TIMELINE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * The Message is serialized whole, and CHAT_PROFILE parses it back into a Message for the
     * profile fragment.
     */
    public static void launchChatProfile(androidx.appcompat.app.AppCompatActivity activity, Message message) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("message", (new Gson()).toJson(message));
        intent.putExtra("type", CHAT_PROFILE);
        activity.startActivityForResult(intent, CHAT_PROFILE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchNotificationHistory(androidx.appcompat.app.AppCompatActivity activity) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", NOTIFICATION_HISTORY);
        // Uses FLAG_ACTIVITY_REORDER_TO_FRONT, like the Board overload of launchProducer.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, NOTIFICATION_HISTORY);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchWebView(androidx.appcompat.app.AppCompatActivity activity, String url, String contentId, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("content_id", contentId);
        intent.putExtra("url", url);
        // HTML2 hands the whole intent to WSWebFragment, so content, content_id and url all reach
        // it together.
        intent.putExtra("type", HTML2);
        activity.startActivityForResult(intent, HTML2);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void launchShareCam(androidx.appcompat.app.AppCompatActivity activity, String contentId) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", SELFIE_CAM);
        intent.putExtra("content_id", contentId);
        activity.startActivityForResult(intent, SELFIE_CAM);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchGroupChat(androidx.appcompat.app.AppCompatActivity activity, String channelId, String groupName) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("title", groupName);
        intent.putExtra("type", GROUP_CHAT);
        activity.startActivityForResult(intent, GROUP_CHAT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchProduct(androidx.appcompat.app.AppCompatActivity activity, Content content, String orderDate, String startTime, String endTime) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("order_date", orderDate);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("type", PRODUCT);
        activity.startActivityForResult(intent, PRODUCT);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    /**
     * Takes a plain Activity. Its extras match the keys the CONFIRM_ORDER case reads.
     */
    public static void confirmOrder(Activity activity, Content content, String amount, String orderDate, String startTime, String endTime) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("amount", amount);
        intent.putExtra("order_date", orderDate);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("type", CONFIRM_ORDER);
        activity.startActivityForResult(intent, CONFIRM_ORDER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchShoppingBasket(Activity activity) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        // Casts the caller to WSBaseActivity to read the app id, so the caller must be that type or this
        // throws ClassCastException. launchOrderHistoryList and launchOrderListEntry make the same
        // demand through their parameter type.
        intent.putExtra("app_id", ((com.ixlelio.wsutils.base.WSBaseActivity)activity).getAppId());
        intent.putExtra("type", SHOPPING_CART);
        activity.startActivityForResult(intent, SHOPPING_CART);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchOrderHistoryList(com.ixlelio.wsutils.base.WSBaseActivity activity) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        // The parameter is typed WSBaseActivity, so getAppId needs no cast here.
        intent.putExtra("app_id", activity.getAppId());
        intent.putExtra("type", ORDER_HISTORY);
        activity.startActivityForResult(intent, ORDER_HISTORY);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchOrderListEntry(com.ixlelio.wsutils.base.WSBaseActivity activity, Order order) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("app_id", activity.getAppId());
        intent.putExtra("order", (new Gson()).toJson(order));
        intent.putExtra("type", SINGLE_ORDER);
        activity.startActivityForResult(intent, SINGLE_ORDER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchVoucherDetail(androidx.appcompat.app.AppCompatActivity activity, Voucher voucher) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("voucher", (new Gson()).toJson(voucher));
        intent.putExtra("type", VOUCHER);
        activity.startActivityForResult(intent, VOUCHER);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchVoucherDetail(Activity activity, Voucher voucher, View view) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("voucher", (new Gson()).toJson(voucher));
        intent.putExtra("type", VOUCHER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Same scheme, using the voucher's public id (public id abc gives transition_abc).
            // Case VOUCHER reads this extra and passes it to WSVoucherDetailFragment. The two-argument
            // overload sends none, so there the fragment gets null.
            String transitionName = "transition_" + voucher.getPublicId();
            intent.putExtra("transition", transitionName);
            ViewCompat.setTransitionName(view, transitionName);
            androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, transitionName);
            activity.startActivityForResult(intent, VOUCHER, options.toBundle());
        } else {
            activity.startActivityForResult(intent, VOUCHER);
            activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
        }

    }

    public static void launchVoucherRedeemDetail(androidx.appcompat.app.AppCompatActivity activity, Voucher voucher) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("voucher", (new Gson()).toJson(voucher));
        intent.putExtra("type", VOUCHER_REDEEM);
        activity.startActivityForResult(intent, VOUCHER_REDEEM);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchVoucherHandlerRedeemDetail(androidx.appcompat.app.AppCompatActivity activity, Voucher voucher) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("voucher", (new Gson()).toJson(voucher));
        intent.putExtra("type", VOUCHER_HANDLER_REDEEM);
        activity.startActivityForResult(intent, VOUCHER_HANDLER_REDEEM);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchUserProfile(androidx.appcompat.app.AppCompatActivity activity) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("type", USER_PROFILE);
        activity.startActivityForResult(intent, USER_PROFILE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchLink(androidx.appcompat.app.AppCompatActivity activity, String url) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("url", url);
        // LINK shares its case with HTML_URL, so the same custom tab fragment opens the url.
        intent.putExtra("type", LINK);
        activity.startActivityForResult(intent, LINK);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public static void launchSponsorContent(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", SPONSOR);
        activity.startActivityForResult(intent, SPONSOR);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchExercise(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", EXERCISE);
        activity.startActivityForResult(intent, EXERCISE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    public static void launchFUNSponsorWebShare(androidx.appcompat.app.AppCompatActivity activity, Sponsor sponsor) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("sponsor", (new Gson()).toJson(sponsor));
        intent.putExtra("type", FUN_SPONSOR_WEB_SHARE);
        activity.startActivityForResult(intent, FUN_SPONSOR_WEB_SHARE);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    public static void launchPointsHandlerRedeemDetail(androidx.appcompat.app.AppCompatActivity activity, Points points) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("points", (new Gson()).toJson(points));
        intent.putExtra("type", POINTS_HANDLER_REDEEM);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchUserPointsDetail(androidx.appcompat.app.AppCompatActivity activity, boolean redeemable) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("redeemable", redeemable);
        intent.putExtra("type", USER_POINTS);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
    }

    public static void launchQuiz(androidx.appcompat.app.AppCompatActivity activity, Content content) {
        Intent intent = new Intent(activity, WSFragmentActivity.class);
        intent.putExtra("content", (new Gson()).toJson(content));
        intent.putExtra("type", QUIZ);
        activity.startActivityForResult(intent, QUIZ);
        activity.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_bottom);
    }

    /**
     * Gives the fragment its back handling first, then always calls super.onBackPressed, so the
     * fragment cannot keep the activity open from here. super refers to the base class method,
     * which avoids looping back into this class's onBackPressed. A null mFragment throws inside
     * the try and is printed, and the activity still goes back with the fade set first.
     */
    private void closeFragment() {
        try {
            this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            this.mFragment.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }
}

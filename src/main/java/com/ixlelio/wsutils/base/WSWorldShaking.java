/*
 * Runs the main shell screen of the app. It starts on the splash layout and picks the app id: a
 * stored branding id first, then the intent's "app_id", then the app_id resource. Each onResume
 * calls setUpDefaultSettings, whose result flows through loadSettings, initAppContent and
 * handleActiveSession into buildUserInterface and openDefaultUI. On the first build, openDefaultUI
 * runs setUpMenu, createUserInterface, fillFragments and initUIElements, which create the drawer,
 * the toolbar, the bottom bar and one fragment slot per bottom entry. Local broadcast receivers
 * pass session, view, upload and badge events on to those fragments. A FixedUpdateTask timer,
 * restarted on every user interaction, relaunches the task when it fires.
 */
package com.ixlelio.wsutils.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixlelio.gntutils.audio.GNTAudioService;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Constants;
import com.ixlelio.gntutils.LocalSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.i.PermissionUtils;
import com.ixlelio.gntutils.widgets.GNTLoginIcon;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.WSPostFullscreenActivity;
import com.ixlelio.wsutils.WSProfileActivity;
import com.ixlelio.wsutils.b.PurchaseUtils;
import com.ixlelio.wsutils.base.receiver.WSConnectionObserver;
import com.ixlelio.wsutils.base.receiver.WSScreenOnOffObserver;
import com.ixlelio.wsutils.d.ActionHandler;
import com.ixlelio.wsutils.d.FragmentStateUtils;
import com.ixlelio.wsutils.d.MenuEntryUtils;
import com.ixlelio.wsutils.SplashScreen;
import com.ixlelio.wsutils.fragments.WSAppsSlidesFragment;
import com.ixlelio.wsutils.fragments.WSAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSGroupChatFragment;
import com.ixlelio.wsutils.fragments.WSPremiumFragment;
import com.ixlelio.wsutils.fragments.WSProducerBoardListFragment;
import com.ixlelio.wsutils.fragments.WSSingleAudioPlayerFragment;
import com.ixlelio.wsutils.fragments.WSSubscriptionGroupChat;
import com.ixlelio.wsutils.fragments.WSVoucherListFragment;
import com.ixlelio.wsutils.fragments.qr.WSQRCodeFragment;
import com.ixlelio.wsutils.fragments.qr.WSSubscriptionListFragment;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.login.WSLoginActivity;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Interaction;
import com.ixlelio.wsutils.objects.Post;
import com.ixlelio.wsutils.objects.PostsList;
import com.ixlelio.wsutils.objects.TimelineObject;
import com.ixlelio.wsutils.objects.User;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WSWorldShaking extends WSBaseActivity implements com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so every instance of this activity shares it. onStart clears it, and
     * appEnteredBackground sets it only when the window is not focused. mUpdateCallback reads it
     * to decide whether to start the relaunch intent.
     */
    public static boolean isInBackground = false;
    /**
     * Starts at -1 and goes up by one on each onResume, so the first resume gives 0. onLogin
     * resets it to -1 before opening login, and onResume passes it to
     * ActionHandler.initRequiredFollowOnLogin.
     */
    protected static int ACTIVITY_RESUMED = -1;

    /**
     * onBackPressed sets it. In onWindowFocusChanged, a focus loss while it is set clears it and
     * forces isWindowFocused back to true. Focus taken right after a back press, such as by the
     * close dialog, therefore does not let a following onStop mark the app as in the background.
     */
    protected static boolean isBackPressed = false;
    protected static boolean isWindowFocused;


    /**
     * When false, bindAudioService does nothing. mConnection then stays null, and onResume and
     * onPause skip binding and unbinding.
     */
    protected static boolean BIND_AUDIO_SERVICE = true;
    /**
     * Index into mFragments of the tab on screen. setCurrentFragment writes it only after a commit
     * is scheduled, and the reselect listener compares it with the tapped item's order.
     */
    protected int                                              mCurrentFragment       = 0;
    protected BottomNavigationView mBottomBarView;
    protected FragmentManager mFragmentManager;
    protected RelativeLayout                                   mNotificationCounterLayout;
    protected Button                                           mNotificationButton;
    protected TextView                                         mNotificationCounter;
    /**
     * Set in onCreate from whether BrandingStore holds a non-empty id. An aborted required login
     * or a failed settings load clears it. It decides the drawer mode, the notification icon, the
     * back behaviour and whether the remote style is adopted.
     */
    protected boolean                                          mIsBranded             = false;
    protected boolean                                          mFromInviteApp         = false;
    protected com.google.android.material.navigation.NavigationView   mNavigationView;
    protected android.view.View                                mHeader;
    protected ImageView                                        mUserImage;
    protected TextView                                         mUserName;
    protected SharedPreferences                                mPrefs;
    /**
     * Root content of the app, loaded in onCreateOptionsMenu or initAppContent. Its following flag
     * picks the follow icon, and the follow menu action needs it to be non-null.
     */
    protected Content                                          mRootContent;
    /**
     * Holds either the notification item or the follow item of the options menu. Whichever is
     * assigned last wins, so a successful root content load replaces the notification item.
     */
    protected MenuItem                                         mMenuIcon;
    protected com.ixlelio.gntutils.l.FixedUpdateTask                mUpdateTask;
    protected User                                             mMe;
    protected com.ixlelio.wsutils.j.AudioServiceConnection                      mConnection;
    protected Intent mMusicIntent;
    protected com.ixlelio.wsutils.AppSettings                        mSettings;
    /**
     * Stays null until setUpMenu sizes it. openDefaultUI treats null as "interface not built yet",
     * so it decides between the first build and a plain re-show of the current tab.
     */
    protected androidx.fragment.app.Fragment[]  mFragments;
    protected TextView                                         mLoginText;
    protected View                                             mLoginView;
    protected GNTLoginIcon                                     mLoginIcon;
    protected FirebaseAnalytics                                mFirebaseAnalytics;
    protected View                                             mRootView;
    /**
     * Cleaned bottom menu entries. Their indices line up with mFragments, and openTab switches on
     * their pagetype.
     */
    protected DefaultSettings.MenuItem[] mBottomMenu;
    /**
     * Sub menu taken from a "wscontextmenu" bottom entry in fillFragments. The unbranded context
     * menu popup reads it.
     */
    protected com.ixlelio.gntutils.DefaultSettings.SubMenuEntry[]                  mContextMenu;
    protected androidx.drawerlayout.widget.DrawerLayout  mDrawer;
    protected View                                             mAppBarDivider;
    protected View                                             mBottomGradient;
    protected com.ixlelio.gntutils.DefaultSettings.Style mStyle;
    protected LinearLayout mPlayerPopUp;
    /**
     * Created in createUserInterface and null before that. Callers check it for null or rely on a
     * surrounding catch.
     */
    private PointsHelper mPointsHandler;

    private final String TAG = WSWorldShaking.class.getCanonicalName();

    /**
     * Download popup kept between ACTION_DOWNLOAD broadcasts. createBlockingDownloadLayout drops
     * it once it has been dismissed.
     */
    private com.ixlelio.wsutils.f.DownloadProgressPopup mDownloadPopup;

    /**
     * This runs when the update timer fires. If either WSFragmentActivity or
     * WSPostFullscreenActivity is in the foreground, the timer is restarted and nothing else
     * happens unless the call is forced. When both are in the background, the app is restarted
     * whatever the flag says.
     */
    protected com.ixlelio.gntutils.l.FixedUpdateTask.OnUpdateListener mUpdateCallback = new com.ixlelio.gntutils.l.FixedUpdateTask.OnUpdateListener() {
        @Override
        public void onUpdate(boolean forced) {
            // The condition holds when at least one of the two other activities is in the
            // foreground. The timer is then restarted, and only a forced update goes on to
            // relaunch.
            if (!WSFragmentActivity.isInBackground || !WSPostFullscreenActivity.isInBackground) {
                resetUpdateTask();
                if (!forced) {
                    return;
                }
            }
            // The timer is stopped and dropped before relaunching, so it cannot fire again while
            // this instance finishes.
            if (mUpdateTask != null) {
                mUpdateTask.stopUpdateTask();
                mUpdateTask = null;
            }
            // LauncherUtils sets the target class. CLEAR_TASK together with NEW_TASK replaces the
            // whole task, so the relaunched launcher screen starts with an empty back stack.
            Intent intent = new Intent();
            LauncherUtils.setClass(getBaseContext(), intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            // The cached "fcm_token" is removed before relaunch. A branded app persists its id and
            // passes it as "app_id". When the id is null or empty, the branding is deleted and the
            // default app id is passed instead.
            if (mPrefs != null) {
                mPrefs.edit().remove("fcm_token").apply();
                if (mIsBranded) {
                    if (mAppId != null && !mAppId.isEmpty()) {
                        com.ixlelio.wsutils.e.BrandingStore.saveBrandingAppId(getBaseContext(), mAppId);
                        intent.putExtra("app_id", mAppId);
                    } else {
                        intent.putExtra("app_id", getString(R.string.app_id));
                        com.ixlelio.wsutils.e.BrandingStore.deleteBrandingAppId(getBaseContext());
                    }
                }
            }

            // The relaunch intent is started only while this activity is not marked as in the
            // background, but finish() runs in both cases.
            if (!WSWorldShaking.isInBackground) {
                startActivity(intent);
            }
            finish();
        }
    };

    /**
     * Passed to SessionManager.init in onCreate. Each session callback re-runs
     * handleActiveSession, which builds the interface once the session state is known.
     */
    protected com.ixlelio.wsutils.k.SessionManager.SessionCallback mSessionCallback = session -> handleActiveSession();
    /**
     * The item order equals the bottom menu index, because openDefaultUI adds each bar item with
     * order i and all of them with id 0. Tapping the tab already shown scrolls its fragment to the
     * top, and any other tab goes through openTab.
     */
    protected BottomNavigationView.OnNavigationItemReselectedListener mOnTabReClickListener = item -> {
        int position = item.getOrder();
        if (mCurrentFragment == position) {
            com.ixlelio.wsutils.base.WSBaseFragment currentFragment = (com.ixlelio.wsutils.base.WSBaseFragment) mFragmentManager.findFragmentById(R.id.content);
            if (currentFragment != null) {
                currentFragment.scrollToTop();
            }
        } else {
            openTab(item, position);
        }
    };

    /**
     * Opens another instance of this activity for the tapped app. onCreate reads "app_id" and
     * "app_style", and the current style is passed along as JSON. The "" + prefix turns each value
     * into a string, so a null becomes the text "null".
     */
    protected com.ixlelio.wsutils.a.AppAdapter.OnAppClickListener mOnAppClickListener = new com.ixlelio.wsutils.a.AppAdapter.OnAppClickListener() {
        @Override
        public void onItemClick(View v, App app) {
            Intent intent = new Intent(getApplicationContext(), WSWorldShaking.class);
            intent.putExtra("app_id", "" + app.getId());
            intent.putExtra("app_color", "" + app.getMaincolor());
            intent.putExtra("app_title", "" + app.getDisplay_name());
            intent.putExtra("app_style", new Gson().toJson(mSettings.getSettings().getStyle()));
            startActivity(intent);
        }

        @Override
        public void onActionClick(View v, App app, int adapterPosition) {
        }
    };

    /**
     * Same relaunch as the app click, carrying only the premium app id and the current style.
     */
    protected PurchaseUtils.OnPremiumAppListener mOnPremiumClickListener = new PurchaseUtils.OnPremiumAppListener() {
        @Override
        public void onOpenPremiumApp(String appID) {
            Intent intent = new Intent(getApplicationContext(), WSWorldShaking.class);
            intent.putExtra("app_id", appID);
            intent.putExtra("app_style", new Gson().toJson(mSettings.getSettings().getStyle()));
            startActivity(intent);
        }

    };

    protected WSLoginActivity.LoginListener mLoginCallback = new WSLoginActivity.LoginListener() {

        // The drawer is closed when login succeeds, and the activity's own intent is marked with
        // "reload". A missing drawer only prints a stack trace.
        @Override
        public void onLoggedIn() {
            try {
                if (mDrawer.isDrawerOpen(Gravity.START)) {
                    mDrawer.closeDrawer(Gravity.START);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            getIntent().putExtra("reload", true);
        }

        // A branded app that requires login falls back to the default app: branding, the
        // login-required flag and the style are cleared, and the default id is stored. Otherwise
        // an activity opened from an invite app clears the flag and finishes.
        @Override
        public void onAborted() {
            if (mIsBranded && mSettings != null && mSettings.getSettings().getWorldShaking().isLogin_required()) {
                com.ixlelio.wsutils.e.BrandingStore.deleteBrandingAppId(getBaseContext());
                WSLoginActivity.saveLoginRequired(getBaseContext(), false);
                mAppId = getString(R.string.app_id);
                mStyle = null;
                App.saveAppID(getBaseContext(), mAppId);
                mIsBranded = false;
            } else {
                if (mFromInviteApp) {
                    WSLoginActivity.saveLoginRequired(getBaseContext(), false);
                    finish();
                }
            }
        }
    };

    /**
     * Registered in onStart and unregistered in onStop, so badge updates arrive only while the
     * activity is visible. Unlike updateNotificationView, it shows the counter even when the
     * stored value is 0. If handleNotification has not yet set mNotificationCounter, the exception
     * is caught.
     */
    protected BroadcastReceiver mFireBaseMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int counter = com.ixlelio.gntutils.e.BadgeCounter.readBadgeCounter(context, mAppId);
                mNotificationCounter.setVisibility(android.view.View.VISIBLE);
                mNotificationCounter.setText(String.valueOf(counter));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Listens for "ws_session_observer" and for the WSSubscriptionGroupChat simple name. Every
     * broadcast refreshes the login views and may open the group chat. Only the session action
     * asks each WSBaseFragment slot to refresh, and plain placeholder fragments fail the
     * instanceof test and are skipped.
     */
    protected BroadcastReceiver mLoginListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateLoginRelatedViews();
            observeSubscriptionGroupChat(intent);
            try {
                if (intent.getAction().equals("ws_session_observer")) {
                    if (mFragments != null && mFragments.length > 0) {
                        for (androidx.fragment.app.Fragment fragment : mFragments) {
                            if (fragment instanceof com.ixlelio.wsutils.base.WSBaseFragment) {
                                com.ixlelio.wsutils.base.WSBaseFragment f = (com.ixlelio.wsutils.base.WSBaseFragment) fragment;
                                f.refresh();
                            }
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Re-checks the status bar hidden state whenever the system UI visibility of the drawer
     * changes.
     */
    protected android.view.View.OnSystemUiVisibilityChangeListener mOnSystemUIVisibilityChangeListener = new android.view.View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            ThemeUtils.isStatusBarHidden(mActivity);
        }
    };

    /**
     * This receiver handles both "ws_view_observer" and "ws_firebase_action_redeem". A missing
     * "action" extra (a redeem) reads as -1 and takes no branch. Points are passed to the handler
     * before the switch, with 0 for any missing extra.
     */
    protected BroadcastReceiver mViewObserver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Point values reach the points handler before the switch. A broadcast without points
            // therefore calls update(0, 0).
            if (intent != null) {
                int action = intent.getIntExtra("action", -1);
                int points = intent.getIntExtra("points", 0);
                int totalPoints = intent.getIntExtra("total_points", 0);
                if (mPointsHandler != null) {
                    mPointsHandler.update(points, totalPoints);
                }
                // ACTION_FOLLOW marks the root content as followed and shows the follow dialog, and
                // ACTION_UNFOLLOW clears the flag. ACTION_DELETE to ACTION_UPDATE_ONLY call
                // onViewChanged() on every fragment, while ACTION_LIKE and ACTION_DISLIKE pass the
                // action and intent along. ACTION_MUSIC_SERVICE starts the music service and
                // ACTION_DOWNLOAD reports download progress. Other values only refresh the icon.
                switch (action) {
                    case WSBaseFragment.ACTION_FOLLOW:
                        if (mRootContent != null) {
                            mRootContent.setFollowing(true);
                            mRootContent.createFollowDialog(mActivity, mRootContent.getTitle(), com.ixlelio.gntutils.Utils.getPoliteText(getBaseContext(), R.string.polite_follow_dialog, R.string.follow_dialog) + " " + mRootContent.getTitle());
                        }
                        break;

                    case WSBaseFragment.ACTION_UNFOLLOW:
                        if (mRootContent != null) {
                            mRootContent.setFollowing(false);
                        }
                        break;
                    case WSBaseFragment.ACTION_DELETE:
                    case WSBaseFragment.ACTION_HIDE:
                    case WSBaseFragment.ACTION_CLOSE:
                    case WSBaseFragment.ACTION_UPDATE_ONLY: {
                        try {
                            if (mFragments != null && mFragments.length > 0) {
                                for (androidx.fragment.app.Fragment fragment : mFragments) {
                                    if (fragment instanceof com.ixlelio.wsutils.base.WSBaseFragment) {
                                        com.ixlelio.wsutils.base.WSBaseFragment f = (com.ixlelio.wsutils.base.WSBaseFragment) fragment;
                                        f.onViewChanged();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                    case WSBaseFragment.ACTION_LIKE:
                    case WSBaseFragment.ACTION_DISLIKE: {
                        try {
                            if (mFragments != null && mFragments.length > 0) {
                                for (androidx.fragment.app.Fragment fragment : mFragments) {
                                    if (fragment instanceof com.ixlelio.wsutils.base.WSBaseFragment) {
                                        com.ixlelio.wsutils.base.WSBaseFragment f = (com.ixlelio.wsutils.base.WSBaseFragment) fragment;
                                        f.onViewChanged(action, intent);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                    case WSBaseFragment.ACTION_MUSIC_SERVICE:
                        if (mActivity != null && mMusicIntent != null) {
                            mActivity.startService(mMusicIntent);
                        }
                        break;
                    case WSBaseFragment.ACTION_DOWNLOAD: {
                        createBlockingDownloadLayout(intent);
                    }
                    break;
                }
                // After any action, the menu icon is redrawn from the root content's following
                // flag, resized to 24 by 24 and tinted.
                if (mMenuIcon != null && mRootContent != null) {
                    mMenuIcon.setIcon(com.ixlelio.gntutils.DrawableUtils.resize(getBaseContext(), mRootContent.isFollowing() ? R.drawable.ic_icon_person_following : R.drawable.icon_person_follow, 24, 24));
                    ThemeUtils.setAppBarIconColor(getBaseContext(), mMenuIcon);
                }
            }
        }
    };

    /**
     * The first broadcast creates and shows the popup without applying its progress. Later ones
     * update it until it is dismissed. For progress 10, 20, dismiss, 30, 40: 10 creates the popup,
     * 20 updates it, 30 only drops the dismissed popup, and 40 creates a new one.
     */
    private void createBlockingDownloadLayout(Intent intent) {
        try {
            int progress = intent.getIntExtra("progress", 0);
            Logger.d(TAG, "Progress: " + progress);
            if (mDownloadPopup == null) {
                mDownloadPopup = com.ixlelio.wsutils.f.DownloadProgressPopup.newInstance(mActivity, mDrawer);
                mDownloadPopup.createPopUpWindow();
            } else {
                if (!mDownloadPopup.isDismissed()) {
                    mDownloadPopup.updateProgress(progress);
                } else {
                    mDownloadPopup = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only a "ws_upload_observer" broadcast whose "result_upload" is true hides the upload
     * notification layout. A false or missing extra does nothing.
     */
    protected BroadcastReceiver mUploadObserver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                boolean active = intent.getBooleanExtra("result_upload", false);
                if (active) {
                    if(mActivity != null)
                        mActivity.hideNotificationUploadLayout();
                }
            }
        }
    };

    /**
     * Fills mFragments[position] from the bottom entry and returns that entry, so openDefaultUI
     * can read its title and icon even when no fragment was made. A "wssingleproducer" entry
     * launches its activity right away and leaves the slot null. So does "wscontextmenu", which
     * only stores its sub menu. Null slots are later replaced with empty fragments. The caller
     * must keep position below the length of both arrays.
     */
    private DefaultSettings.MenuItem fillFragments(int position) {
        if (mBottomMenu == null) {
            return null;
        }
        DefaultSettings.MenuItem menuItem = mBottomMenu[position];
        switch (menuItem.getPagetype()) {
            case "wssingleproducer":
                WSFragmentActivity.launchFragment(mActivity, menuItem, true);
                break;
            case "wscontextmenu":
                mContextMenu = menuItem.getSubMenu();
                break;
            case "wsappstripes":
                mFragments[position] = WSAppsSlidesFragment.newInstance(menuItem, mOnAppClickListener, com.ixlelio.gntutils.DefaultSettings.hasTopMargin(mSettings.getSettings().getStyle().getAppearance()));
                break;
            case "wspremiumentry":
                mFragments[position] = WSPremiumFragment.newInstance(menuItem.getContent_id(), mOnPremiumClickListener, com.ixlelio.gntutils.DefaultSettings.hasTopMargin(mSettings.getSettings().getStyle().getAppearance()));
                break;
            case "extramodule":
                mFragments[position] = getModule(menuItem);
                break;
            default:
                // Any other pagetype goes to FragmentFactory, with the top margin taken from the
                // style appearance.
                mFragments[position] = com.ixlelio.wsutils.d.FragmentFactory.getFragment(menuItem, com.ixlelio.gntutils.DefaultSettings.hasTopMargin(mSettings.getSettings().getStyle().getAppearance()));
        }
        return menuItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stack check and the global app id come before the "exit" test. Constants.APP_ID is
        // set to the resource id even when a branded id is used later.
        com.ixlelio.gntutils.Utils.handleCorrectActivityStack(this);
        // send id to library
        Constants.APP_ID = getString(R.string.app_id);
        if (getIntent().hasExtra("exit")) {
            finish();
        } else {
            setContentView(R.layout.splash_screen);
            if (LocalSettings.getInstance().isKioskMode()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
            // Without both client credentials in resources, the activity shows a toast and
            // finishes before any field is set. onDestroy still runs its unregister calls
            // afterwards.
            if (getString(R.string.client_id).isEmpty() || getString(R.string.client_secret).isEmpty()) {
                ToastUtils.showToast(this, getString(R.string.no_credentials), Toast.LENGTH_LONG);
                finish();
            } else {
                // mActivity is set before everything below, since the preferences, settings, timer
                // and receivers all use it as their context.
                mActivity = this;
                if (LocalSettings.getInstance().isLandScape()) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                mFragmentManager = getSupportFragmentManager();
                mPrefs = com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(mActivity);
                FragmentStateUtils.clearFragmentState(this);
                VolleyLog.DEBUG = false;
                // Must run before the branding id is read on the next line, because notification
                // extras can save or delete it.
                resolveNotificationBranding();
                mIsBranded = com.ixlelio.wsutils.e.BrandingStore.getBrandingAppId(this) != null && !com.ixlelio.wsutils.e.BrandingStore.getBrandingAppId(this).isEmpty();
                // Precedence of the app id: a non-empty branding id, then the intent's "app_id",
                // then the app_id resource. The chosen id is stored by App.saveAppID.
                mAppId = mIsBranded ? com.ixlelio.wsutils.e.BrandingStore.getBrandingAppId(this) : (getIntent().getStringExtra("app_id") != null ? getIntent().getStringExtra("app_id") : getString(R.string.app_id));
                // A style passed in as JSON is kept in mStyle. loadSettings applies it only when
                // the remote style has no remote colours.
                mStyle = (getIntent().getStringExtra("app_style") != null ? new Gson().fromJson(getIntent().getStringExtra("app_style"), com.ixlelio.gntutils.DefaultSettings.Style.class) : null);
                mFromInviteApp = getIntent().getBooleanExtra("from_invite_app", false);
                App.saveAppID(getBaseContext(), mAppId);
                setUpSplashScreen();
                // configure the rating prompt and track install date and launch count
                hotchemi.android.rate.AppRate appRate = hotchemi.android.rate.AppRate.with(mActivity);
                appRate.setInstallDays(2);
                appRate.setLaunchTimes(3);
                appRate.setRemindInterval(2);
                appRate.setShowLaterButton(true);
                appRate.monitor();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                // Settings start as an object bound to mAppId. The session manager gets
                // mSessionCallback so session changes rebuild the interface.
                mSettings = new com.ixlelio.wsutils.AppSettings(mActivity, mAppId);
                com.ixlelio.wsutils.k.SessionManager.init(this, mSessionCallback);
                createInAppBilling(getString(R.string.licence));
                // The fixed state is saved before the timer starts. onResume compares it again
                // through compareFixedState with the same callback.
                com.ixlelio.gntutils.l.FixedUpdateTask.saveFixedState(this);
                mUpdateTask = new com.ixlelio.gntutils.l.FixedUpdateTask(mActivity, mUpdateCallback);
                mUpdateTask.startUpdateTask();
                createGoogleApiClient();

                // All five receivers registered here are unregistered in onDestroy. mBroadcaster
                // is set only after them, so notifyViewObserver does nothing until this point.
                registerUploadTrackerReceiver();
                registerUploadObserver();
                registerLoginObserver();
                registerViewObserver();
                mBroadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
                registerLoginReceiver();
                mMe = User.getUser(this);
                getLifecycle().addObserver(new WSScreenOnOffObserver(this));
            }
        }
    }

    /**
     * Reads "app_id_to_load" (empty when missing) and "is_branded_app" from the intent. The delete
     * runs after the save, so a notification flagged branded whose id equals the default app id
     * ends with no branding stored.
     */
    private void resolveNotificationBranding() {
        try {
            String appIdtoLoad = (getIntent().getStringExtra("app_id_to_load") != null ? getIntent().getStringExtra("app_id_to_load") : "");
            if (getIntent().getBooleanExtra("is_branded_app", false)) {
                com.ixlelio.wsutils.e.BrandingStore.saveBrandingAppId(getBaseContext(), appIdtoLoad);
            }
            if (appIdtoLoad.equals(getString(R.string.app_id))) {
                com.ixlelio.wsutils.e.BrandingStore.deleteBrandingAppId(getBaseContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each resume re-binds audio if a connection exists, checks the update timer state and reloads
     * settings through setUpDefaultSettings(true). After the first build, that reload only
     * re-shows the current tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPause unbinds the audio service, so once bindAudioService has run it is bound again here.
        if (mConnection != null) {
            bindService(mMusicIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
        com.ixlelio.gntutils.l.FixedUpdateTask.compareFixedState(this, mUpdateCallback);
        ACTIVITY_RESUMED++;
        setUpDefaultSettings(true);
        ActionHandler.initRequiredFollowOnLogin(this, "login", ACTIVITY_RESUMED, mAppId);

    }

    /**
     * Analytics collection and the app-indexing action follow the session: both are on only while
     * a session is active, and onStop ends the action under the same test.
     */
    @Override
    public void onStart() {
        super.onStart();
        isInBackground = false;
        if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
           if( mFirebaseAnalytics != null){
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
           }
            com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(getAction());
        }else{
            if( mFirebaseAnalytics != null){
                mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
        }
        registerFireBaseReceiver();
    }


    /**
     * The indexing action ends before super.onStop. The background flag is then evaluated, and the
     * badge receiver is removed.
     */
    @Override
    public void onStop() {
        if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
            com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(getAction());
        }
        super.onStop();
        appEnteredBackground();
        unregisterFireBaseReceiver();
    }

    /**
     * Receivers are unregistered in the same set they were registered in onCreate. Only the
     * billing unbind and the timer stop are wrapped in a try.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterLoginReceiver();
        unregisterUploadTrackerReceiver();
        unregisterLoginObserver();
        unregisterViewObserver();
        unregisterUploadObserver();
        try {
            unbindInAppBillingService();
            if (mUpdateTask != null) {
                mUpdateTask.stopUpdateTask();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The notification item is taken only for the default app or a branded app, and
     * handleNotification then gives it its badge view. Root content is fetched once when not yet
     * loaded, when the settings name a non-zero root content id and when the app is not branded.
     * Otherwise already-loaded content just switches mMenuIcon to the follow item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wsworldshaking, menu);
        if (mAppId.equals(getString(R.string.app_id)) || mIsBranded) {
            mMenuIcon = menu.findItem(R.id.action_notification);
        }
        handleNotification();
        if (mRootContent == null && mSettings != null && (mSettings.getRootcontent_id() != 0) && !mIsBranded) {
            androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
            params.put("id", String.valueOf(mSettings.getRootcontent_id()));
            WsApi.getContent(mActivity, params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
                @Override
                public void onError(Throwable error) {
                    if (error != null) {
                        Logger.e(TAG, error);
                    }
                }

                @Override
                public void onSuccess(Content content) {
                    // On a late success, the follow item replaces mMenuIcon and the title
                    // container padding is set to 26 dp, overriding the padding computed below.
                    if (content != null) {
                        mMenuIcon = menu.findItem(R.id.action_follow);
                        mRootContent = content;
                        handleFollowingIcon();
                        try {
                            int padding = com.ixlelio.gntutils.Utils.convertDpToPixel(26);
                            mRootView.findViewById(R.id.container).setPadding(0, 0, padding, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else  if (mSettings != null && (mSettings.getRootcontent_id() != 0) && !mIsBranded) {
                mMenuIcon = menu.findItem(R.id.action_follow);
                handleFollowingIcon();
            }

        // Right padding of the title container: 26 dp when the icon is visible and root content
        // exists, 0 when the icon is visible without content, and 84 dp when the icon is hidden or
        // absent. Before createUserInterface has set mRootView, the lookup throws and is caught.
        try {
            int padding = 0;
            if (mMenuIcon != null) {
                if (mMenuIcon.isVisible()) {
                    if (mRootContent != null) {
                        padding = 26;
                    }
                } else {
                    padding = 84;
                }
            } else {
                padding = 84;
            }
            mRootView.findViewById(R.id.container).setPadding(0, 0, com.ixlelio.gntutils.Utils.convertDpToPixel(padding), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The follow item is consumed even when no root content is loaded, in which case nothing
        // happens.
        if (R.id.action_follow == id) {
            if (mRootContent != null) {
                handleFollowActionClick();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Without a session the user is sent to login. With one, the broadcast carries ACTION_UNFOLLOW
     * while following and ACTION_FOLLOW otherwise, and the server call asks for the opposite of the
     * current flag.
     */
    private void handleFollowActionClick() {
        if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
            // LocalBroadcastManager.sendBroadcast queues the broadcast for later delivery on the
            // main thread. When performFollowCall runs, the following flag has not yet been
            // flipped by the view observer.
            notifyViewObserver(mRootContent.isFollowing() ? WSBaseFragment.ACTION_UNFOLLOW : WSBaseFragment.ACTION_FOLLOW);
            performFollowCall();
        } else {
            if (mActivity != null) {
                WSLoginActivity.launch(mActivity, mLoginCallback);
            }
        }
    }

    /**
     * Sends the follow change for the root content. Both results are only logged, so a failed call
     * leaves the local flag as the broadcast set it.
     */
    private void performFollowCall() {
        if (mRootContent != null) {
            WsApi.follow(mActivity, !mRootContent.isFollowing(), mRootContent.getId(), new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Interaction>() {
                @Override
                public void onSuccess(Interaction interaction) {
                    if (interaction != null) {
                        Logger.i(TAG, interaction.toString());
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (error != null) {
                        Logger.e(TAG, error);
                    }
                }
            });
        }
    }

    /**
     * Shows the follow item with the icon for the current following state, at 24 by 24, and tints
     * it. Failures are caught.
     */
    private void handleFollowingIcon() {
        try {
            if (mRootContent != null && mMenuIcon != null) {
                if (mRootContent.isFollowing()) {
                    mMenuIcon.setIcon(com.ixlelio.gntutils.DrawableUtils.resize(getBaseContext(), R.drawable.ic_icon_person_following, 24, 24));
                } else {
                    mMenuIcon.setIcon(com.ixlelio.gntutils.DrawableUtils.resize(getBaseContext(), R.drawable.icon_person_follow, 24, 24));
                }
                mMenuIcon.setVisible(true);
                ThemeUtils.setAppBarIconColor(this, mMenuIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drawer item ids are indices into the main menu, because setUpNavigationDrawerMenu adds item
     * i with id i. An id outside the list is ignored, and the drawer is closed in every case.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (mSettings != null) {
            ArrayList<DefaultSettings.MenuItem> menu = mSettings.getSettings().getMenus().getMain();
            if (id < menu.size()) {
                DefaultSettings.MenuItem entry = menu.get(id);
                if (entry != null) {
                    try {
                        openMainMenuEntry(entry);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        mDrawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Dispatches a drawer entry by its pagetype. "empty" does nothing, and unknown types open as a
     * fragment in WSFragmentActivity.
     */
    protected void openMainMenuEntry(DefaultSettings.MenuItem entry) {
        switch (entry.getPagetype()) {
            case "profile_settings":
                WSProfileActivity.launchProfile(mActivity);
                break;
            case "share_app":
                new com.ixlelio.wsutils.d.PopupHelper().popupHelper(this, mDrawer, "wsshareapp");
                break;
            case "support":
                WSFragmentActivity.launchFragment(mActivity, entry);
                break;
            case "return_to_apps":
                com.ixlelio.wsutils.d.ShellDialogs.showReBrandingDialog(mActivity, mConnection);
                break;
            case "wsnotificationhistory":
                WSFragmentActivity.launchNotificationHistory(mActivity);
                break;
            case "empty":
                break;
            default:
                WSFragmentActivity.launchFragment(this, entry);
                break;
        }
    }

    /**
     * Runs only with the invite scope. It appends a QR code generator entry to the hot menu. A
     * branded app with a non-empty main menu also gets a context menu entry. The list is written
     * back before setUpMenu reads the hot menu, and openDefaultUI calls this only while mFragments
     * is null, so the entries are added once per build.
     */
    protected void checkIfIsInviteApp() {
        if (mSettings != null && mSettings.getScopes().canInvite()) {
            try {
                ArrayList<DefaultSettings.MenuItem> hotmenu = addQRCodeGenerator(mSettings.getSettings().getMenus().getHot());
                if (mIsBranded && mSettings.getSettings().getMenus().getMain().size() > 0) {
                    hotmenu = MenuEntryUtils.addEntry(hotmenu, getString(R.string.context_menu_icon), getString(R.string.context_menu_title), "wscontextmenu");
                }
                mSettings.getSettings().getMenus().setHot(hotmenu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void handleDeepLinkUsingResolver() {
        com.ixlelio.wsutils.d.DeepLinkResolver resolver = new com.ixlelio.wsutils.d.DeepLinkResolver(mActivity);
        if (mSettings != null) {
            resolver.resolveAndOpenObjectFromURL(mSettings.getDeeplink());
        }
    }

    /**
     * Applies the look once the fragments exist, then shows tab 0. It reads mSettings before any
     * null check, so settings must already be loaded. The padding is the status bar height unless
     * the style hides the status bar. The header grows by it, and the root view is pushed down by
     * the same amount.
     */
    protected void initUIElements() {
        if (mFragments.length > 0) {
            if (mFragments.length > 1 && mBottomBarView != null) {
                Menu menu = mBottomBarView.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    ThemeUtils.applyFontToMenuItem(getBaseContext(), item);
                }
            }
            setUser();
            ThemeUtils.colorizeStatusBar(mActivity);
            int padding = mSettings.getSettings().getStyle().getAppearance().isStatus_bar_hidden() ? 0 : com.ixlelio.gntutils.Utils.getStatusBarHeight(mActivity);
            if (mHeader != null) {
                mHeader.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.nav_header_height) + padding));
                mHeader.setPadding(mHeader.getPaddingLeft(), mHeader.getPaddingTop() + padding, mHeader.getPaddingRight(), mHeader.getPaddingTop());
            }
            mRootView.setPadding(0, padding, 0, 0);
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mToolbar.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mToolbar.setLayoutParams(params);
            ThemeUtils.colorizeNavigationBarHeader(mHeader);
            com.ixlelio.gntutils.DefaultSettings.ColorScheme scheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            com.ixlelio.gntutils.DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();
            // The user name uses the primary text colour on the white scheme and the text/icons
            // colour on every other scheme.
            if (scheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.WHITE)) {
                mUserName.setTextColor(colors.getPrimary_text_color());
            } else {
                mUserName.setTextColor(colors.getText_icons_color());
            }
            mLoginView.setVisibility(LocalSettings.getInstance().hasLogin() ? View.VISIBLE : View.GONE);
            mUserName.setVisibility(LocalSettings.getInstance().hasLogin() ? View.VISIBLE : View.GONE);
            mDrawer.setVisibility(View.VISIBLE);
            // A deeplink in settings is resolved first. Otherwise the activity's current intent is
            // replayed through onNewIntent, so launch actions such as "open_player" are handled
            // only once the fragments exist.
            if (mSettings != null) {
                if (!mSettings.getDeeplink().equals("")) {
                    handleDeepLinkUsingResolver();
                } else {
                    onNewIntent(getIntent());
                }
            }
            // Audio binding and the rate prompt come last, after the deeplink or intent handling,
            // and setCurrentFragment(0) replaces the content with the first tab.
            bindAudioService();
            hotchemi.android.rate.AppRate.showRateDialogIfMeetsConditions(mActivity);
            setCurrentFragment(0);
        }
    }

    /**
     * Marks the app as in the background only when the window had lost focus. onWindowFocusChanged
     * can keep the focus flag true right after a back press.
     */
    protected void appEnteredBackground() {
        if (!isWindowFocused) {
            isInBackground = true;
        }
    }

    /**
     * Appends a "wsqrcodegenerator" entry that carries the settings id and the branded flag, and
     * returns the new list.
     */
    protected ArrayList<DefaultSettings.MenuItem> addQRCodeGenerator(ArrayList<DefaultSettings.MenuItem> hotmenu) {
        hotmenu = MenuEntryUtils.addEntry(hotmenu, getString(R.string.qr_code_icon), getString(R.string.qr_code_generator_title), "wsqrcodegenerator", String.valueOf(mSettings.getId()), mIsBranded);
        return hotmenu;
    }

    /**
     * Turns the menu item into a badge layout: the counter gets the system overlay drawable tinted
     * with the accent colour, and the button gets a 24 by 24 alarm icon. The item is visible only
     * for the default app or a branded app. A tap opens the notification dialog, which is handed
     * the counter view.
     */
    protected void handleNotification() {
        try {
            if( mMenuIcon != null){
                mMenuIcon.setActionView(R.layout.wsnotification_badge_layout);
                mNotificationCounterLayout = (RelativeLayout) mMenuIcon.getActionView();
                mNotificationCounter = (TextView) mNotificationCounterLayout.findViewById(R.id.badge_notification);
                Drawable background = getResources().getDrawable(android.R.drawable.ic_notification_overlay);
                if(background != null){
                    background.setColorFilter(mSettings.getSettings().getStyle().getColors().getAccent_color(),PorterDuff.Mode.SRC_ATOP);
                    mNotificationCounter.setBackground(background);
                }
                mNotificationButton = (Button) mNotificationCounterLayout.findViewById(R.id.badge_notification_button);
                mNotificationButton.setBackground(com.ixlelio.gntutils.DrawableUtils.resize(this, R.drawable.icon_alarm, 24, 24));
                ThemeUtils.setAppBarIconColor(mNotificationButton);
                if (mAppId.equals(getString(R.string.app_id)) || mIsBranded) {
                    mMenuIcon.setVisible(true);
                } else {
                    mMenuIcon.setVisible(false);
                }
                updateNotificationView();
                mNotificationButton.setOnClickListener(v -> com.ixlelio.wsutils.d.ShellDialogs.showNotificationDialog(mActivity, mAppId, mNotificationCounter));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the stored badge count for mAppId and acts only while the item is visible. A count of
     * 0 hides the counter, and 3 shows "3".
     */
    protected void updateNotificationView() {
        try {
            if (mMenuIcon != null) {
                if (mMenuIcon.isVisible() && mNotificationCounter != null) {
                    mNotificationCounter.setSelected(true);
                    int counter = com.ixlelio.gntutils.e.BadgeCounter.readBadgeCounter(this, mAppId);
                    if (counter == 0) {
                        mNotificationCounter.setVisibility(View.GONE);
                    } else {
                        mNotificationCounter.setVisibility(View.VISIBLE);
                        mNotificationCounter.setText(String.valueOf(counter));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void checkBottomMenuLength() {
        try {
            if (mSettings.getSettings().getMenus().getHot().size() > 0 && mFragments != null && mFragments.length > 0) {
                mSettings.getScopes().canInvite();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A "requestCode" extra in the result wins over the system request code. Null data or a
     * missing extra gives -1.
     */
    protected int getRequestCode(Intent data) {
        if (data != null) {
            return data.getIntExtra("requestCode", -1);
        }
        return -1;
    }

    /**
     * Each WSBaseFragment slot is told about the login before points are fetched. A null points
     * handler throws after the fragments have been notified, and the exception is caught.
     */
    @Override
    protected void onLoggedIn() {
        super.onLoggedIn();
        try {
            if (mFragments != null && mFragments.length > 0) {
                for (androidx.fragment.app.Fragment fragment : mFragments) {
                    if (fragment instanceof com.ixlelio.wsutils.base.WSBaseFragment) {
                        com.ixlelio.wsutils.base.WSBaseFragment f = (com.ixlelio.wsutils.base.WSBaseFragment) fragment;
                        f.onLoggedIn();
                    }
                }
            }
            mPointsHandler.getPoints();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onLoggedIn: fragments first, then the points are reset inside the same catch.
     */
    @Override
    protected void onLoggedOut() {
        super.onLoggedOut();
        try {
            if (mFragments != null && mFragments.length > 0) {
                for (androidx.fragment.app.Fragment fragment : mFragments) {
                    if (fragment instanceof com.ixlelio.wsutils.base.WSBaseFragment) {
                        com.ixlelio.wsutils.base.WSBaseFragment f = (com.ixlelio.wsutils.base.WSBaseFragment) fragment;
                        f.onLoggedOut();
                    }
                }
            }
            mPointsHandler.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used as the toolbar navigation action when the drawer is locked. An open drawer is closed;
     * otherwise, or when the drawer is missing, normal back handling runs.
     */
    protected void handleBackNavigation() {
        try {
            if (mDrawer.isDrawerOpen(Gravity.START)) {
                mDrawer.closeDrawer(Gravity.START);
            } else {
                onBackPressed();
            }
        } catch (Exception e) {
            onBackPressed();
        }
    }

    /**
     * The audio connection is unbound on every pause and bound again in onResume.
     */
    @Override
    public void onPause() {
        // The points handler removal sits in the same try as the unbind, so a missing handler only
        // prints a stack trace.
        super.onPause();
        try {
            if (mConnection != null) {
                unbindService(mConnection);
            }
            mPointsHandler.removeHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the camera, camera and storage, storage read and multiple permission requests go to
     * every fragment; all others go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The loop passes the result to every slot, including empty placeholder fragments.
        if (requestCode != PermissionUtils.CAMERA_PERMISSION && requestCode != PermissionUtils.CAMERA_AND_STORAGE_WRITE_PERMISSION && requestCode != PermissionUtils.STORAGE_READ_PERMISSION && requestCode != PermissionUtils.MULTIPLE_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            if (mFragments != null && mFragments.length > 0) {
                for (androidx.fragment.app.Fragment fragment : mFragments) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result's "requestCode" extra takes precedence. With an extra of 11 and a system code
        // of 5, the branches below see 11. getData is parsed up front but used only for result
        // codes 7 and 9.
        int requestCodeIntent = -1;
        Object result = getData(data);
        if (getRequestCode(data) != -1) {
            requestCodeIntent = getRequestCode(data);
        } else {
            requestCodeIntent = requestCode;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (mFragmentManager != null) {
                com.ixlelio.wsutils.base.WSBaseFragment fragment = (com.ixlelio.wsutils.base.WSBaseFragment) mFragmentManager.findFragmentById(R.id.content);
                // The crop request goes to the crop result handler. The resolve request clears the
                // location resolving flag and reconnects only when the client is neither connected
                // nor connecting.
                if (requestCodeIntent == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    handleCroppedImage(resultCode, data);
                } else if (requestCodeIntent == com.ixlelio.gntutils.location.LocationTracker.GOOGLE_API_REQUEST_RESOLVE_ERROR) {
                    com.ixlelio.gntutils.location.LocationTracker.RESOLVING_ERROR = false;
                    if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                        new com.ixlelio.gntutils.location.LocationTracker(mActivity, mGoogleApiClient);
                    }
                } else if (requestCodeIntent == 10) {
                    if (fragment instanceof WSAudioPlayerFragment) {
                        ((WSAudioPlayerFragment) fragment).onActivityResult(requestCodeIntent, resultCode, data);
                    } else if (fragment instanceof WSSingleAudioPlayerFragment) {
                        ((WSSingleAudioPlayerFragment) fragment).onActivityResult(requestCodeIntent, resultCode, data);
                    } else if (data != null && data.hasExtra("exit_lockscreen")){
                        mActivity.moveTaskToBack(true);
                    }
                } else if (requestCodeIntent == 11) {
                    if (fragment instanceof WSGroupChatFragment) {
                        ((WSGroupChatFragment) fragment).onActivityResult(requestCodeIntent, resultCode, data);
                    }
                } else if (requestCodeIntent == 11) {
                    if ((fragment instanceof WSSubscriptionListFragment)) {
                        ((WSSubscriptionListFragment) fragment).refresh();
                    }
                } else if (requestCodeIntent == WSFragmentActivity.FRAGMENT) {
                    if (mBottomMenu != null && mBottomMenu.length == 1) {
                        createFullScreenView();
                    }
                }
            }
        } else {
            // Cancelled results are routed to the fragment on screen by request code. BARCODE goes
            // to the QR fragment, 12 refreshes any fragment, and 11 refreshes a subscription,
            // voucher or producer board list.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (mFragmentManager != null) {
                    com.ixlelio.wsutils.base.WSBaseFragment fragment = (com.ixlelio.wsutils.base.WSBaseFragment) mFragmentManager.findFragmentById(R.id.content);
                    if (requestCodeIntent == WSFragmentActivity.BARCODE) {
                        if ((fragment instanceof WSQRCodeFragment)) {
                            ((WSQRCodeFragment) fragment).onActivityResult(requestCodeIntent, resultCode, data);
                        }
                    } else if (requestCodeIntent == 12) {
                        if (fragment != null) {
                            fragment.refresh();
                        }
                    } else if (requestCodeIntent == 11) {
                        if ((fragment instanceof WSSubscriptionListFragment)) {
                            ((WSSubscriptionListFragment) fragment).refresh();
                        } else if ((fragment instanceof WSVoucherListFragment)) {
                            ((WSVoucherListFragment) fragment).refresh(data);
                        } else if (fragment instanceof WSProducerBoardListFragment) {
                            ((WSProducerBoardListFragment) fragment).refresh(data);
                        }
                    } else if (requestCodeIntent == WSFragmentActivity.VOUCHER) {
                        if ((fragment instanceof WSVoucherListFragment)) {
                            ((WSVoucherListFragment) fragment).refresh();
                        }
                    } else if (requestCodeIntent == WSFragmentActivity.FRAGMENT) {
                        // When the only bottom entry is "wssingleproducer", fillFragments opened
                        // it as its own activity and left an empty tab here. Cancelling that
                        // activity therefore also finishes this one.
                        if (mBottomMenu != null && mBottomMenu.length == 1) {
                            DefaultSettings.MenuItem menuItem = mBottomMenu[0];
                            switch (menuItem.getPagetype()) {
                                case "wssingleproducer": {
                                    if(mActivity != null)
                                        mActivity.finish();
                                }
                                break;
                            }
                        }
                    }
                }
            } else if (resultCode == 7) {
                ActionHandler.handleActionClick(mActivity, requestCodeIntent, result);
            } else if (resultCode == 9) {
                ActionHandler.handleActionUpdate(mActivity, requestCodeIntent, result);
            } else {
                super.onActivityResult(requestCodeIntent, resultCode, data);
            }
        }
    }

    /**
     * "origin_data_type" names both the model class and the extra holding its JSON. The exception
     * is "key_content_list", which reads "content_list" as a List of Content. A missing or unknown
     * type gives null.
     */
    protected static Object getData(Intent data) {
        if (data != null) {
            String dataType = data.getStringExtra("origin_data_type");
            if (dataType == null) {
                return null;
            }
            switch (dataType) {
                case "channel":
                    return new Gson().fromJson(data.getStringExtra("channel"), Channel.class);
                case "content":
                    return new Gson().fromJson(data.getStringExtra("content"), Content.class);
                case "post":
                    return new Gson().fromJson(data.getStringExtra("post"), Post.class);
                case "posts_list":
                    return new Gson().fromJson(data.getStringExtra("posts_list"), PostsList.class);
                case "timeline_object":
                    return new Gson().fromJson(data.getStringExtra("timeline_object"), TimelineObject.class);
                case "user":
                    return new Gson().fromJson(data.getStringExtra("user"), User.class);
                case "key_content_list":
                    return new Gson().fromJson(data.getStringExtra("content_list"), new com.google.gson.reflect.TypeToken<List<Content>>() {
                    }.getType());
            }
        }
        return null;
    }

    /**
     * Fonts are applied first. Only when the modification stamps differ does it adopt the new
     * style (branded only), unhide the hot bar for a non-default id, take the root content and set
     * the app url. Then the session is resolved and an update dialog is offered if one is
     * available.
     */
    protected void initAppContent(final com.ixlelio.wsutils.AppSettings newSettings) {
        mSettings.setAppFonts();
        if (mSettings != null && !mSettings.getModified().equals(newSettings.getModified())) {
            if (mIsBranded) {
                mStyle = newSettings.getSettings().getStyle();
            }
            if (newSettings.getId() != Integer.parseInt(getString(R.string.app_id))) {
                mSettings.getSettings().getStyle().getAppearance().setHot_bar_hidden(false);
            }
            mRootContent = mSettings.getRootcontent();
            mSettings.setApp_url(getString(R.string.app_url));
        }

        handleActiveSession();
        if (mSettings != null && mSettings.isUpdateAvailable(this)) {
            com.ixlelio.wsutils.d.ShellDialogs.showUpdateDialog(this);
        }
    }

    /**
     * With an active session the interface is built, and the user is loaded if none is cached.
     * With a stored token but no active session, the token is refreshed first, and the interface
     * is built whether or not the refresh succeeds. Without a token, a required login opens the
     * login screen unless it is already open; otherwise the interface is built anonymously. The
     * FCM update runs at once on every path, without waiting for a refresh.
     */
    protected void handleActiveSession() {
        com.ixlelio.wsutils.k.SessionManager session = com.ixlelio.wsutils.k.SessionManager.getInstance();
        if (session.isSessionActive()) {
            buildUserInterface();
            if (mMe == null) {
                loadUser();
            }
        } else if (session.getToken() != null) {
            session.refreshTokenRequest(new com.ixlelio.wsutils.k.SessionManager.TokenCallback<String>() {
                @Override
                public void onSuccess(String token) {
                    buildUserInterface();
                    if (mMe == null) {
                        loadUser();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    buildUserInterface();
                }
            });
        } else {
            if ((mSettings != null && mSettings.getSettings().getWorldShaking().isLogin_required()) || WSLoginActivity.isLoginRequired(this)) {
                if (!WSLoginActivity.isLoginOpen) {
                    onLogin();
                }
            } else {
                buildUserInterface();
            }
        }
        com.ixlelio.wsutils.fcm.FcmUtils.updateFCM(getBaseContext(), mPrefs, mAppId);
    }

    /**
     * Applies the language and saves the settings before building or re-showing the interface. The
     * badge is refreshed last.
     */
    protected void buildUserInterface() {
        if (mSettings != null) {
            mSettings.setLanguage(getResources());
            try {
                com.ixlelio.wsutils.AppSettings.saveSettings(this, mSettings);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        openDefaultUI();
        try {
            updateNotificationView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content container with the slot at position, using fade animators. A missing
     * manager or an index out of range throws inside the try and is ignored, and mCurrentFragment
     * keeps its old value.
     */
    protected void setCurrentFragment(int position) {

        try {
            androidx.fragment.app.FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.animator.wsworldshaking_fade_in, R.animator.wsworldshaking_fade_out);
            fragmentTransaction.replace(R.id.content, mFragments[position]);
            fragmentTransaction.commit();
            mCurrentFragment = position;
            showHideActionBar(-2, -12);
        } catch (Exception e) {

        }


    }

    /**
     * Only the default branch and "wslocationsmaplist" check the tapped item and switch tabs. The
     * other types open an activity or a popup and leave the selected tab as it was. The producer
     * and selfie cam branches read their entry from the settings' hot menu at the same position,
     * not from mBottomMenu.
     */
    protected void openTab(MenuItem item, int position) {
        if (mBottomMenu != null && mBottomMenu.length > 0) {
            switch (mBottomMenu[position].getPagetype()) {
                case "wsproducer": {
                    DefaultSettings.MenuItem menuItem = mSettings.getSettings().getMenus().getHot().get(position);
                    WSFragmentActivity.launchFragment(mActivity, menuItem);
                }
                break;
                case "wssingleproducer": {
                    DefaultSettings.MenuItem menuItem = mSettings.getSettings().getMenus().getHot().get(position);
                    WSFragmentActivity.launchFragment(mActivity, menuItem, true);
                }
                break;
                case "wsshareapp":
                    new com.ixlelio.wsutils.d.PopupHelper().popupHelper(mActivity, mDrawer, "wsshareapp");
                    break;
                case "wscontextmenu":
                    handleContextMenuTabClick();
                    break;
                case "wsselfiecam":
                    if (mSettings != null) {
                        String content_id = mSettings.getSettings().getMenus().getHot().get(position).getContent_id();
                        WSFragmentActivity.launchShareCam(mActivity, content_id);
                    }
                    break;
                case "wslocationsmaplist":
                    // A missing fine location permission is requested, but the tab opens anyway.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(mActivity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                        com.ixlelio.gntutils.i.PermissionUtils.requestLocationPermission(mActivity);
                    }
                    item.setChecked(true);
                    setCurrentFragment(position);
                    break;
                default:
                    item.setChecked(true);
                    setCurrentFragment(position);
            }
        }
    }

    /**
     * A branded app shows the settings' main menu in a popup. An unbranded app uses the sub menu
     * stored by fillFragments and does nothing when none was stored.
     */
    protected void handleContextMenuTabClick() {
        if (mIsBranded) {
            new com.ixlelio.wsutils.d.PopupHelper().popupHelper(mActivity, mDrawer, "wscontextmenu", mSettings.getSettings().getMenus().getMain());
        } else {
            if (mContextMenu != null) {
                com.ixlelio.wsutils.f.ContextMenuPopup popUp = com.ixlelio.wsutils.f.ContextMenuPopup.newInstance(mActivity, mDrawer, mContextMenu);
                popUp.createPopUpWindow();
            }
        }

    }

    /**
     * Drops the user from memory and storage and resets the drawer header to the logged-out text
     * and placeholder image. Null views are skipped.
     */
    protected void clearUser() {
        mMe = null;
        if (mActivity != null) {
            User.deleteUser(mActivity);
        }
        if (mUserName != null) {
            mUserName.setText(getString(R.string.not_loggedIn));
        }
        if (mUserImage != null) {
            mUserImage.setImageResource(R.drawable.user_placeholder);
        }
    }

    /**
     * The "?tmp=" millisecond suffix makes each load a new URL for Picasso, so a changed profile
     * image is fetched again. A failed load shows the small placeholder. A null mMe throws before
     * the name, label and drawer menu are updated, and the exception is caught.
     */
    protected void setUser() {
        try {
            String imageUrl = mMe.getProfileImage() + "?tmp=" + (new Date()).getTime();
            Picasso.get().load(imageUrl).into(mUserImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception ex) {
                    Picasso.get().load(R.drawable.user_placeholder_small).into(mUserImage, null);
                }
            });
            mUserName.setText(com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive() ? mMe.getScreenname() : getString(R.string.not_loggedIn));
            mLoginText.setText(getString(com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive() ? R.string.logout : R.string.login));
            setUpNavigationDrawerMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user without posts. On success the header is refreshed. On error, the stored
     * user is reused only while a session is active.
     */
    protected void loadUser() {
        androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
        params.put("return_posts", "false");
        User.getUser(this, params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<User>() {

            @Override
            public void onSuccess(User object) {
                if (object != null) {
                    mMe = object;
                    setUser();
                }
            }

            @Override
            public void onError(Throwable error) {
                if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                    try {
                        mMe = User.getUser(getBaseContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks only at the first WSAudioPlayerFragment slot. It switches to that tab and streams only
     * while the audio service is playing, and the search stops there either way.
     */
    protected void setAudioPlayerFromIntent() {
        if (mFragments != null && mFragments.length > 0) {
            for (int i = 0; i < mFragments.length; i++) {
                if (mFragments[i] instanceof WSAudioPlayerFragment) {
                    if (GNTAudioService.mAudioService != null) {
                        if (GNTAudioService.mAudioService.isPlaying()) {
                            setCurrentFragment(i);
                            ((WSAudioPlayerFragment) mFragments[i]).updateContent(com.ixlelio.wsutils.base.WSBaseActivity.STREAM);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * An empty bottom menu is replaced by one default MenuItem with one fragment slot.
     * fillFragments then fills slot 0, which is shown while the bottom bar is hidden. The player
     * popup is moved to the bottom edge, where the bar would otherwise be.
     */
    protected void createFullScreenView() {
        if (mBottomMenu != null && mBottomMenu.length == 0) {
            mBottomMenu = new DefaultSettings.MenuItem[1];
            mBottomMenu[0] = new com.ixlelio.wsutils.AppSettings().new MenuItem();
            mFragments = new androidx.fragment.app.Fragment[1];
        }
        fillFragments(0);
        setCurrentFragment(0);

        if (mBottomBarView != null) {
            mBottomBarView.setVisibility(View.GONE);
        }

        if (mPlayerPopUp != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayerPopUp.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mPlayerPopUp.setLayoutParams(params);
        }
    }

    /**
     * Builds the intent and a connection bound to the player popup, then binds with auto-create.
     * Only below Android O is the service also started explicitly. ACTION_MUSIC_SERVICE broadcasts
     * start it later with the same intent.
     */
    protected void bindAudioService() {
        if (BIND_AUDIO_SERVICE) {
            try {
                mMusicIntent = new Intent(mActivity, GNTAudioService.class);
                mConnection = new com.ixlelio.wsutils.j.AudioServiceConnection(mActivity, mPlayerPopUp, mSettings);
                mActivity.bindService(mMusicIntent, mConnection, Context.BIND_AUTO_CREATE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    mActivity.startService(mMusicIntent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stores 0 for this app id and hides the counter, so a later updateNotificationView also keeps
     * it hidden.
     */
    protected void resetNotificationCounter() {
        com.ixlelio.gntutils.e.BadgeCounter.saveBadgeCounter(mActivity, mAppId, 0);
        if (mNotificationCounter != null) {
            mNotificationCounter.setText("0");
            mNotificationCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the drawer from scratch on every call. MainMenuBuilder.init runs before the main
     * menu is read. Item i gets id i, which is what onNavigationItemSelected uses as the list
     * index. The login label follows the session even when the navigation view is missing.
     */
    protected void setUpNavigationDrawerMenu() {
        if (mNavigationView != null) {
            mNavigationView.getMenu().clear();
            Menu menu = mNavigationView.getMenu();
            try {
                new com.ixlelio.wsutils.d.MainMenuBuilder(this).init();
                ArrayList<DefaultSettings.MenuItem> menuArray = mSettings.getSettings().getMenus().getMain();
                for (int i = 0; i < menuArray.size(); i++) {
                    DefaultSettings.MenuItem menuItem = menuArray.get(i);
                    MenuItem item = menu.add(0, i, 0, menuItem.getTitle());
                    item.setIcon(com.ixlelio.gntutils.Utils.getIcon(menuItem.getIcon()));
                    ThemeUtils.applyFontToMenuItem(getApplicationContext(), item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mLoginText != null) {
            mLoginText.setText(getString(com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive() ? R.string.logout : R.string.login));
        }

    }

    /**
     * When the number_of_modules resource is positive, ModuleMenuLoader builds the bottom entries
     * from the hot menu; otherwise the hot menu is used as is. mFragments is sized from that list,
     * and mBottomMenu holds its cleaned copy. An exception leaves both unchanged.
     */
    protected void setUpMenu() {
        if (mSettings != null) {
            int fragmentNumber = getResources().getInteger(R.integer.number_of_modules);
            ArrayList<DefaultSettings.MenuItem> menu = mSettings.getSettings().getMenus().getHot();
            ArrayList<DefaultSettings.MenuItem> subMenu = null;
            try {
                com.ixlelio.wsutils.d.ModuleMenuLoader moduleHelper = new com.ixlelio.wsutils.d.ModuleMenuLoader(mActivity);
                if (fragmentNumber > 0) {
                    subMenu = moduleHelper.getModuleMenuEntries(menu, fragmentNumber);
                } else {
                    subMenu = menu;
                }
                mFragments = new androidx.fragment.app.Fragment[subMenu.toArray().length];
                mBottomMenu = MenuEntryUtils.getCleanedMenu(subMenu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void setInfoView() {
        try {
            if (mSettings.getSettings().getWorldShaking().isAppadsenabled()) {
                Logger.d(TAG, "App ads are enabled");
                com.ixlelio.wsutils.c.InfoViewUtils.build(getApplicationContext(), mFragmentManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call builds everything, and later calls only re-show the current tab. With more
     * than one bottom entry, each entry gets a slot, and only the first five get a bar item, with
     * order i. With zero or one entry, the single-tab full-screen view is used instead.
     */
    protected void openDefaultUI() {
        if (mFragments == null) {
            checkIfIsInviteApp();
            setUpMenu();
            createUserInterface();
            if (mBottomMenu != null && mBottomMenu.length > 1) {
                for (int i = 0; i < mBottomMenu.length; i++) {
                    DefaultSettings.MenuItem item = fillFragments(i);
                    if (i < 5) {
                        try {
                            mBottomBarView.getMenu().add(0, 0, i, item.getTitle()).setIcon(com.ixlelio.gntutils.Utils.getIcon(item.getIcon()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } else {
                createFullScreenView();
            }

            // The loop does not advance after filling a null slot, so the same index is checked
            // again and passes. Slots A, null, B become A, Fragment, B before initUIElements runs.
            if (mFragments != null) {
                int cnt = 0;
                while (cnt < mFragments.length) {
                    if (mFragments[cnt] == null) {
                        mFragments[cnt] = new androidx.fragment.app.Fragment();
                        continue;
                    }
                    cnt++;
                }
                initUIElements();
            }
        } else {
            if (mFragments.length > 0 && mFragmentManager != null) {
                setCurrentFragment(mCurrentFragment);
            }
        }
        // Login views and the info view are refreshed on every call, including the re-show path.
        updateLoginRelatedViews();
        setInfoView();

    }

    /**
     * Acts as a login/logout toggle. With a session it asks to log out. Without one it resets the
     * resume counter and opens login with the branded and invite flags.
     */
    protected void onLogin() {
        if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
            com.ixlelio.wsutils.d.ShellDialogs.showLogoutDialog(this, new com.ixlelio.gntutils.DialogUtils.DialogListener() {

                @Override
                public void onPositiveClick(androidx.appcompat.app.AlertDialog dialog) {
                    // Logout clears the user and the session, broadcasts "ws_session_observer" so
                    // fragments refresh, and deletes the branding. A branded activity rewrites its
                    // intent to the default app and recreates. Login opens again if the settings
                    // require it.
                    dialog.cancel();
                    clearUser();
                    com.ixlelio.wsutils.k.SessionManager.getInstance().clearSession();
                    mBroadcaster.sendBroadcast(new Intent("ws_session_observer"));
                    com.ixlelio.wsutils.e.BrandingStore.deleteBrandingAppId(getBaseContext());
                    if (mIsBranded && mActivity != null) {
                        mActivity.getIntent().putExtra("app_id", getString(R.string.app_id));
                        mActivity.getIntent().putExtra("app_title", getString(R.string.app_name));
                        mActivity.recreate();
                    }
                    if (mSettings != null && mSettings.getSettings().getWorldShaking().isLogin_required() && !WSLoginActivity.isLoginOpen) {
                        onLogin();
                    }
                    new com.ixlelio.wsutils.d.MainMenuBuilder().removeEntry("profile_settings");
                }

                @Override
                public void onNegativeClick(androidx.appcompat.app.AlertDialog dialog) {
                    dialog.cancel();
                }
            });
        } else {
            ACTIVITY_RESUMED = -1;
            WSLoginActivity.launch(this, mLoginCallback, mIsBranded, mFromInviteApp);
        }
    }

    /**
     * Rebuilds the drawer and the login label, closes the drawer and reloads the stored user. It
     * stops there when no user is stored. An empty profile image shows the placeholder. Without
     * the login feature, a non-empty app icon replaces the user image. Any missing view throws,
     * and the remaining steps are skipped.
     */
    protected void updateLoginRelatedViews() {
        try {
            setUpNavigationDrawerMenu();
            if (mLoginText != null) {
                mLoginText.setText(getString(com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive() ? R.string.logout : R.string.login));
            }
            mDrawer.closeDrawer(Gravity.START, true);
            mMe = User.getUser(this);
            if (mMe == null) {
                return;
            }
            if (mMe.getProfileImage().isEmpty()) {
                Picasso.get().load(R.drawable.user_placeholder_small).into(mUserImage, null);
            } else {
                String imageUrl = mMe.getProfileImage() + "?tmp=" + (new Date()).getTime();
                Picasso.get().load(imageUrl).into(mUserImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception ex) {
                        Picasso.get().load(R.drawable.user_placeholder_small).into(mUserImage, null);
                    }
                });
            }
            mUserName.setText(mMe.getScreenname());

            if (!LocalSettings.getInstance().hasLogin() && !mSettings.getAppIcon().isEmpty()) {
                Picasso.get().load(mSettings.getAppIcon()).into(mUserImage, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is passed straight to WSApi.getSettings. On success the settings are adopted
     * through loadSettings, and initAppContent receives mSettings, not the raw result.
     */
    protected void setUpDefaultSettings(boolean offline) {

        com.ixlelio.wsutils.WSApi.getSettings(this, mPrefs, offline, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<com.ixlelio.wsutils.AppSettings>() {

            @Override
            public void onSuccess(com.ixlelio.wsutils.AppSettings object) {
                Logger.i(TAG, "Hash is: " + object.getSettingsVersionCode());
                Logger.i(TAG);
                checkBottomMenuLength();
                loadSettings(object);
                initAppContent(mSettings);
            }

            @Override
            public void onError(VolleyError result) {
                Logger.e(TAG);
                // An error whose message contains "Bad URL" ends the load silently. "Session
                // error" retries the same request with false, and every further session error
                // retries again.
                if (result != null && result.getMessage() != null) {
                    if (result.getMessage().contains("Bad URL")) {
                        return;
                    }
                    if (result.getMessage().contains("Session error")) {
                        setUpDefaultSettings(false);
                        return;
                    }
                }

                // Fallback chain. The cache key is "app_data_" plus the id, so id 7 gives
                // "app_data_7". The app's cached settings are tried first. Then the branding is
                // dropped and the root app's cached settings are tried. If both fail, an error
                // dialog is shown and all default preferences are cleared.
                String appDataKey = "app_data_" + mAppId;

                ThemeUtils.isStatusBarHidden(mActivity);
                if (mPrefs.contains(appDataKey)) {
                    mSettings = null;
                    mSettings = com.ixlelio.wsutils.AppSettings.readSettings(getApplicationContext());
                    if (mSettings != null) {
                        mSettings.setLanguage(getResources());
                        initAppContent(mSettings);
                        return;
                    }
                }
                com.ixlelio.wsutils.e.BrandingStore.deleteBrandingAppId(mActivity);
                mIsBranded = false;
                String rootAppDataKey = "app_data_" + getString(R.string.app_id);
                if (mPrefs.contains(rootAppDataKey)) {
                    mSettings = null;
                    mSettings = com.ixlelio.wsutils.AppSettings.readRootSettings(getApplicationContext());
                    if (mSettings != null) {
                        mSettings.setLanguage(getResources());
                        initAppContent(mSettings);
                        return;
                    }
                }

                com.ixlelio.wsutils.d.ShellDialogs.showErrorDialog(mActivity);
                mPrefs.edit().clear().apply();
            }
        }, com.ixlelio.wsutils.AppSettings.class);
    }

    /**
     * Root settings are cached only when the current app is the root app. A branded app adopts the
     * remote style. An unbranded app keeps the style passed in by intent, but only when the remote
     * style has no remote colours.
     */
    private void loadSettings(com.ixlelio.wsutils.AppSettings object) {
        if (object != null) {
            mSettings = object;
            mSettings.setLanguage(getResources());
            if (getString(R.string.app_id).equals(mAppId)) {
                com.ixlelio.wsutils.AppSettings.saveRootSettings(getApplicationContext(), object);
            }
            if (mIsBranded) {
                mStyle = mSettings.getSettings().getStyle();
            } else {
                if (mStyle != null && !object.getSettings().getStyle().hasRemoteColors()) {
                    mSettings.getSettings().setStyle(mStyle);
                }
            }
            com.ixlelio.wsutils.AppSettings.saveSettings(getApplicationContext(), mSettings);
            com.ixlelio.gntutils.DefaultSettings.setDefaultSettings(mSettings);
        }
    }

    /**
     * Handles launch actions on the intent passed in. VIEW and MAIN stop playing audio and resolve
     * a URL or JSON. A VIEW URL is resolved only when BrandingStore.isSubscribing returns false.
     * "resolve_from_json" also resets the badge and may switch to a playing audio tab.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (intent.getAction() != null) {
            String action = intent.getAction();
            String data = intent.getDataString();
            switch (action) {
                case "android.intent.action.VIEW":
                    if (GNTAudioService.mAudioService != null) {
                        GNTAudioService.mAudioService.stop();
                    }
                    if (!com.ixlelio.wsutils.e.BrandingStore.isSubscribing(mActivity, data, mDrawer)) {
                        new com.ixlelio.wsutils.d.DeepLinkResolver(mActivity).resolveAndOpenObjectFromURL(data);
                    }
                    break;
                // Switches to the first WSAudioPlayerFragment slot and streams. When such a slot
                // exists, a pending back-press flag is cleared, so the next focus loss is treated
                // normally.
                case "open_player": {
                    boolean found = false;
                    for (int i = 0; i < mFragments.length; i++) {
                        if (mFragments[i] instanceof WSAudioPlayerFragment) {
                            setCurrentFragment(i);
                            ((WSAudioPlayerFragment) mFragments[i]).updateContent(com.ixlelio.wsutils.base.WSBaseActivity.STREAM);
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        isBackPressed = false;
                    }
                }
                break;
                // Same tab search as "open_player", with a null check on mFragments, but the
                // content is not updated.
                case "open_single_player":{
                    boolean found = false;
                    if(mFragments != null && mFragments.length > 0){
                        for (int i = 0; i <  mFragments.length; i++) {
                            if (mFragments[i] instanceof WSAudioPlayerFragment) {
                                setCurrentFragment(i);
                                found = true;
                                break;
                            }
                        }
                    }
                    if (found) {
                        isBackPressed = false;
                    }

                }
                break;
                case "resolve_from_json":
                    new com.ixlelio.wsutils.d.DeepLinkResolver(mActivity).resolveAndOpenObjectFromJSON(intent);
                    resetNotificationCounter();
                    setAudioPlayerFromIntent();
                    break;
                case "android.intent.action.MAIN":
                    if (GNTAudioService.mAudioService != null) {
                        GNTAudioService.mAudioService.stop();
                    }
                    new com.ixlelio.wsutils.d.DeepLinkResolver(mActivity).resolveAndOpenObjectFromJSON(intent);
                    break;
            }
        }
        // Clears the action on getIntent(), so initUIElements replaying that intent after a
        // rebuild finds no action.
        getIntent().setAction(null);
    }

    protected void setUpSplashScreen() {
        SplashScreen.setupSplashScreen(this);
    }

    @Override
    public void onFragmentActionCallback(int action, String tag, Object object) {
        // Only fragment action 9 is handled, by refreshing the login views.
        if (action == 9) {
            updateLoginRelatedViews();
        }
    }

    @Override
    public void onBillingSetupFinished(com.ixlelio.wsutils.b.e_2 result) {
    }

    /**
     * Builds the app-indexing "ViewAction". The app name comes from the settings when loaded and
     * from the app_name resource otherwise, and the url from the app_url resource.
     */
    public com.google.firebase.appindexing.Action getAction() {
        String appName = getResources().getString(R.string.app_name);
        if(mSettings != null){
             appName = mSettings.getAppname();
        }

        String appUrl = getString(R.string.app_url);
        return new com.google.firebase.appindexing.Action.Builder("ViewAction")
                .setObject(appName, appUrl)
                .build();
    }


    /**
     * Badge broadcasts go through LocalBroadcastManager, so they reach this receiver only from
     * inside this process.
     */
    public void registerFireBaseReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws_firebase_action_badge_counter");
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(mFireBaseMessageReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterFireBaseReceiver() {
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(mFireBaseMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One receiver covers both session changes and the subscription group chat action, named by
     * that fragment's simple class name.
     */
    public void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter("ws_session_observer");
        intentFilter.addAction(WSSubscriptionGroupChat.class.getSimpleName());
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).registerReceiver(mLoginListener, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterLoginReceiver() {
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mLoginListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default app and branded apps ask through the close dialog, which receives the bound
     * audio service when there is one. A sub-app opened from the app list stores the default id
     * again, invalidates the menu and closes normally. Any exception falls back to the normal back
     * action.
     */
    @Override
    public void onBackPressed() {
        isBackPressed = true;
        try {
            if (mAppId.equals(getString(R.string.app_id)) || mIsBranded) {
                GNTAudioService service = null;
                if(mConnection != null){
                    service = mConnection.getService();
                }
                com.ixlelio.wsutils.d.ShellDialogs.showCloseDialog(mActivity, service);
            } else {
                App.saveAppID(getBaseContext(), getString(R.string.app_id));
                invalidateOptionsMenu();
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Every user interaction restarts the timer, so the relaunch fires only after a full idle
     * period.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        resetUpdateTask();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Replaces the timer with a fresh one. Only a NullPointerException is caught: with no current
     * timer, the stop call throws before a new one is created, so the timer stays off.
     */
    protected void resetUpdateTask() {
        try {
            mUpdateTask.stopUpdateTask();
            mUpdateTask = null;
            mUpdateTask = new com.ixlelio.gntutils.l.FixedUpdateTask(mActivity, mUpdateCallback);
            mUpdateTask.startUpdateTask();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void registerUploadObserver() {
        IntentFilter intentFilter = new IntentFilter("ws_upload_observer");
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).registerReceiver(mUploadObserver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void unregisterUploadObserver() {
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mUploadObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void registerViewObserver() {
        IntentFilter intentFilter = new IntentFilter("ws_view_observer");
        intentFilter.addAction("ws_firebase_action_redeem");
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).registerReceiver(mViewObserver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void unregisterViewObserver() {
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mViewObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the action on "ws_view_observer". This activity's own mViewObserver receives it, as do
     * any other receivers registered for that action.
     */
    public void notifyViewObserver(int action) {
        if (mBroadcaster != null) {
            Intent intent = new Intent("ws_view_observer");
            intent.putExtra("action", action);
            mBroadcaster.sendBroadcast(intent);
        }
    }


    /**
     * Only reselection is wired here. Tapping a different tab reaches openTab through the same
     * reselect listener.
     */
    protected void setUpBottomBar() {
        mBottomBarView = (BottomNavigationView) findViewById(R.id.bottom_nav);
        mBottomBarView.setOnNavigationItemReselectedListener(mOnTabReClickListener);
    }


    /**
     * Asks for location only when the request_location_permission bool resource is true and the
     * permission is not yet granted.
     */
    protected void requestLocationPermission() {
        if (getResources().getBoolean(R.bool.request_location_permission) && !PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.LOCATION_PERMISSION)) {
            PermissionUtils.requestPermission(mActivity, PermissionUtils.LOCATION_PERMISSION);
        }
    }

    /**
     * Swaps the splash layout for the main layout once, guarded by mRootView, and binds every view
     * field used elsewhere. An exception part way leaves the later fields null, and callers guard
     * against that with their own catches.
     */
    public void createUserInterface() {

        requestLocationPermission();

        ThemeUtils.isStatusBarHidden(mActivity);
        if (mRootView == null) {
            try {
                setContentView(R.layout.activity_wsworldshaking);
                mRootView = findViewById(R.id.coordinator_layout);
                getLifecycle().addObserver(new WSConnectionObserver(mRootView));
                if (mSettings.getSettings().getWorldShaking().isAppreminder_enabled()) {
                    getLifecycle().addObserver(new WSAppReminder(this));
                }
                mToolbar = (GNTToolbar) findViewById(R.id.toolbar);
                mNotificationUploadLayout = findViewById(R.id.notification_upload_layout);
                mUploadText = (TextView) findViewById(R.id.upload_text);
                mAppBarLayout = (com.ixlelio.gntutils.widgets.GNTAppBarLayout) findViewById(R.id.app_bar_layout);
                mAppBarDivider = findViewById(R.id.app_bar_divider);
                mBottomGradient = findViewById(R.id.bottom_gradient);
                mNavigationView = (com.google.android.material.navigation.NavigationView) findViewById(R.id.nav_view);
                mDrawer = (androidx.drawerlayout.widget.DrawerLayout) findViewById(R.id.drawer_layout);
                mDrawer.setOnSystemUiVisibilityChangeListener(mOnSystemUIVisibilityChangeListener);
                mPlayerPopUp = (LinearLayout) findViewById(R.id.player_popup);
                mAppBarTitle = (TextView) findViewById(R.id.title);
                mNotificationCounterLayout = (RelativeLayout) findViewById(R.id.badge_layout);
                mPointsHandler = new PointsHelper(mRootView);
                if (LocalSettings.getInstance().isPointsApp()) {
                    mToolbar.setOnClickListener(v -> WSFragmentActivity.launchUserPointsDetail(mActivity, LocalSettings.getInstance().isPointsRedeemableApp()));
                }
                setUpBottomBar();
                setSupportActionBar(mToolbar);
                String appBarTitle = "";
                if (mSettings != null) {
                    appBarTitle = mSettings.getDisplay_name();
                }
                mAppBarTitle.setText(appBarTitle);
                mAppBarTitle.setSelected(true);
                ThemeUtils.setAppBarTitleColor(mAppBarTitle);
                // The drawer with its toggle is used when LocalSettings marks the app as branded,
                // when the settings id equals the default app id, or when mIsBranded is set. Every
                // other app gets a back arrow and a drawer locked closed.
                if (LocalSettings.getInstance().isBranded() | (mSettings.getId() == Integer.parseInt(getString(R.string.app_id))) | mIsBranded) {
                    androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, mDrawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                    mDrawer.addDrawerListener(toggle);
                    // sync the toggle indicator with the current drawer state
                    toggle.syncState();
                    mToolbar.setNavigationIcon(com.ixlelio.gntutils.DrawableUtils.resize(this, R.drawable.ic_icon_menu, 24, 24));
                    ActionHandler.initRequiredFollowOnStart(this, "login", mAppId);
                    mNavigationView.setNavigationItemSelectedListener(this);
                } else {
                    Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null);
                    mToolbar.setNavigationIcon(drawable);
                    // lock the drawer closed
                    mDrawer.setDrawerLockMode(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mToolbar.setNavigationOnClickListener(view -> handleBackNavigation());
                }
                ThemeUtils.setAppBarIconColor(mToolbar);
                mHeader = mNavigationView.getHeaderView(0);
                // The header opens the profile only with an active session. A tap on the user
                // image starts a square crop, whose result comes back through onActivityResult to
                // handleCroppedImage; without a session it opens login.
                mHeader.setOnClickListener(v -> {
                    if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                        WSProfileActivity.launchProfile(mActivity);
                    }
                });
                mUserImage = (ImageView) mHeader.findViewById(R.id.user_image);
                mUserName = (TextView) mHeader.findViewById(R.id.user_name);
                mUserImage.setOnClickListener(v -> {
                    if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                        com.ixlelio.gntutils.camera.b.CropUtils.cropSquareImage(mActivity);
                    } else {
                        WSLoginActivity.launch(mActivity, mLoginCallback);
                    }
                });
                mLoginView = mNavigationView.findViewById(R.id.login_view);
                mLoginText = (TextView) mNavigationView.findViewById(R.id.login_text);
                mLoginIcon = (GNTLoginIcon) mNavigationView.findViewById(R.id.login_icon);
                // The login row toggles login and logout through onLogin.
                mLoginView.setOnClickListener(v -> onLogin());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads the cropped file as the new profile image through User.setUser. A returned user
     * replaces mMe and the image. A null user or an error shows the placeholder and a toast. A
     * crop error code shows the crop error's message.
     */
    protected void handleCroppedImage(int resultCode, Intent data) {
        CropImageView.CropResult activityResult = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);
        if (resultCode == Activity.RESULT_OK) {
            Uri resultUri = activityResult.getUri();
            if (resultUri != null) {
                androidx.collection.ArrayMap<String, String> params = new androidx.collection.ArrayMap<>();
                File file = new File(resultUri.getPath());
                User.setUser(mActivity, file, params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<User>() {

                    @Override
                    public void onSuccess(User object) {
                        if (object != null) {
                            mMe = object;
                            Picasso.get().load(mMe.getProfileImage()).into(mUserImage, null);
                        } else {
                            Picasso.get().load(R.drawable.user_placeholder_small).into(mUserImage, null);
                            ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.other_error));
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Picasso.get().load(R.drawable.user_placeholder_small).into(mUserImage, null);
                        ToastUtils.showToast(mActivity, mActivity.getResources().getString(R.string.other_error));
                    }
                });

            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            // crop activity reported an error
            Exception error = activityResult.getError();
            ToastUtils.showToast(mActivity, error.getMessage());
        }
    }

    /**
     * Hook for "extramodule" bottom entries. It delegates to ModuleMenuLoader, and subclasses can
     * supply their own module.
     */
    protected com.ixlelio.wsutils.base.WSBaseFragment getModule(DefaultSettings.MenuItem module) {
        return com.ixlelio.wsutils.d.ModuleMenuLoader.getModule(module);
    }

    /**
     * Puts a new group chat fragment into the content container outside mFragments.
     * mCurrentFragment still holds the previous tab's index.
     */
    private void observeSubscriptionGroupChat(Intent intent) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals(WSSubscriptionGroupChat.class.getSimpleName())) {
            androidx.fragment.app.FragmentTransaction ft = mFragmentManager.beginTransaction();
            ft.replace(R.id.content, WSSubscriptionGroupChat.newInstance(true));
            ft.commit();
        }
    }
}

package com.ixlelio.wsutils.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.receiver.ConnectionReceiver;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

/**
 * The base activity of the app's screens (the shell and the detail host): the Google API client
 * for location, the in-app billing helper, the connectivity banner, the session and upload
 * observers, and the app bar that hides while a list scrolls.
 */
public abstract class WSBaseActivity extends WSCentralControlActivity {
    private static final String TAG = "com.ixlelio.wsutils.base.WSBaseActivity";

    /**
     * When set, a screen-off outside kiosk mode opens WSLockScreenActivity (ScreenOffReceiver).
     */
    public static boolean hasLockScreen = false;

    /**
     * The stream the audio player plays, and the list it belongs to; the lock screen shows them.
     */
    public static Content STREAM;
    public static ArrayList<Content> STREAM_LIST;

    public WSBaseActivity mActivity;
    protected String mAppId;
    protected GNTToolbar mToolbar;
    protected LocalBroadcastManager mBroadcaster;
    protected GoogleApiClient mGoogleApiClient;
    protected View mNotificationUploadLayout;
    protected TextView mUploadText;

    private com.ixlelio.wsutils.b.d_2 mBillingHelper;
    private com.ixlelio.wsutils.b.f mInventory = new com.ixlelio.wsutils.b.f();
    private ConnectionReceiver mConnectionReceiver;

    /**
     * "ws_session_observer" is sent when a user logs in or out.
     */
    private final BroadcastReceiver mLoginObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                onLoggedIn();
            } else {
                onLoggedOut();
            }
        }
    };

    /**
     * While an upload runs ("upload_actions" without "upload_text"), the upload banner shows.
     */
    private final BroadcastReceiver mUploadTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getBooleanExtra("upload_actions", false) && !intent.getBooleanExtra("upload_text", false)) {
                showNotificationUploadLayout();
            }
        }
    };

    /**
     * The app id of this screen; without one, the app id last saved.
     */
    public String getAppId() {
        return mAppId != null ? mAppId : App.readAppID(this);
    }

    protected void onLoggedIn() {
    }

    protected void onLoggedOut() {
    }

    protected void appEnteredBackground() {
    }

    protected void registerViewObserver() {
    }

    protected void unregisterViewObserver() {
    }

    /**
     * A fragment reports an action to its host (actions 5, 7, 8, 9).
     */
    public void onFragmentActionCallback(int action, String tag, Object object) {
    }

    public void onBillingSetupFinished(com.ixlelio.wsutils.b.e_2 result) {
    }

    //
    // NOTE: In-app billing
    //

    protected void createInAppBilling(String licenceKey) {
        mBillingHelper = new com.ixlelio.wsutils.b.d_2(this, licenceKey);
        mBillingHelper.startSetup(result -> {
            if (result.isSuccess()) {
                updateInventory();
            }
            onBillingSetupFinished(result);
        });
    }

    protected void unbindInAppBillingService() {
        if (mBillingHelper != null) {
            mBillingHelper.dispose();
            mBillingHelper = null;
        }
    }

    public com.ixlelio.wsutils.b.d_2 getBillingHelper() {
        return mBillingHelper;
    }

    public com.ixlelio.wsutils.b.f getInventory() {
        return mInventory;
    }

    /**
     * Reads the purchases again; a failed query keeps the inventory as it is.
     */
    public void updateInventory() {
        if (mBillingHelper != null) {
            mBillingHelper.queryInventoryAsync(false, null, (result, inventory) -> {
                if (result.isSuccess() && inventory != null) {
                    mInventory = inventory;
                }
            });
        }
    }

    //
    // NOTE: Google API client (location)
    //

    protected void createGoogleApiClient() {
        if (mGoogleApiClient == null) {
            try {
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                        .build();
            } catch (Exception e) {
                Logger.e(TAG, "No Google API client", e);
            }
        }
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    //
    // NOTE: Connectivity, session and upload observers
    //

    /**
     * The banner works on the screen's content view, which holds app_bar_layout and title.
     * Registering twice keeps the first receiver.
     */
    public void registerConnectionReceiver() {
        if (mConnectionReceiver == null) {
            mConnectionReceiver = new ConnectionReceiver(findViewById(android.R.id.content));
            registerReceiver(mConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void unregisterConnectionReceiver() {
        if (mConnectionReceiver != null) {
            try {
                unregisterReceiver(mConnectionReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mConnectionReceiver = null;
        }
    }

    protected void registerLoginObserver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginObserver, new IntentFilter("ws_session_observer"));
    }

    protected void unregisterLoginObserver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginObserver);
    }

    protected void registerUploadTrackerReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mUploadTracker, new IntentFilter("ws_upload_observer"));
    }

    protected void unregisterUploadTrackerReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUploadTracker);
    }

    public void showNotificationUploadLayout() {
        if (mNotificationUploadLayout != null) {
            mNotificationUploadLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideNotificationUploadLayout() {
        if (mNotificationUploadLayout != null) {
            mNotificationUploadLayout.setVisibility(View.GONE);
        }
    }

    //
    // NOTE: App bar
    //

    public void setAppBarTransparent() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Scrolling down (dy > 0) past the top (offset < 0) slides the app bar up out of sight; any
     * other move brings it back. Callers pass (-2, -12) to show it.
     */
    public void showHideActionBar(int dy, int offset) {
        if (mAppBarLayout == null) {
            return;
        }
        if (dy > 0 && offset < 0) {
            mAppBarLayout.animate().translationY(-mAppBarLayout.getHeight());
        } else if (dy < 0) {
            mAppBarLayout.animate().translationY(0);
        }
    }
}

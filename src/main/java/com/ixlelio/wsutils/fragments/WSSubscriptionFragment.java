/*
 * Base fragment for a QR-code subscription screen. It owns an optional QR scanner tied to the
 * fragment lifecycle and asks for camera permission, or for camera and storage permission, in
 * onStart. It reacts to the answer by creating the camera, or by showing refusal text that lets
 * the user ask again. The scanner is started in onResume, stopped in onPause and released in
 * onDestroy; each step is skipped when mQRScanner is null, which is how removeQRScanner switches
 * it off. API failures end the loading state and show a dialog only for recognized invalid-key
 * responses.
 */
package com.ixlelio.wsutils.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.DialogUtils;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.b.AnimationUtils;
import com.ixlelio.gntutils.i.PermissionUtils;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTAddButton;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.fragments.qr.WSInternQRScanner;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class WSSubscriptionFragment extends WSBaseFragment {
    private static final String TAG = WSSubscriptionFragment.class.getCanonicalName();

    protected boolean mShowFullMenu = false;
    protected String mFallback = "wsqrinvite";
    /**
     * True while a dialog from showDialog is on screen. Either button or a cancel clears it, and
     * while it is true a second dialog is not shown.
     */
    protected boolean mIsShowing = false;
    protected AlertDialog mDialog;
    protected boolean mHasTopMargin = false;
    /**
     * An empty channel id together with an active session is the only case in which onStart asks
     * for camera permission when neither request flag is set.
     */
    protected String mChannelId = "";

    protected View mView;
    protected WSInternQRScanner mQRScanner;
    protected GNTAddButton mInviteMenuButton;

    protected TextView mHintView, mEmptyView;
    protected ProgressWheel mLoadingWheel;
    protected SwipeRefreshLayout mRefreshLayout;
    protected com.ixlelio.gntutils.a.BaseRecyclerAdapter mAdapter;

    protected ImageView mCamSwitch;
    private ImageView mCamFlashSwitcher;
    protected DefaultSettings mSettings;
    protected boolean mRequestCameraPermission = false;
    protected boolean mRequestCamStoragePermission = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleInviteButton reads the invite menu items from this instance, and it checks
        // mSettings for null first.
        mSettings = DefaultSettings.getInstance();
    }

    // Handle API error response
    protected void handleAPIError(VolleyError error) {
        // The UI is reset first, for every error including a null one, so the loading wheel and
        // the refresh spinner stop even when nothing else happens.
        if (mLoadingWheel != null) mLoadingWheel.setVisibility(View.GONE);
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
        if (mEmptyView != null) mEmptyView.setVisibility(View.VISIBLE);

        // Only errors that carry a networkResponse go further; errors without one end here after
        // the UI reset.
        if (error != null && error.networkResponse != null) {
            Logger.e(TAG, error);
            try {
                String responseBody = new String(error.networkResponse.data, "UTF-8");
                Logger.e(responseBody);
                if (!responseBody.isEmpty() && getContext() != null) {
                    String message = "";
                    // Only these two server texts map to a message. For any other body the message
                    // stays "", and showDialog ignores an empty message, so a 500 response with an
                    // HTML body shows no dialog.
                    if (responseBody.contains("Key invalid or allready used.") || responseBody.contains("Missing arguments.")) {
                        // invalid key
                        message = getContext().getString(R.string.invalid_subscription_key);
                    }
                    showDialog(message);
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scanner is removed as a lifecycle observer before it is released, so later lifecycle
        // events no longer reach it.
        if (mQRScanner != null) {
            getLifecycle().removeObserver(mQRScanner);
            mQRScanner.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mQRScanner != null) mQRScanner.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // CAMERA_PERMISSION and CAMERA_AND_STORAGE_WRITE_PERMISSION are the codes this fragment
        // checks before requesting, and both get the same handling. Every other code goes to the
        // base class.
        switch (requestCode) {
            case PermissionUtils.CAMERA_PERMISSION:
            case PermissionUtils.CAMERA_AND_STORAGE_WRITE_PERMISSION:
                // On a grant, camera creation starts and both hint views are hidden, and the
                // return skips the failure log at the end.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.d(TAG, "Camera permission granted - initialize the camera source");
                    // We have permission, so create the camerasource
                    if (mQRScanner != null) {
                        mQRScanner.createCameraInThread();
                        if (mEmptyView != null) mEmptyView.setVisibility(View.GONE);
                        if (mHintView != null) mHintView.setVisibility(View.GONE);
                    }
                    return;
                }
                // An empty grantResults, which Android delivers when the request is interrupted,
                // matches neither branch and goes straight to the log.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // When the list already has entries, the denial is silent, and this return
                    // also skips the log.
                    if (mAdapter != null && mAdapter.getAll().size() > 0) {
                        // Abort
                        return;
                    }
                    String noCameraPermissionPolite = com.ixlelio.gntutils.Utils.getPoliteText(getContext(), R.string.polite_no_camera_permission, R.string.no_camera_permission);
                    // Decline
                    if (mActivity != null) {
                        DialogUtils.createOKDialog(mActivity,
                                noCameraPermissionPolite,
                                new DialogUtils.DialogListener() {
                                    @Override
                                    public void onNegativeClick(@NonNull AlertDialog dialog) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onPositiveClick(@NonNull AlertDialog dialog) {
                                        // The positive button shows the refusal text with its
                                        // tap-to-retry hook and hides the scanner view; the
                                        // negative button only dismisses.
                                        dialog.dismiss();
                                        showHintText();
                                        if (mQRScanner != null) mQRScanner.hideView();
                                    }
                                }
                        ).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
        // Reached for denials with an empty list and for empty results. An empty array logs
        // "results len = 0 Result code = (empty)".
        Logger.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mQRScanner != null) mQRScanner.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // invite or subscription
        if (mRequestCamStoragePermission) {
            requestCamAndStoragePermission();
        } else if (mRequestCameraPermission) {
            requestCamPermission();
        } else {
            // Request permission from user
            if (mChannelId.isEmpty() && com.ixlelio.wsutils.k.SessionManager.getInstance().isSessionActive()) {
                requestCamPermission();
            }
        }
    }

    protected View.OnClickListener mOnCamSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mQRScanner != null) {
                mQRScanner.changeCamera();
            }
            // The flip animation runs even when there is no scanner, so the icon still animates.
            AnimationUtils.flipAnimation(mCamSwitch, null);
        }
    };

    protected View.OnClickListener mOnCamFlashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mQRScanner != null) {
                mQRScanner.changeFlashMode();
            }
            AnimationUtils.flipAnimation(mCamFlashSwitcher, null);
        }
    };

    /**
     * The steps run in order: stop, release, hide the view, detach from the lifecycle, then null
     * the field. Once mQRScanner is null, onResume, onPause and onDestroy skip the scanner.
     */
    protected void removeQRScanner() {
        if (mQRScanner != null) {
            mQRScanner.stop();
            mQRScanner.release();
            mQRScanner.hideView();
            getLifecycle().removeObserver(mQRScanner);
            mQRScanner = null;
        }
    }

    /**
     * Requests only if the manifest declares either CAMERA_PERMISSION or STORAGE_WRITE_PERMISSION
     * and CAMERA_AND_STORAGE_WRITE_PERMISSION is not yet granted.
     */
    private void requestCamAndStoragePermission() {
        // Request permission from user
        if (PermissionUtils.hasManifestPermission(getContext(), PermissionUtils.CAMERA_PERMISSION) ||
                PermissionUtils.hasManifestPermission(getContext(), PermissionUtils.STORAGE_WRITE_PERMISSION)) {
            if (!PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.CAMERA_AND_STORAGE_WRITE_PERMISSION)) {
                if (mAdapter != null && mAdapter.getAll().size() > 0) {
                    // Abort - the list already has entries
                    return;
                }
                PermissionUtils.requestMultipleCameraPermission(mActivity);
            }
        }
    }

    /**
     * Requests only if CAMERA_PERMISSION is declared in the manifest and not yet granted.
     */
    protected void requestCamPermission() {
        // Request permission from user
        if (PermissionUtils.hasManifestPermission(getContext(), PermissionUtils.CAMERA_PERMISSION)) {
            if (!PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.CAMERA_PERMISSION)) {
                if (mAdapter != null && mAdapter.getAll().size() > 0) {
                    // Abort - the list already has entries
                    return;
                }
                PermissionUtils.requestPermission(mActivity, PermissionUtils.CAMERA_PERMISSION);
            }
        }
    }

    /**
     * onStart is the only place that reads this flag, so it must be set before the fragment starts
     * to affect the request.
     */
    protected void setRequestCameraPermission(boolean requestCamPermission) {
        mRequestCameraPermission = requestCamPermission;
    }

    /**
     * When this flag and the camera flag are both true, onStart uses this one.
     */
    protected void setRequestCamAndStoragePermission(boolean requestCamAndStoragePermission) {
        mRequestCamStoragePermission = requestCamAndStoragePermission;
    }

    /**
     * Both views show the refusal text and re-request CAMERA_PERMISSION on tap, so the user can
     * retry after a denial.
     */
    protected void showHintText() {
        String noCameraPermissionPolite = com.ixlelio.gntutils.Utils.getPoliteText(getContext(), R.string.polite_no_camera_permission, R.string.no_camera_permission);
        if (mHintView != null) {
            mHintView.setText(noCameraPermissionPolite);
            mHintView.setVisibility(View.VISIBLE);
            // The tap asks for camera permission only, even when the screen was set to request
            // camera and storage.
            mHintView.setOnClickListener(v -> {
                if (mActivity != null)
                    PermissionUtils.requestPermission(mActivity, PermissionUtils.CAMERA_PERMISSION);
            });
        }
        if (mEmptyView != null) {
            mEmptyView.setText(noCameraPermissionPolite);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setOnClickListener(v -> {
                if (mActivity != null)
                    PermissionUtils.requestPermission(mActivity, PermissionUtils.CAMERA_PERMISSION);
            });
        }
    }

    // Handle invite button with relevant menu icon
    protected void handleInviteButton() {
        // The button starts hidden on every call and is made visible only when mAdapter has
        // entries, so an empty list always leaves it GONE.
        mShowFullMenu = false;
        if (mInviteMenuButton != null) {
            mInviteMenuButton.setVisibility(View.GONE);
            if (mSettings != null) {
                ArrayList<DefaultSettings.MenuItem> menus = mSettings.getSettings().getMenus().getInvite();
                // nbMenus is the size of the same invite list that the loop walks.
                int nbMenus = mSettings.getSettings().getMenus().getInvite().size();
                if (mAdapter != null && mAdapter.getAll().size() > 0) {
                    mInviteMenuButton.setVisibility(View.VISIBLE);
                }
                for (DefaultSettings.MenuItem inviteMenu : menus) {
                    if (mAdapter != null) {
                        // Take two invite items, one with pagetype "wshtmlhelp", and an empty
                        // adapter: the button gets the help icon but stays GONE. With one or three
                        // items the icon is never changed.
                        if (nbMenus == 2 && inviteMenu.getPagetype().equals("wshtmlhelp")) {
                            if (mAdapter != null && mAdapter.getAll().size() == 0)
                                ThemeUtils.setStateListDrawable(mInviteMenuButton, R.drawable.ic_icon_help, R.drawable.ic_icon_help_pressed);
                        } else {
                            if (mAdapter.getAll().size() > 0) {
                                mInviteMenuButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setHasTopMargin(boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    // Show an OK dialog with the message, unless one is already showing
    private void showDialog(String message) {
        // A null or empty message creates and shows nothing, which is how unrecognized API errors
        // stay silent.
        if (message != null && !message.isEmpty()) {
            // A new dialog is built on every call and assigned to mDialog.
            mDialog = DialogUtils.createOKDialog(getActivity(), message, new DialogUtils.DialogListener() {
                @Override
                public void onNegativeClick(@NonNull AlertDialog dialog) {
                    dialog.dismiss();
                    mIsShowing = false;
                }

                @Override
                public void onPositiveClick(@NonNull AlertDialog dialog) {
                    dialog.dismiss();
                    mIsShowing = false;
                }
            });
            // If a dialog is already showing, the dialog just built is kept in mDialog but not
            // shown.
            if (!mIsShowing && mDialog != null) {
                mDialog.show();
                mIsShowing = true;
                // Outside touches don't close it; the flag is cleared in the two button callbacks
                // and when the back key cancels it.
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.setOnCancelListener(dialog -> mIsShowing = false);
            }
        }
    }
}

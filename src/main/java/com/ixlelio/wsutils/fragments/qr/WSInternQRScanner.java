/*
 * Runs a QR-code scanner inside a host view. It finds the overlay, loading wheel and preview
 * views, builds a camera source with a QR-only barcode detector on a background task, and then
 * starts the preview. A detected code passes a network check and the mIsScanning gate, and
 * PatternHandler then sorts its text into a layer: "/wsi/" leads to a subscribe API call and
 * "/wsr/" to a resolve call. Their replies go to RedeemedKeyHandler or LinkResolver and then to
 * the optional Callback. mIsScanning is the shared flag that keeps one code in flight at a time.
 * Flash and facing changes stop the preview, rebuild the camera source and start it again.
 */
package com.ixlelio.wsutils.fragments.qr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.MultiProcessor;
import com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTracker;
import com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSourcePreview;
import com.ixlelio.gntutils.DialogUtils;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.Rotate3dAnimation;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.b.AnimationUtils;
import com.ixlelio.gntutils.i.PermissionUtils;
import com.ixlelio.gntutils.widgets.GNTProgressWheel;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.LinkResolver;
import com.ixlelio.wsutils.PatternHandler;
import com.ixlelio.wsutils.objects.App;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Detections arrive through BarcodeUpdateListener, because createCameraSource hands this instance
 * to the tracker factory. As a LifecycleObserver it also gets ON_RESUME, which calls
 * hideProgressbar. The view's context is cast to Activity throughout, and to AppCompatActivity for
 * PatternHandler and LinkResolver, so the host must be one.
 */
public class WSInternQRScanner implements BarcodeTracker.BarcodeUpdateListener, LifecycleObserver {
    private static final String TAG = WSInternQRScanner.class.getCanonicalName();

    private com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSource mCameraSource;
    private RelativeLayout mQROverlay;
    /**
     * Set on every non-null detection, before the mIsScanning check. The layer callback reads it
     * when it calls subscribe or resolve.
     */
    private Barcode mBarcode;
    private GNTProgressWheel mLoadingWheel;
    private GNTCameraSourcePreview mPreview;

    /**
     * Passed to createCameraSource, where true selects continuous-picture focus.
     */
    private boolean mAutoFocus = true;
    /**
     * Kept in step with mFlashMode by setFlashMode: it is true for any mode other than off.
     */
    private boolean mUseFlash = false;
    private boolean mRebrand = false;
    /**
     * This is cleared when a code is accepted. It is set back to true on resume, on a "/wss/"
     * result, after a failed layer lookup, after a subscribe success, after resolve's onError, and
     * after an API error.
     */
    private boolean mIsScanning;
    /**
     * Changed only through setFacing, which rebuilds the camera source so the new value takes
     * effect.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * Request code given to the Play services error dialog in startCameraSource.
     */
    private static final int RC_HANDLE_GMS = 9001;
    private View mView;
    private Context mContext;
    private String mType;
    /**
     * mDialog is built empty in the constructor and given its title and text in handleAPIError.
     * mTypeNotSupportedDialog is built on first use and reused after that.
     */
    private AlertDialog mDialog, mTypeNotSupportedDialog;
    /**
     * Only the first constructor sets this, so every use checks it for null first.
     */
    private Callback mCallback;

    /**
     * Acts on the layer that PatternHandler finds for mBarcode's text. "/wss/" only re-arms
     * scanning, while the other two layers start a network call whose outcome re-arms it later.
     */
    private PatternHandler.Callback mLayerCallback = new PatternHandler.Callback() {
        @Override
        public void onSuccess(String pLayer) {
            switch (pLayer) {
                case "/wss/":
                    mIsScanning = true;
                    break;
                case "/wsi/":
                    subscribe(mBarcode);
                    break;
                case "/wsr/":
                    resolve(mBarcode);
                    break;
            }
        }

        @Override
        public void onError() {
            // An unrecognised code shows the invalid-code dialog, hides progress and lets the next
            // detection be processed.
            showTypeNotSupportedDialog();
            mIsScanning = true;
            showProgressbar(false);
        }
    };

    /**
     * Both buttons only dismiss, which lets handleAPIError show the same dialog again later, since
     * it checks isShowing.
     */
    private DialogUtils.DialogListener mDialogCallback = new DialogUtils.DialogListener() {
        @Override
        public void onPositiveClick(AlertDialog pDialog) {
            pDialog.dismiss();
        }

        @Override
        public void onNegativeClick(AlertDialog pDialog) {
            pDialog.dismiss();
        }
    };

    /**
     * A null view returns before any field is set. The error dialog is created with empty texts
     * here because handleAPIError fills them in. initView must run before initCamera, because the
     * camera task's onPostExecute uses mPreview and mQROverlay.
     */
    public WSInternQRScanner(View pView, boolean pRebrand, Callback pCallback, String pType) {
        if (pView == null) return;

        mView = pView;
        mContext = pView.getContext();
        mRebrand = pRebrand;
        mIsScanning = true;
        mCallback = pCallback;
        mType = pType;
        mDialog = DialogUtils.createOKDialog((Activity) mContext, "", "", mDialogCallback);
        initView();
        initCamera();
    }

    /**
     * Same setup without a Callback, so API outcomes are not reported to the caller.
     */
    public WSInternQRScanner(View pView, boolean pRebrand, String pType) {
        if (pView == null) return;

        mView = pView;
        mContext = pView.getContext();
        mRebrand = pRebrand;
        mIsScanning = true;
        mType = pType;
        mDialog = DialogUtils.createOKDialog((Activity) mContext, "", "", mDialogCallback);
        initView();
        initCamera();
    }

    /**
     * Same setup with neither Callback nor rebrand, so mRebrand keeps its false default.
     */
    public WSInternQRScanner(View pView, String pType) {
        if (pView == null) return;

        mView = pView;
        mContext = pView.getContext();
        mIsScanning = true;
        mType = pType;
        mDialog = DialogUtils.createOKDialog((Activity) mContext, "", "", mDialogCallback);
        initView();
        initCamera();
    }

    public interface Callback {
        void onSuccess();

        void onError();
    }

    /**
     * The overlay is made visible first. On API levels above KITKAT both the overlay and the
     * preview are then hidden until mScannerThread reveals them; on older levels both stay
     * visible. A missing overlay throws inside the outer try, so the wheel and the preview are not
     * looked up.
     */
    private void initView() {
        try {
            mQROverlay = mView.findViewById(R.id.qr_overlay);
            mQROverlay.setVisibility(View.VISIBLE);
            mLoadingWheel = mView.findViewById(R.id.loading_wheel);
            if (mLoadingWheel != null) {
                mLoadingWheel.setVisibility(View.GONE);
            }
            try {
                mPreview = mView.findViewById(R.id.preview);

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    mQROverlay.setVisibility(View.INVISIBLE);
                    mPreview.setVisibility(View.INVISIBLE);
                } else {
                    mQROverlay.setVisibility(View.VISIBLE);
                    mPreview.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean pAutoFocus, boolean pUseFlash) {
        BarcodeDetector barcodeDetector =
                new BarcodeDetector.Builder(mContext).setBarcodeFormats(Barcode.QR_CODE).build();

        com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTrackerFactory barcodeFactory = new com.ixlelio.gntutils.camera.qrcode.qrcode.barcode.BarcodeTrackerFactory(mContext, this);
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

        boolean hasLowStorage;
        if (!barcodeDetector.isOperational()) {
            Logger.w(TAG, "Detector dependencies are not yet available.");
            
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // With a null receiver, registerReceiver returns the current sticky broadcast. A
            // non-null result therefore means the low-storage broadcast is active.
            hasLowStorage = mContext.registerReceiver(null, lowStorageFilter) != null;
    
            if (hasLowStorage) {
                ((Activity) mContext).runOnUiThread(() -> Toast.makeText(mContext, R.string.low_storage_error, Toast.LENGTH_LONG).show());
                Logger.w(TAG, mContext.getString(R.string.low_storage_error));
            }
        }
    
        // The requested preview size is the screen size in pixels, for example 1080 by 1920 on a
        // display of that size.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

        mCameraSource =
                new com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSource.Builder(mContext, barcodeDetector)
                        .setFacing(getFacing())
                        .setFlashMode(getFlashMode())
                        .setRequestedPreviewSize(dm.widthPixels, dm.heightPixels)
                        .setRequestedFps(24.0f)
                        .setFocusMode(
                                pAutoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
                        .setFlashMode(
                                pUseFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                        .build();
    }

    /**
     * Public so the lifecycle adapter can call it on ON_RESUME. The bar is hidden on the UI
     * thread, but mIsScanning is set at once, so a code detected right after resuming is processed
     * even before the bar disappears.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void hideProgressbar() {
        ((Activity) mContext).runOnUiThread(() -> {
            try {
                mView.findViewById(R.id.progress_bar).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        mIsScanning = true;
    }

    /**
     * Posted to the UI thread so it can be called from network and detection callbacks. A layout
     * without progress_bar only logs the exception.
     */
    private void showProgressbar(boolean pShow) {
        ((Activity) mContext).runOnUiThread(() -> {
            int v = View.INVISIBLE;
            if (pShow) {
                v = View.VISIBLE;
            }
            try {
                mView.findViewById(R.id.progress_bar).setVisibility(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Built once and reused, and shown only when it is not already on screen, so repeated bad
     * codes never stack dialogs.
     */
    private void showTypeNotSupportedDialog() {
        try {
            if (mTypeNotSupportedDialog == null) {
                mTypeNotSupportedDialog = DialogUtils.createOKDialog((Activity) mContext,
                            mContext.getString(R.string.invalid_qr_code_title),
                            mContext.getString(R.string.invalid_qr_code_text),
                        new DialogUtils.DialogListener() {
                            @Override
                            public void onPositiveClick(AlertDialog pDialog) {
                                pDialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick(AlertDialog pDialog) {
                                pDialog.dismiss();
                            }
                        }
                );
            }

            if (mTypeNotSupportedDialog != null && !mTypeNotSupportedDialog.isShowing()) {
                mTypeNotSupportedDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A Play services problem shows the error dialog but does not return, so the preview start is
     * still attempted.
     */
    private void startCameraSource() {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                mContext);
        if (code != ConnectionResult.SUCCESS) {
            Dialog dialog =
                    GoogleApiAvailability.getInstance().getErrorDialog((Activity) mContext, code, RC_HANDLE_GMS);
            dialog.show();
        }

        if (mCameraSource != null) {
            try {
                // After a successful subscribe mPreview is null, and the resulting exception ends
                // up in the general catch below.
                mPreview.start(mCameraSource);
                mPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCameraSource != null) {
                            mCameraSource.cancelAutoFocus();
                        }
                    }
                });
            } catch (IOException e) {
                // Releasing and nulling the source makes later start calls do nothing until
                // setFacing, setFlashMode or a new camera task builds a new one.
                Logger.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On success, the preview is stopped, released and nulled after the key handler is created.
     * After that, start, stop, release and switchLayouts have no preview to act on. Scanning is
     * re-armed even if this block throws.
     */
    private void subscribe(Barcode pBarcode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // The subscribe request combines the stored app id with a key that BrandingStore derives
        // from the scanned text.
        String appId = App.readAppID(mContext);
        String key = com.ixlelio.wsutils.e.BrandingStore.getKey(pBarcode.displayValue);
        WSApi.subscribe(mContext, appId, key, params,
                new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String pResponse) {
                        try {
                            // The handler receives the raw response, the host view and the rebrand
                            // flag, and its outcome is forwarded to mCallback when one is set.
                            com.ixlelio.wsutils.l.RedeemedKeyHandler keyHandler = new com.ixlelio.wsutils.l.RedeemedKeyHandler(
                                    (Activity) mContext, pResponse, mView, mRebrand, new com.ixlelio.wsutils.l.RedeemedKeyHandler.Callback() {
                                @Override
                                public void onSuccess() {
                                    if (mCallback != null) {
                                        mCallback.onSuccess();
                                    }
                                }

                                @Override
                                public void onError() {
                                    if (mCallback != null) {
                                        mCallback.onError();
                                    }
                                }
                            });

                            if (mPreview != null) {
                                mPreview.stop();
                                mPreview.release();
                                hideView();
                                // The subscription layout is optional and is hidden only when the
                                // host view contains it.
                                if (mView.findViewById(R.id.subscription_layout) != null) {
                                    mView.findViewById(R.id.subscription_layout).setVisibility(View.GONE);
                                }
                                mPreview = null;
                                Logger.i(TAG, "View Removed");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mIsScanning = true;
                    }

                    @Override
                    public void onError(VolleyError pVolleyError) {
                        // handleAPIError hides progress and re-arms scanning for every error.
                        handleAPIError(pVolleyError);
                    }
                });
    }

    /**
     * Unlike subscribe, resolve sends only the key derived from the scanned text, without an app
     * id.
     */
    private void resolve(Barcode pBarcode) {
        ArrayMap<String, String> params = new ArrayMap<>();
        String key = com.ixlelio.wsutils.e.BrandingStore.getKey(pBarcode.displayValue);
        WSApi.resolve(mContext, key, params,
                new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String pResponse) {
                        // On LinkResolver success, scanning stays off and the progress bar keeps
                        // its state. Only its error path hides progress and re-arms scanning.
                        LinkResolver linkResolver =
                                new LinkResolver(
                                        (AppCompatActivity) mContext,
                                        pResponse,
                                        new LinkResolver.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                if (mCallback != null) {
                                                    mCallback.onSuccess();
                                                }
                                            }

                                            @Override
                                            public void onError() {
                                                if (mCallback != null) {
                                                    mCallback.onError();
                                                }
                                                mIsScanning = true;
                                                showProgressbar(false);
                                            }
                                        });
                    }

                    @Override
                    public void onError(VolleyError pVolleyError) {
                        handleAPIError(pVolleyError);
                    }
                });
    }

    /**
     * Progress is hidden and scanning re-armed after any error. Only an error that has a network
     * response is read for a message.
     */
    private void handleAPIError(VolleyError pVolleyError) {
        Logger.e(TAG, pVolleyError);
        if (pVolleyError != null
                && pVolleyError.networkResponse != null) {
            try {
                String responseBody;
                String title = "";
                String message = "";
                // UTF-8 is a charset every Java runtime must support, so the empty catch below is
                // not reached in practice.
                responseBody = new String(pVolleyError.networkResponse.data, "UTF-8");
                Logger.e(responseBody);

                if (!responseBody.isEmpty()) {
                    // Only these two server messages produce a dialog. Any other body leaves title
                    // empty, so nothing is shown.
                    if (responseBody.contains("Key invalid or allready used.")
                            || responseBody.contains("Missing arguments.")) {
                        title = mContext.getString(R.string.invalid_qr_subscription_key_title);
                        message = mContext.getString(R.string.invalid_qr_subscription_key);
                    }

                    if (!title.isEmpty() && !message.isEmpty() && mDialog != null && !mDialog.isShowing()) {
                        // The dialog is shown before its views are looked up, because an
                        // AlertDialog installs its content only when it is created, and show
                        // creates it. Tapping outside is then blocked, so only a button dismisses
                        // it.
                        mDialog.show();
                        mDialog.setCanceledOnTouchOutside(false);

                        TextView dialogTitle = mDialog.findViewById(R.id.dialog_title);
                        if (dialogTitle != null) {
                            dialogTitle.setText(title);
                            dialogTitle.setVisibility(View.VISIBLE);
                        }

                        TextView dialogMessage = mDialog.findViewById(R.id.dialog_text);
                        if (dialogMessage != null) {
                            dialogMessage.setText(message);
                        }
                    }
                }

            } catch (UnsupportedEncodingException e) {
            }
        }
        // This runs for every error, including a null one or one without a network response.
        showProgressbar(false);
        mIsScanning = true;
    }

    private int getFacing() {
        return mFacing;
    }

    /**
     * Setting the current facing again is a no-op. Otherwise the camera source is rebuilt on the
     * calling thread, not in a background task.
     */
    private void setFacing(int pFacing) {
        if (mFacing == pFacing) {
            return;
        }
        mFacing = pFacing;
        stop();
        createCameraSource(mAutoFocus, mUseFlash);
        start();
    }

    private String getFlashMode() {
        return mFlashMode;
    }

    /**
     * The icon is updated before the restart, and mUseFlash turns true for any mode that is not
     * off.
     */
    private void setFlashMode(String pFlashMode) {
        mFlashMode = pFlashMode;
        mUseFlash = !mFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF);

        setFlashModeIcon();

        stop();
        createCameraSource(mAutoFocus, mUseFlash);
        start();
    }

    /**
     * Any mode other than off counts as on, so a toggle from any such mode switches to off.
     */
    public void changeFlashMode() {
        if (getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        } else {
            setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
    }

    /**
     * Only torch mode shows the "on" icon. A layout without cam_flash_switch is logged and
     * skipped.
     */
    private void setFlashModeIcon() {
        try {
            int offId = R.drawable.icon_flash_off;
            int onId = R.drawable.icon_flash_on;
            int id = offId;

            if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                id = onId;
            }

            Drawable icon = ResourcesCompat.getDrawable(mContext.getResources(), id, null);
            mView.findViewById(R.id.cam_flash_switch).setBackground(icon);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "View not set to View");
        }
    }

    /**
     * The flash switch is hidden when the front camera is selected and shown for any other facing.
     */
    private void handleFlashButtonVisibility() {
        try {
            final int vis = (getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) ? View.GONE : View.VISIBLE;
            mView.findViewById(R.id.cam_flash_switch).setVisibility(vis);
        } catch (Exception e) {
            Logger.e(TAG, "No flash light view set to layout");
        }
    }

    /**
     * The camera is rebuilt with the new facing before the flip animation starts on the preview.
     */
    public void changeCamera() {
        int facing;
    
        if (getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        setFacing(facing);
        switchLayouts();
    }

    /**
     * The first half of the flip turns the preview about its centre from 0 to 90 degrees in 250
     * ms, at a depth of 310. FlipAnimation then finishes from 270 to 360 degrees in 300 ms. For a
     * preview 1080 pixels wide, the pivot is at x 540.
     */
    private void switchLayouts() {
        if (mPreview != null) {
            mPreview.setVisibility(View.INVISIBLE);

            float centerX = mPreview.getWidth() / 2.0f;
            float centerY = mPreview.getHeight() / 2.0f;

            Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
            rotation.setDuration(250);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new FlipAnimation());

            mPreview.startAnimation(rotation);
        }
    }

    /**
     * The second half is posted to the preview, so it runs after the current frame and reads the
     * preview's size at that point. It also makes the preview visible again.
     */
    final class FlipAnimation implements Animation.AnimationListener {

        public final void onAnimationEnd(Animation animation) {
            if (mPreview != null) {
                mPreview.post(() -> {
                    mPreview.setVisibility(View.VISIBLE);

                    float centerX = mPreview.getWidth() / 2.0f;
                    float centerY = mPreview.getHeight() / 2.0f;

                    Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
                    rotation.setDuration(300);
                    rotation.setFillAfter(true);
                    rotation.setInterpolator(new DecelerateInterpolator());

                    mPreview.startAnimation(rotation);
                });
            }
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Builds the camera source off the UI thread. onPostExecute runs on the UI thread, where the
     * preview is started and revealed. If building the source throws, a polite error toast is
     * shown instead.
     */
    @SuppressLint("StaticFieldLeak")
    class mScannerThread extends AsyncTask<Void, Boolean, Boolean> {
        @Override
        protected Boolean doInBackground(Void... pVoids) {
            try {
                createCameraSource(mAutoFocus, mUseFlash);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean pResult) {
            if (pResult) {
                start();
                AnimationUtils.enterReveal(mPreview, AnimationUtils.ANIM_DEFAULT);

                // This brings back an overlay that was hidden or gone, such as the one initView
                // hides on newer API levels.
                if (mQROverlay != null && (mQROverlay.getVisibility() == View.INVISIBLE
                        || mQROverlay.getVisibility() == View.GONE)) {
                    mQROverlay.setVisibility(View.VISIBLE);
                }
            } else {
                if (mContext != null) {
                    ToastUtils.showToast(
                            mContext,
                            com.ixlelio.gntutils.Utils.getPoliteText(mContext, com.ixlelio.gntutils.R.string.polite_default_error_message,
                                    com.ixlelio.gntutils.R.string.default_error_message),
                            Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Each call runs a new task that builds a new camera source and starts it.
     */
    public void createCameraInThread() {
        new mScannerThread().execute();
    }

    @Override
    public void onDetectedQrCode(Barcode pBarcode) {
        // The network check comes before the gate, so a connection toast appears for each
        // detection received while offline, even while another code is being processed.
        if (!com.ixlelio.gntutils.Utils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(
                    mContext,
                    R.string.connection_lost,
                    Toast.LENGTH_LONG);
            return;
        }

        if (pBarcode != null) {
            mBarcode = pBarcode;
            // Clearing the flag before PatternHandler starts means later detections only update
            // mBarcode until an outcome sets the flag back to true.
            if (mIsScanning) {
                mIsScanning = false;
                showProgressbar(true);
                new PatternHandler(
                        (AppCompatActivity) mContext,
                        pBarcode.displayValue,
                        mLayerCallback);
            }
        }
    }

    public void start() {
        startCameraSource();
    }

    /**
     * The null check is needed because a successful subscribe sets mPreview to null.
     */
    public void stop() {
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    public void release() {
        if (mPreview != null) {
            mPreview.release();
        }
    }

    /**
     * The camera is built only if the permission is already granted. Without it nothing is created
     * until createCameraInThread is called.
     */
    private void initCamera() {
        try {
            if (PermissionUtils.isPermissionGranted(
                    (Activity) mContext,
                    PermissionUtils.CAMERA_PERMISSION)) {
                createCameraInThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both views. If either view is missing, the exception is only logged, and the overlay
     * may already be gone by then.
     */
    public void hideView() {
        try {
            mQROverlay.setVisibility(View.GONE);
            mPreview.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

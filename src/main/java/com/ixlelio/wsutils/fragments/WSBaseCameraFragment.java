package com.ixlelio.wsutils.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.Constants;
import com.ixlelio.gntutils.i.PermissionUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.tasks.WorkUtils;
import com.ixlelio.wsutils.tasks.worker.WSSavingWorker;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the camera screens: the camera's preview in a SurfaceView, taking a picture (the camera
 * hands it to onPictureTaken as JPEG bytes), a picture picked from the gallery through the cropper
 * (request code 203), and saving a picture to the gallery through WSSavingWorker.
 */
public abstract class WSBaseCameraFragment extends WSBaseFragment implements SurfaceHolder.Callback, Camera.PictureCallback {
    private static final String TAG = WSBaseCameraFragment.class.getName();

    /**
     * The JPEG bytes of the last picture taken, read by WSImageProcessingWorker. Null when the
     * picture to process comes from a file.
     */
    public static byte[] mData;

    protected Camera mCamera;
    protected int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The display's rotation in degrees (0, 90, 180, 270) when the camera was opened.
     */
    protected int mDisplayOrientation = 0;
    protected SurfaceView mPreview;
    protected boolean mFullScreen = true;
    private boolean mSurfaceReady = false;
    /**
     * The camera permission is asked for once; a refusal is not asked again on every resume.
     */
    private boolean mPermissionRequested = false;
    private PendingSave mPendingSave;

    /**
     * Called with the JPEG bytes of a picture the camera took.
     */
    protected abstract void onPictureReady(byte[] data);

    /**
     * Called with a picture picked from the gallery and cropped; does nothing unless a screen uses
     * the gallery.
     */
    protected void onGalleryPicture(File file) {
    }

    protected void setPreview(SurfaceView preview) {
        mPreview = preview;
        mPreview.getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.CAMERA_PERMISSION)) {
            openCamera();
        } else if (!mPermissionRequested) {
            mPermissionRequested = true;
            PermissionUtils.requestMultipleCameraPermission(mActivity);
        }
    }

    @Override
    public void onPause() {
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtils.CAMERA_AND_STORAGE_WRITE_PERMISSION) {
            if (PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.CAMERA_PERMISSION)) {
                openCamera();
            } else if (getContext() != null) {
                ToastUtils.showToast(getContext(), com.ixlelio.gntutils.Utils.getPoliteText(getContext(),
                        R.string.polite_no_camera_permission, R.string.no_camera_permission), Toast.LENGTH_LONG);
            }
        } else if (requestCode == PermissionUtils.STORAGE_WRITE_PERMISSION && mPendingSave != null) {
            PendingSave save = mPendingSave;
            mPendingSave = null;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                enqueueSaving(save);
            } else {
                new WSBaseCameraFragmentCallback(this, save.showMessage).onError();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == android.app.Activity.RESULT_OK && result != null && result.getUri() != null) {
                Uri uri = result.getUri();
                onGalleryPicture(new File(uri.getPath()));
            }
        }
    }

    //
    // NOTE: Camera
    //

    protected void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
            mDisplayOrientation = getDisplayRotation();
            mCamera.setDisplayOrientation(getPreviewOrientation());
            if (mSurfaceReady) {
                startPreview(mPreview.getHolder());
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "Camera not opened", e);
            mCamera = null;
        }
    }

    protected void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Logger.e(TAG, "Preview not stopped", e);
            }
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Logger.e(TAG, "Preview not started", e);
        }
    }

    /**
     * Takes a picture; the camera hands it to onPictureTaken.
     */
    protected void takePicture() {
        if (mCamera != null) {
            try {
                mCamera.takePicture(null, null, this);
            } catch (RuntimeException e) {
                Logger.e(TAG, "No picture taken", e);
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (data == null || data.length == 0) {
            return;
        }
        mData = data;
        // The preview stops when a picture is taken.
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (RuntimeException e) {
                Logger.e(TAG, "Preview not restarted", e);
            }
        }
        onPictureReady(data);
    }

    protected int getDisplayRotation() {
        switch (mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The angle that shows the camera's picture upright on the display.
     */
    private int getPreviewOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(mCameraId, info);
        } catch (RuntimeException e) {
            return 0;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + mDisplayOrientation) % 360) % 360;
        }
        return (info.orientation - mDisplayOrientation + 360) % 360;
    }

    /**
     * The size the camera takes pictures in, as {width, height}, or {0, 0}.
     */
    protected int[] getPictureSize() {
        try {
            Camera.Size size = mCamera.getParameters().getPictureSize();
            return new int[]{size.width, size.height};
        } catch (RuntimeException e) {
            return new int[]{0, 0};
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Logger.e(TAG, "Preview not stopped", e);
            }
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (RuntimeException e) {
                Logger.e(TAG, "Preview not stopped", e);
            }
        }
    }

    //
    // NOTE: Gallery
    //

    /**
     * Lets the user pick a picture and crop it; it arrives in onGalleryPicture.
     */
    protected void openGallery() {
        com.ixlelio.gntutils.camera.b.CropUtils.cropSquareImage(mActivity);
    }

    /**
     * Saves a taken picture to the gallery through WSSavingWorker, with the overlay file (may be
     * null) drawn on it in full screen mode. The outcome is told by a toast: always on an error,
     * on success only when showMessage is set.
     */
    protected void saveToGallery(byte[] data, File overlayFile, boolean showMessage) {
        if (getContext() == null || data == null) {
            return;
        }
        File pictureFile;
        try {
            pictureFile = File.createTempFile("picture_", ".jpg", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(pictureFile)) {
                out.write(data);
            }
        } catch (IOException e) {
            Logger.e(TAG, "Picture not written", e);
            new WSBaseCameraFragmentCallback(this, showMessage).onError();
            return;
        }
        PendingSave save = new PendingSave(pictureFile, overlayFile, showMessage);
        // Below Android 10 the pictures folder needs the storage permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.STORAGE_WRITE_PERMISSION)) {
            mPendingSave = save;
            PermissionUtils.requestPermission(mActivity, PermissionUtils.STORAGE_WRITE_PERMISSION);
            return;
        }
        enqueueSaving(save);
    }

    private void enqueueSaving(PendingSave save) {
        int[] pictureSize = getPictureSize();
        int width = mPreview != null && mPreview.getWidth() > 0 ? mPreview.getWidth() : mWidth;
        int height = mPreview != null && mPreview.getHeight() > 0 ? mPreview.getHeight() : mHeight;
        Data.Builder builder = new Data.Builder()
                .putString("picture_file", save.pictureFile.getAbsolutePath())
                .putInt("camera_id", mCameraId)
                .putInt("display_orientation", mDisplayOrientation)
                .putInt(Constants.KEY_WIDTH, width)
                .putInt(Constants.KEY_HEIGHT, height)
                .putInt("ws_picture_width", pictureSize[0])
                .putInt("ws_picture_height", pictureSize[1])
                .putBoolean("full_size_mode", mFullScreen);
        if (save.overlayFile != null) {
            // The worker reads the matrix with plain Gson: an empty object is the identity.
            builder.putString("text_overlay_file", save.overlayFile.getAbsolutePath())
                    .putString("matrix", "{}");
        }
        final WSBaseCameraFragmentCallback callback = new WSBaseCameraFragmentCallback(this, save.showMessage);
        WorkUtils.enqueueWorker(getContext(), builder, false, WSSavingWorker.class, id ->
                WorkManager.getInstance(getContext()).getWorkInfoByIdLiveData(id).observe(this, info -> {
                    if (info != null && info.getState().isFinished()) {
                        if (info.getState() == WorkInfo.State.SUCCEEDED) {
                            callback.onSuccess();
                        } else {
                            callback.onError();
                        }
                    }
                }));
    }

    private static class PendingSave {
        final File pictureFile;
        final File overlayFile;
        final boolean showMessage;

        PendingSave(File pictureFile, File overlayFile, boolean showMessage) {
            this.pictureFile = pictureFile;
            this.overlayFile = overlayFile;
            this.showMessage = showMessage;
        }
    }
}

/*
 * Opens a Camera, shows its preview on a surface and feeds NV21 preview frames to a vision
 * Detector on a worker thread. createCamera picks the camera of the requested facing and the
 * preview size and fps range nearest the requested ones, sets rotation, focus and flash, and
 * registers two callback buffers. The preview callback hands each filled buffer to FrameProcessor,
 * which wraps the newest one in a Frame, calls the detector and gives the buffer back to the
 * camera. start, stop, release and cancelAutoFocus all run under mCameraLock.
 */
package com.ixlelio.gntutils.camera.qrcode.qrcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.ixlelio.gntutils.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A camera source that shows the preview on a surface and passes each preview frame to a
 * detector. Unlike the library's camera source it takes a focus and a flash mode.
 */
public class GNTCameraSource {
    private static final String TAG = "com.ixlelio.gntutils.camera.qrcode.qrcode.camera.GNTCameraSource";

    private final Context mContext;
    private final Detector<?> mDetector;
    /**
     * Guards mCamera, mFrameProcessor and mProcessingThread across start, stop, release and
     * cancelAutoFocus.
     */
    private final Object mCameraLock = new Object();

    /**
     * Volatile because the frame thread reads it without mCameraLock when it returns a buffer.
     */
    private volatile Camera mCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Frame rotation for the detector in quarter turns, set by getRotation when the camera opens.
     */
    private int mRotation;
    private int mRequestedWidth = 1024;
    private int mRequestedHeight = 768;
    private float mRequestedFps = 30.0f;
    private String mFocusMode;
    private String mFlashMode;
    /**
     * The chosen size; the frame thread reads it to describe each buffer to the detector.
     */
    private Camera.Size mPreviewSize;

    private Thread mProcessingThread;
    private FrameProcessor mFrameProcessor;

    private GNTCameraSource(Context context, Detector<?> detector) {
        mContext = context;
        mDetector = detector;
    }

    /**
     * Opens the camera and starts the preview on the holder's surface. Frames go to the detector
     * from then on.
     */
    public GNTCameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (mCameraLock) {
            // A second start while running does nothing and keeps the existing camera and thread.
            if (mCamera != null) {
                return this;
            }
            mCamera = createCamera();
            mCamera.setPreviewDisplay(holder);
            // The worker starts after the preview is running; until mFrameProcessor is set, the
            // preview callback returns each buffer straight to the camera.
            mCamera.startPreview();

            mFrameProcessor = new FrameProcessor();
            mProcessingThread = new Thread(mFrameProcessor);
            mProcessingThread.start();
        }
        return this;
    }

    /**
     * Stops the preview and the frame delivery and closes the camera. start may be called again.
     */
    public void stop() {
        synchronized (mCameraLock) {
            if (mFrameProcessor != null) {
                // The worker is stopped and joined first, so no frame is still in the detector
                // when the camera is released.
                mFrameProcessor.stop();
                mFrameProcessor = null;
            }
            if (mProcessingThread != null) {
                try {
                    mProcessingThread.join();
                } catch (InterruptedException e) {
                    Logger.d(TAG, "Frame thread interrupted on stop.");
                }
                mProcessingThread = null;
            }
            if (mCamera != null) {
                mCamera.stopPreview();
                // The callback is cleared before release so no frame is delivered for a released
                // camera.
                mCamera.setPreviewCallbackWithBuffer(null);
                try {
                    mCamera.setPreviewDisplay(null);
                } catch (Exception e) {
                    Logger.e(TAG, "Failed to clear camera preview: " + e);
                }
                mCamera.release();
                mCamera = null;
            }
        }
    }

    /**
     * Stops the camera and releases the detector. The source cannot be started again afterwards.
     */
    public void release() {
        synchronized (mCameraLock) {
            stop();
            mDetector.release();
        }
    }

    public void cancelAutoFocus() {
        synchronized (mCameraLock) {
            if (mCamera != null) {
                mCamera.cancelAutoFocus();
            }
        }
    }

    private Camera createCamera() throws IOException {
        int cameraId = getIdForFacing(mFacing);
        // -1 from getIdForFacing means no camera has the requested facing.
        if (cameraId == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera camera = Camera.open(cameraId);
        if (camera == null) {
            throw new IOException("Could not open the camera.");
        }

        Camera.Parameters parameters = camera.getParameters();
        // Null when the camera lists no sizes; the camera then keeps its own size and no callback
        // buffers are added.
        mPreviewSize = selectPreviewSize(parameters.getSupportedPreviewSizes());
        if (mPreviewSize != null) {
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        }
        int[] fpsRange = selectFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
        // NV21 is the format FrameProcessor declares to the detector and the one the buffer size
        // below is computed for.
        parameters.setPreviewFormat(ImageFormat.NV21);

        // Called before setParameters, so the rotation it sets on parameters is applied with the
        // rest.
        mRotation = getRotation(camera, parameters, cameraId);

        // Modes the camera does not list are left out, and the camera keeps its own.
        if (mFocusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        }
        if (mFlashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(mFlashMode)) {
            parameters.setFlashMode(mFlashMode);
        }
        camera.setParameters(parameters);

        if (mPreviewSize != null) {
            // NV21 has 12 bits per pixel, so a 1024x768 preview needs 1024*768*12/8 = 1179648
            // bytes, plus the one added here.
            int size = mPreviewSize.width * mPreviewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
            camera.addCallbackBuffer(new byte[size]);
            // Two buffers let the camera fill one while the other is pending or in the detector;
            // with no free buffer the camera drops the frame.
            camera.addCallbackBuffer(new byte[size]);
        }
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Read once into a local because stop() can null the field between the check and
                // the call.
                FrameProcessor processor = mFrameProcessor;
                if (processor != null) {
                    processor.setNextFrame(data, camera);
                } else {
                    // With no worker the buffer goes straight back, so the camera still has one to
                    // fill.
                    camera.addCallbackBuffer(data);
                }
            }
        });
        return camera;
    }

    private static int getIdForFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first camera with the requested facing wins, so of two back cameras the lower id is
        // used.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The supported size closest to the requested one.
     */
    private Camera.Size selectPreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        int minDiff = Integer.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            // The score is the sum of the width and height differences: against 1024x768, 1280x720
            // scores 256+48 = 304 and 960x720 scores 64+48 = 112, so 960x720 wins; of equal scores
            // the first listed is kept.
            int diff = Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight);
            if (diff < minDiff) {
                best = size;
                minDiff = diff;
            }
        }
        return best;
    }

    /**
     * The supported range closest to the requested frame rate (ranges are in fps * 1000).
     */
    private int[] selectFpsRange(List<int[]> ranges) {
        // 30 fps becomes 30000, the unit of the supported ranges.
        int desired = (int) (mRequestedFps * 1000.0f);
        int[] best = null;
        int minDiff = Integer.MAX_VALUE;
        if (ranges == null) {
            return null;
        }
        for (int[] range : ranges) {
            // Both ends count: for 30000, [15000,30000] scores 15000 and [30000,30000] scores 0.
            int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < minDiff) {
                best = range;
                minDiff = diff;
            }
        }
        return best;
    }

    /**
     * Turns the preview to match the display and returns the frame rotation for the detector
     * (Frame.ROTATION_0 .. ROTATION_270).
     */
    private int getRotation(Camera camera, Camera.Parameters parameters, int cameraId) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        int rotation = windowManager != null ? windowManager.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int angle;
        int displayAngle;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera with its sensor at 270 and the display unrotated, angle is 270
            // and the mirrored preview is turned by (360-270)%360 = 90.
            angle = (info.orientation + degrees) % 360;
            // the front camera's preview is mirrored
            displayAngle = (360 - angle) % 360;
        } else {
            // For a back camera with its sensor at 90 and the display unrotated, angle is 90, the
            // preview is turned 90 and the detector gets 90/90 = 1.
            angle = (info.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        // This turns only what the surface shows; the preview bytes keep the sensor's orientation,
        // which is why the detector gets the rotation separately.
        camera.setDisplayOrientation(displayAngle);
        parameters.setRotation(angle);
        return angle / 90;
    }

    /**
     * Hands the latest preview frame to the detector on its own thread. Frames that arrive while
     * the detector is busy replace each other, so the detector always gets the newest.
     */
    private class FrameProcessor implements Runnable {
        private final Object mLock = new Object();
        /**
         * Cleared by stop(); the worker checks it after each wake-up.
         */
        private boolean mActive = true;
        /**
         * At most one frame waits here; null once the worker has taken it or before any frame
         * arrives.
         */
        private byte[] mPendingData;
        private int mFrameId = 0;

        void stop() {
            synchronized (mLock) {
                mActive = false;
                mLock.notifyAll();
            }
        }

        void setNextFrame(byte[] data, Camera camera) {
            synchronized (mLock) {
                // A frame still waiting is superseded, and its buffer goes back to the camera to
                // be filled again.
                if (mPendingData != null) {
                    camera.addCallbackBuffer(mPendingData);
                }
                mPendingData = data;
                mLock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                synchronized (mLock) {
                    // The loop repeats after spurious wake-ups; it ends on a waiting frame or on
                    // stop().
                    while (mActive && mPendingData == null) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt ends the worker just as stop() would.
                            return;
                        }
                    }
                    // Checked before taking data, so a frame set just before stop() is not sent to
                    // the detector.
                    if (!mActive) {
                        return;
                    }
                    data = mPendingData;
                    // Cleared under the lock so setNextFrame will not hand this buffer back to the
                    // camera while the detector reads it.
                    mPendingData = null;
                }

                try {
                    Frame frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), mPreviewSize.width, mPreviewSize.height, ImageFormat.NV21)
                            .setId(mFrameId++)
                            .setTimestampMillis(System.currentTimeMillis())
                            .setRotation(mRotation)
                            .build();
                    // Runs outside mLock, so new frames can be queued while the detector works.
                    mDetector.receiveFrame(frame);
                } catch (Exception e) {
                    Logger.e(TAG, "Exception thrown from receiver.", e);
                } finally {
                    // not under mCameraLock: stop() holds it while it waits for this thread
                    Camera camera = mCamera;
                    if (camera != null) {
                        try {
                            // The buffer goes back whether detection succeeded or threw, so the
                            // camera keeps both of its buffers.
                            camera.addCallbackBuffer(data);
                        } catch (RuntimeException e) {
                            Logger.d(TAG, "Camera gone before the frame buffer came back.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a camera source; every setting is optional.
     */
    public static class Builder {
        private final GNTCameraSource mSource;

        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                // Both are needed: the context for the display rotation, the detector for every
                // frame.
                throw new IllegalArgumentException("No context or detector supplied.");
            }
            mSource = new GNTCameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            mSource.mFacing = facing;
            return this;
        }

        /**
         * A Camera.Parameters flash mode, or null to keep the camera's own.
         */
        public Builder setFlashMode(String mode) {
            mSource.mFlashMode = mode;
            return this;
        }

        /**
         * A Camera.Parameters focus mode, or null to keep the camera's own.
         */
        public Builder setFocusMode(String mode) {
            mSource.mFocusMode = mode;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            // Non-positive values are ignored and the 1024x768 default stays.
            if (width > 0 && height > 0) {
                mSource.mRequestedWidth = width;
                mSource.mRequestedHeight = height;
            }
            return this;
        }

        public Builder setRequestedFps(float fps) {
            // Non-positive rates are ignored and the 30 fps default stays.
            if (fps > 0) {
                mSource.mRequestedFps = fps;
            }
            return this;
        }

        public GNTCameraSource build() {
            return mSource;
        }
    }
}

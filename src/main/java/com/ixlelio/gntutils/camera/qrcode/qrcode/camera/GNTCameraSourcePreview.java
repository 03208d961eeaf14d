/*
 * Lays one SurfaceView over the whole view and starts a GNTCameraSource on its holder only when
 * two flags agree: mStartRequested, set by start(), and mSurfaceAvailable, tracked by the surface
 * callback. startIfReady is tried from start(), from surfaceCreated and from each onLayout, so
 * whichever of these comes last does the start. It then clears the request, so a later layout does
 * not start the source again. stop() only stops the source, while release() also drops it, so
 * start must be given a source again after a release.
 */
package com.ixlelio.gntutils.camera.qrcode.qrcode.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ixlelio.gntutils.Logger;

import java.io.IOException;

/**
 * Shows a camera source's preview on a surface that fills the view. The camera starts once both
 * the source is given and the surface exists.
 */
public class GNTCameraSourcePreview extends ViewGroup {
    private static final String TAG = GNTCameraSourcePreview.class.getName();

    private final SurfaceView mSurfaceView;
    private boolean mStartRequested = false;
    private boolean mSurfaceAvailable = false;
    private GNTCameraSource mCameraSource;

    public GNTCameraSourcePreview(Context context) {
        this(context, null);
    }

    public GNTCameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(mSurfaceView);
    }

    /**
     * A null source stops the current one before the field is cleared, and leaves no start
     * pending. A failure to start right here reaches the caller as IOException; starts put off to
     * the surface callback or layout are only logged.
     */
    public void start(GNTCameraSource cameraSource) throws IOException {
        if (cameraSource == null) {
            stop();
        }
        mCameraSource = cameraSource;
        if (mCameraSource != null) {
            mStartRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    /**
     * mStartRequested is cleared only after start returns, so an IOException leaves the request
     * pending and the next layout or surface creation tries again.
     */
    private void startIfReady() throws IOException {
        if (mStartRequested && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
            mStartRequested = false;
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            mSurfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Logger.e(TAG, "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Does not stop the camera; a later surfaceCreated starts it again only if start() was
            // called in the meantime.
            mSurfaceAvailable = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // Every child, here the one SurfaceView, gets the full width and height, placed at the
        // view's own origin.
        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).layout(0, 0, width, height);
        }
        try {
            startIfReady();
        } catch (IOException e) {
            Logger.e(TAG, "Could not start camera source.", e);
        }
    }
}

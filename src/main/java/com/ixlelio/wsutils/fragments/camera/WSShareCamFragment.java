/*
 * A camera screen that lays a content's image over the preview. onCreateView hands the preview
 * view to the base class, wires the take-picture button and shows the overlay, reading the content
 * by id first when needed. When the base class delivers the picture's bytes to onPictureReady, the
 * overlay ImageView is drawn at its on-screen size into a bitmap. That bitmap is written to a
 * cache file and passed with the bytes to saveToGallery.
 */
package com.ixlelio.wsutils.fragments.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.camera.FileUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.fragments.WSBaseCameraFragment;
import com.ixlelio.wsutils.objects.Content;

import java.io.File;

/**
 * A camera with a content's picture (e.g. a frame) laid over its preview: a picture taken here is
 * saved to the gallery with that overlay drawn on it.
 */
public class WSShareCamFragment extends WSBaseCameraFragment {
    private static final String TAG = WSShareCamFragment.class.getName();

    /**
     * An empty string means no content to read.
     */
    private String mContentId = "";
    private Content mContent;

    private View mView;
    private ImageView mOverlay;

    public static WSShareCamFragment newInstance(String contentId) {
        WSShareCamFragment fragment = new WSShareCamFragment();
        fragment.mContentId = contentId != null ? contentId : "";
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_share_cam, container, false);
        setPreview(mView.findViewById(R.id.camera_preview));
        mOverlay = mView.findViewById(R.id.share_overlay);
        mView.findViewById(R.id.button_take_picture).setOnClickListener(v -> takePicture());
        // The content is read only when none is held and an id exists. With neither, the overlay
        // stays empty and getOverlayFile returns null.
        if (mContent == null && !mContentId.isEmpty()) {
            getContent();
        } else if (mContent != null) {
            showContent();
        }
        return mView;
    }

    private void getContent() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", mContentId);
        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<Content>() {
            @Override
            public void onSuccess(Content content) {
                // A null answer, or one that arrives after detach, is dropped.
                if (content != null && isAdded()) {
                    mContent = content;
                    showContent();
                }
            }

            @Override
            public void onError(Throwable error) {
                // The overlay stays empty, and pictures are taken without it.
                Logger.e(TAG, "Content not read: " + error);
            }
        });
    }

    private void showContent() {
        // The image loads into the ImageView, and getOverlayFile later draws exactly what that
        // view shows.
        com.ixlelio.gntutils.Utils.loadImageWithErrorHandling(mActivity, mOverlay, mContent.getImage(), null);
    }

    @Override
    protected void onPictureReady(byte[] data) {
        saveToGallery(data, getOverlayFile(), true);
    }

    /**
     * The overlay as the preview shows it, as a PNG file of the preview's size; null without one.
     */
    private File getOverlayFile() {
        // There is nothing to draw until the image is set and the view has been laid out. For
        // example, a width of 0 before layout returns null.
        if (mOverlay.getDrawable() == null || mOverlay.getWidth() <= 0 || mOverlay.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps the alpha channel, so transparent parts of the overlay stay transparent
        // in the bitmap.
        Bitmap overlay = Bitmap.createBitmap(mOverlay.getWidth(), mOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the view rather than the raw image keeps the size and scaling seen on screen.
        mOverlay.draw(new Canvas(overlay));
        // The millisecond timestamp gives each picture its own cache file name.
        return FileUtils.getFileFromCache(mActivity, overlay, "share_overlay_" + System.currentTimeMillis());
    }
}

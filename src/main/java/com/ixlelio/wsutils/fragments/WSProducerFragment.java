/*
 * Turns a taken or picked picture into one WSImageProcessingWorker job. newInstance replaces null
 * strings with "" and a null mode with FULL_SCREEN, and sets the base class's mFullScreen from
 * that mode. The overrides onPictureReady and onGalleryPicture both build a CamSettings in
 * getCamSettings from the preview size, the remote settings, the user's screen name and the
 * trimmed text field. They serialise it with Gson into WorkManager Data, enqueue the worker, clear
 * the field and show a toast. Only the taken-picture path can add the text overlay and saves a
 * gallery copy.
 */
package com.ixlelio.wsutils.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.work.Data;

import com.google.gson.Gson;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.camera.FileUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.CamSettings;
import com.ixlelio.wsutils.objects.RemoteSettings;
import com.ixlelio.wsutils.objects.User;
import com.ixlelio.wsutils.tasks.WorkUtils;
import com.ixlelio.wsutils.tasks.worker.WSImageProcessingWorker;

import java.io.File;

/**
 * The producer's camera: a picture taken here, with the text typed over the preview burnt in (in
 * full screen mode), goes to WSImageProcessingWorker, which scales it, puts it in the upload queue
 * and has WSUploadWorker send it to the container of the remote settings. A copy goes to the
 * gallery. A picture can also be picked from the gallery instead.
 */
public class WSProducerFragment extends WSBaseCameraFragment {
    private static final String TAG = WSProducerFragment.class.getName();

    /**
     * Replaced only by a non-null argument, so getCamSettings can read container, size, quality,
     * ratio and auto feature without a null check.
     */
    private RemoteSettings mRemoteSettings = new RemoteSettings();
    private String mDescription = "";
    private WSProducerMultiPageFragment.CAMERA_MODE mMode = WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN;
    private String mColor = "";
    private String mMessageKey = "";
    private String mSupportedObjectType = "";
    private boolean mHasTopMargin = false;

    private View mView;
    private EditText mDescriptionText;

    public static WSProducerFragment newInstance(RemoteSettings remoteSettings, String description, WSProducerMultiPageFragment.CAMERA_MODE mode,
                                                 String color, String messageKey, String supportedObjectType, boolean hasTopMargin) {
        WSProducerFragment fragment = new WSProducerFragment();
        if (remoteSettings != null) {
            fragment.mRemoteSettings = remoteSettings;
        }
        fragment.mDescription = description != null ? description : "";
        fragment.mMode = mode != null ? mode : WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN;
        // mFullScreen belongs to the base class; here it decides whether an overlay is drawn and
        // whether getCamSettings sends mode 0 or 1.
        fragment.mFullScreen = fragment.mMode == WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN;
        fragment.mColor = color != null ? color : "";
        fragment.mMessageKey = messageKey != null ? messageKey : "";
        fragment.mSupportedObjectType = supportedObjectType != null ? supportedObjectType : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_producer, container, false);
        // The base class keeps this view as mPreview, whose measured size getCamSettings reads.
        setPreview(mView.findViewById(R.id.camera_preview));
        mDescriptionText = mView.findViewById(R.id.producer_description);
        // mDescription only prefills the field; later reads always take the field's current text.
        mDescriptionText.setText(mDescription);
        mView.findViewById(R.id.button_take_picture).setOnClickListener(v -> takePicture());
        mView.findViewById(R.id.button_gallery).setOnClickListener(v -> openGallery());
        if (mHasTopMargin) {
            try {
                mView.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    @Override
    protected void onPictureReady(byte[] data) {
        // The text is trimmed, so a field of blanks counts as empty and adds no overlay, even in
        // full screen.
        CamSettings settings = getCamSettings(mDescriptionText.getText().toString().trim());
        if (mFullScreen && !settings.getDescription().isEmpty()) {
            addTextOverlay(settings);
        }
        // The picture bytes are not put into this Data, whose size WorkManager limits; it carries
        // id 0 and the settings JSON.
        Data.Builder builder = new Data.Builder()
                .putInt("id", 0)
                .putString("cam_settings", new Gson().toJson(settings));
        WorkUtils.enqueueWorker(getContext(), builder, false, WSImageProcessingWorker.class);
        // The gallery copy is saved from the same bytes, after the job has been enqueued.
        saveToGallery(data, null, false);
        // Cleared only after the settings captured the text, so the next picture starts with an
        // empty field.
        mDescriptionText.setText("");
        // A detached fragment has no context, and the toast is skipped then.
        if (getContext() != null) {
            ToastUtils.showToast(getContext(), getString(R.string.producer_picture_queued), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onGalleryPicture(File file) {
        // The worker takes the file only when it has no bytes of a taken picture.
        mData = null;
        // The file path goes under "ws_file_path". No overlay is drawn on this path, whatever the
        // mode.
        Data.Builder builder = new Data.Builder()
                .putInt("id", 0)
                .putString("ws_file_path", file.getAbsolutePath())
                .putString("cam_settings", new Gson().toJson(getCamSettings(mDescriptionText.getText().toString().trim())));
        WorkUtils.enqueueWorker(getContext(), builder, false, WSImageProcessingWorker.class);
        mDescriptionText.setText("");
        if (getContext() != null) {
            ToastUtils.showToast(getContext(), getString(R.string.producer_picture_queued), Toast.LENGTH_SHORT);
        }
    }

    private CamSettings getCamSettings(String description) {
        // Index 0 is read as the width and index 1 as the height of the camera's picture.
        int[] pictureSize = getPictureSize();
        CamSettings settings = new CamSettings();
        settings.setCamera_id(mCameraId);
        settings.setDisplay_orientation(mDisplayOrientation);
        settings.setDescription(description);
        // Without a context or a stored user the screen name is empty.
        User user = getContext() != null ? User.getUser(getContext()) : null;
        settings.setScreen_name(user != null ? user.getScreenname() : "");
        settings.setContainer(mRemoteSettings.getContainer());
        settings.setOrigin_width(pictureSize[0]);
        settings.setOrigin_height(pictureSize[1]);
        // The preview's laid-out size is used; before layout it is 0, and the base class's mWidth
        // and mHeight are used instead. Example: a preview measured at 1080 by 1920 gives target
        // 1080 by 1920.
        settings.setTarget_width(mPreview.getWidth() > 0 ? mPreview.getWidth() : mWidth);
        settings.setTarget_height(mPreview.getHeight() > 0 ? mPreview.getHeight() : mHeight);
        settings.setTarget_size(mRemoteSettings.getTarget_size());
        settings.setQuality(mRemoteSettings.getQuality());
        settings.setRatio(mRemoteSettings.getRatio());
        settings.setAuto_feature(mRemoteSettings.getAuto_feature());
        settings.setMessage_key(mMessageKey);
        settings.setObject_type(mSupportedObjectType);
        settings.setColor(mColor);
        // Mode 0 is full screen and mode 1 is the square mode.
        settings.setMode(mFullScreen ? 0 : 1);
        return settings;
    }

    /**
     * The text field as the preview shows it, drawn into a picture file that the worker lays over
     * the picture at the field's place.
     */
    private void addTextOverlay(CamSettings settings) {
        try {
            // Bitmap.createBitmap throws for a zero width or height, which a field not yet laid
            // out has, so no overlay is made then.
            if (mDescriptionText.getWidth() <= 0 || mDescriptionText.getHeight() <= 0) {
                return;
            }
            Bitmap overlay = Bitmap.createBitmap(mDescriptionText.getWidth(), mDescriptionText.getHeight(), Bitmap.Config.ARGB_8888);
            // Renders the field as it looks on screen, its background and text included, into the
            // bitmap.
            mDescriptionText.draw(new Canvas(overlay));
            // PNG, so that the field's transparent parts stay transparent.
            File overlayFile = FileUtils.getFileFromCache(mActivity, overlay, "overlay_" + System.currentTimeMillis());
            if (overlayFile != null) {
                // Translating by the field's left and top places the overlay where the field sits
                // in its parent. Example: a field at left 0 and top 1500 puts the overlay's top
                // edge 1500 px down.
                Matrix matrix = new Matrix();
                matrix.setTranslate(mDescriptionText.getLeft(), mDescriptionText.getTop());
                settings.setOverlay_file(overlayFile);
                settings.setMatrix(matrix);
            }
        } catch (Exception e) {
            // Any failure only leaves the settings without an overlay; the picture is still queued
            // without the text.
            Logger.e(TAG, "No text overlay", e);
        }
    }
}

/*
 * Turns a captured picture, or a picked gallery file, into an image file and hands it to the
 * upload pipeline. doWork first parses the camera settings from the cam_settings JSON into fields.
 * It then takes the picture bytes from the static WSBaseCameraFragment.mData, and the id and
 * gallery path from the input data. saveReScaledImage rotates, overlays, crops and scales the
 * bytes by mode into a temporary file, or applies the overlay to the gallery file. It then either
 * enqueues WSUploadWorker directly for an id already in UploadQueue, or inserts a new queue entry
 * and enqueues with the id it returns. mFailed carries a processing failure back into doWork's
 * result.
 */
package com.ixlelio.wsutils.tasks.worker;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;

import com.google.gson.Gson;
import com.ixlelio.gntutils.camera.a.BitmapUtils;
import com.ixlelio.gntutils.camera.BitmapOverlay;
import com.ixlelio.gntutils.camera.FileUtils;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.fragments.WSBaseCameraFragment;
import com.ixlelio.wsutils.objects.CamSettings;
import com.ixlelio.wsutils.tasks.WorkUtils;

import java.io.File;

public class WSImageProcessingWorker extends Worker {
    private static final String TAG = WSImageProcessingWorker.class.getCanonicalName();
    private CamSettings mCamSettings;
    private String mContainer = "";
    /**
     * Only mAutoFeature gets an initial value here; mMessageKey, mSupportedType and mColor stay
     * null until setCamSettings assigns them.
     */
    private String mMessageKey, mSupportedType, mColor, mAutoFeature = "0";
    private int mMode;
    private float mRatio = 1.f;
    private int mTargetSize = 400;
    private int mTargetWidth = 0;
    private int mTargetHeight = 0;
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;
    private String mGalleryFilePath = "";
    /**
     * Set only when the camera-bytes pipeline throws, and turns the work result into failure.
     */
    private boolean mFailed = false;

    public WSImageProcessingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        setCamSettings();
        // The picture bytes come from a static field of the camera fragment rather than from the
        // input data, so that field must be filled before this work runs.
        byte[] pictureData      = WSBaseCameraFragment.mData;

        int cameraId            = mCamSettings.getCamera_id();
        int displayOrientation  = mCamSettings.getDisplay_orientation();
        String description      = mCamSettings.getDescription();
        String screenname       = mCamSettings.getScreen_name();
        String tag              = mCamSettings.getTag();
        Matrix matrix           = mCamSettings.getMatrix();
        File overlayFile        = mCamSettings.getOverlay_file();

        int id          = getInputData().getInt("id", 0);
        // A missing ws_file_path becomes an empty string, which saveReScaledImage treats as no
        // gallery file.
        mGalleryFilePath  = getInputData().getString("ws_file_path") != null ? getInputData().getString("ws_file_path"):"";

        saveReScaledImage(id,
                description,
                screenname,
                tag,
                pictureData,
                cameraId,
                displayOrientation,
                overlayFile,
                matrix);

        // Failure when the picture could not be processed; success otherwise, also when there was
        // no picture to process.
        return mFailed ? ListenableWorker.Result.failure() : ListenableWorker.Result.success();
    }

    /**
     * Without cam_settings a default CamSettings is used, so every later getter returns its
     * default values.
     */
    private void setCamSettings(){
        // Get CamSettings object out of input data
        mCamSettings = (getInputData().getString("cam_settings") == null)
                ? new CamSettings()
                : new Gson().fromJson(
                getInputData().getString("cam_settings"),
                CamSettings.class);

        // If a getter throws, that field and all fields after it keep their initial values, and
        // processing continues.
        try {
            mContainer          = mCamSettings.getContainer();
            mPictureWidth       = mCamSettings.getOrigin_width();
            mPictureHeight      = mCamSettings.getOrigin_height();
            mTargetWidth        = mCamSettings.getTarget_width();
            mTargetHeight       = mCamSettings.getTarget_height();
            mTargetSize         = mCamSettings.getTarget_size();
            mMessageKey         = mCamSettings.getMessage_key();
            mSupportedType      = mCamSettings.getObject_type();
            mMode               = mCamSettings.getMode(); // Square, full screen
            mAutoFeature        = mCamSettings.getAuto_feature();
            mRatio              = mCamSettings.getRatio();
            mColor              = mCamSettings.getColor();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveReScaledImage(int id,
            String description,
            String screenname,
            String tag,
            byte[] pictureData,
            int cameraId,
            int displayOrientation,
            File overlayFile,
            Matrix matrix){
        Bitmap bitmap;
        String filePath = "";

        // Camera bytes take priority, and the gallery path is used only when there are none. With
        // neither, filePath stays empty and nothing is queued.
        if (pictureData != null){
            try {
                int quality = mCamSettings.getQuality();
                // Get BitmapFactory object out of raw data
                bitmap = BitmapUtils.getBitmapFromByteStream(pictureData);

                // Only modes 0 and 1 are handled; any other value writes the decoded bitmap
                // unchanged.
                switch (mMode){
                    case 0:
                        // Get picture orientation from cam settings and / or rotate the picture
                        bitmap = BitmapUtils.getCorrectedPictureOrientation(getApplicationContext(), bitmap, cameraId);
                        if (overlayFile != null && matrix != null && overlayFile.exists()){
                            // Get the overlay bitmap
                            Bitmap overlayBitmap = BitmapUtils.getBitmapFromFile(overlayFile.getAbsolutePath());
                            // The photo is scaled to the target width and height before the
                            // overlay is drawn, so the matrix applies at that scaled size. The
                            // overlay file is deleted only if the overlay call returns without
                            // throwing.
                            bitmap = BitmapOverlay.overlay(
                                    BitmapUtils.scaleBitmap(bitmap, mTargetWidth, mTargetHeight),
                                    BitmapUtils.getBitmapWithAlpha(overlayBitmap, getApplicationContext().getResources().getInteger(R.integer.pix_alpha)),
                                    matrix,
                                    1.f);
                            // Delete overlay file
                            FileUtils.deleteFile(overlayFile);
                        }
                        // Adapt image dimensions to picture parameters
                        bitmap = BitmapUtils.adaptPictureToPreview(bitmap, mTargetWidth, mTargetHeight, mPictureWidth, mPictureHeight);
                        // Rotate (if landscape mode)
                        bitmap = BitmapUtils.adaptToDisplayOrientation(bitmap, displayOrientation);
                        // Resize bitmap to fit ws target size and ratio
                        if (bitmap != null){
                            bitmap = BitmapUtils.scaleBitmapToTargetSize(bitmap, mTargetSize, displayOrientation, mRatio);
                        }
                        break;
                    // Square mode has no overlay step. The picture is fitted to the view using the
                    // toolbar height as offset, rotated for the display, then scaled to
                    // mTargetSize on both sides, for example 400 by 400 with the field default.
                    case 1:
                        // Adapt properties to device orientation
                        bitmap = BitmapUtils.getCorrectedPictureOrientation(getApplicationContext(), bitmap, cameraId);
                        // Adapt the picture to the preview
                        bitmap = BitmapUtils.adaptPictureToPreview(bitmap, mTargetWidth, mTargetHeight, mPictureWidth, mPictureHeight);
                        // Adapt the resized picture to square view finder
                        bitmap = BitmapUtils.adaptImageToView(bitmap, 0, com.ixlelio.gntutils.Utils.getToolbarBarHeight(getApplicationContext()), mTargetWidth, mTargetHeight);
                        bitmap = BitmapUtils.adaptToDisplayOrientation(bitmap, displayOrientation);
                        // Resize bitmap to fit ws target size
                        bitmap = BitmapUtils.scaleBitmap(bitmap, mTargetSize, mTargetSize);
                        break;
                }

                // The quality comes from the settings, and filePath is set only when the temporary
                // file was actually written.
                File fullFile = FileUtils.getTmpFile(getApplicationContext(), bitmap, quality, "tmp_");
                if (fullFile != null && fullFile.exists()){
                    filePath = fullFile.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while decoding or transforming makes the work fail and leaves
                // filePath empty, so nothing is queued.
                mFailed = true;
            }
        }else if (!mGalleryFilePath.isEmpty()){
            // The overlay is applied only when both the overlay file and the matrix are given;
            // otherwise the gallery file is uploaded as it is.
            if (overlayFile != null && matrix != null){
                mGalleryFilePath = addOverlay(mGalleryFilePath, overlayFile, matrix);
            }
            filePath = mGalleryFilePath;
        }

        if (!filePath.isEmpty()){
            // An id already in the upload queue is reused, so the existing entry is uploaded.
            // Otherwise a new entry is created and its insert id is used.
            if (com.ixlelio.wsutils.h.UploadQueue.getInstance((Application) getApplicationContext()).exists(id)){
                setupUploadWorker(id, description, screenname, tag, filePath);
            }else{
                addToQueue(description, screenname, tag, filePath);
            }
        }
    }

    /**
     * Returns the path of a temporary copy re-encoded at quality 100, and deletes the file at
     * filePath once that copy exists. If the overlay file is missing, the image is still copied
     * and the source deleted. On any exception the original path comes back unchanged.
     */
    private String addOverlay(String filePath, File overlayFile, Matrix matrix) {
        try {
            Bitmap bitmap = BitmapUtils.getBitmapFromFile(filePath);
            if (overlayFile != null && matrix != null){
                if (overlayFile.exists()){
                    // Get the overlay bitmap
                    Bitmap overlayBitmap = BitmapUtils.getBitmapFromFile(overlayFile.getAbsolutePath());
                    bitmap = BitmapOverlay.overlay(
                            BitmapUtils.scaleBitmap(bitmap, mTargetWidth, mTargetHeight),
                            BitmapUtils.getBitmapWithAlpha(overlayBitmap, getApplicationContext().getResources().getInteger(R.integer.pix_alpha)),
                            matrix,
                            1.f);
                    // Delete overlay file
                    FileUtils.deleteFile(overlayFile);
                }
                File fullFile = FileUtils.getTmpFile(getApplicationContext(), bitmap, 100, "tmp_");
                if (fullFile != null && fullFile.exists()){
                    FileUtils.deleteFile(filePath);
                    filePath = fullFile.getAbsolutePath();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Stores the file, auto-feature flag and description on a new entry. The upload starts only
     * from the insert callback, so the upload worker receives the database id.
     */
    private void addToQueue(final String description, final String screenname, final String tag, final String filePath) {
        com.ixlelio.wsutils.database.b.UploadEntry entry = new com.ixlelio.wsutils.database.b.UploadEntry(
                mContainer,
                com.ixlelio.wsutils.database.b.UploadEntry.TYPE_PICTURE);
        // New records start queued, with media type "PIC", for this container.
        entry.setState(com.ixlelio.wsutils.database.b.UploadEntry.STATE_QUEUED);
        entry.setMedia(new File(filePath));
        entry.setAutofeature(mAutoFeature);
        entry.setDescription(description);
        com.ixlelio.wsutils.h.UploadQueue.getInstance((Application) getApplicationContext())
                .insert(entry, new com.ixlelio.wsutils.h.UploadQueue.InsertCallback() {
                    @Override
                    public void onError() {
                        Logger.e(TAG, "Database insertion error");
                        // Upload anyway with an id of 0
                        setupUploadWorker(0, description, screenname, tag, filePath);
                    }

                    @Override
                    public void onSuccess(long insertId) {
                        // The long insert id is narrowed to int for the id input key.
                        setupUploadWorker(
                                (int)insertId,
                                description,
                                screenname,
                                tag,
                                filePath
                        );
                    }
                });
    }

    /**
     * Packs the upload parameters into input data and enqueues WSUploadWorker without a network
     * constraint. Any exception while building or enqueueing is only printed, and no retry
     * follows.
     */
    private void setupUploadWorker(int id, String description, String screenname, String tag, String filePath){
        try {
            Data.Builder builder = new Data.Builder()
                    .putInt("id", id)
                    .putString("container_id", mContainer)
                    .putString("description", description)
                    .putString("screenname", screenname)
                    .putString("tag", tag)
                    .putString("autofeature", mAutoFeature)
                    .putString("ws_file_path", filePath)
                    .putString("ws_supported_object_type", mSupportedType)
                    .putString("messagekey", mMessageKey)
                    .putString("color", mColor);

            WorkUtils.enqueueWorker(getApplicationContext(), builder, false, WSUploadWorker.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

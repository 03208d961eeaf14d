/*
 * Processes a captured picture file into a saved image, then removes the source. doWork reads the
 * file path, camera id, display orientation, target and picture sizes, a mode flag, an optional
 * overlay file and a Gson-serialised Matrix from the input data. It stores the sizes and mode in
 * fields and calls saveOriginalImage. That method decodes the file, corrects orientation, applies
 * the overlay in full-screen mode, adapts the picture to the preview and saves it through
 * FileUtils. A saved file leads to deleting the source and success; otherwise the work is retried.
 */
package com.ixlelio.wsutils.tasks.worker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.ixlelio.gntutils.camera.a.BitmapUtils;
import com.ixlelio.gntutils.camera.BitmapOverlay;
import com.ixlelio.gntutils.camera.FileUtils;
import com.ixlelio.gntutils.Constants;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.fragments.WSProducerMultiPageFragment;

import java.io.File;

public class WSSavingWorker extends Worker {
    private static final String TAG = WSSavingWorker.class.getSimpleName();
    /**
     * doWork overwrites this before saveOriginalImage runs, because that method switches on it.
     */
    private WSProducerMultiPageFragment.CAMERA_MODE mMode = WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN;
    private int mWidth = 0;
    private int mHeight = 0;
    private int mPictureWidth = 0;
    private int mPictureHeight = 0;

    public WSSavingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        /*
         * Get Picture parameters
         */
        File pictureFile        = new File(getInputData().getString("picture_file") != null
                        ? getInputData().getString("picture_file")
                        : "");

        int cameraId            = getInputData().getInt("camera_id", 0);
        int displayOrientation  = getInputData().getInt("display_orientation", 0);
        // The target sizes default to 400 when their keys are absent; the picture sizes default to
        // 0.
        mWidth           = getInputData().getInt(Constants.KEY_WIDTH, 400);
        mHeight          = getInputData().getInt(Constants.KEY_HEIGHT, 400);
        mPictureWidth    = getInputData().getInt("ws_picture_width", 0);
        mPictureHeight   = getInputData().getInt("ws_picture_height", 0);
        // Read from the raw map rather than with getBoolean, so that an absent or non-Boolean
        // value falls back to full screen.
        Object objectMode       = getInputData().getKeyValueMap().get("full_size_mode");
        boolean fullScreen      = (objectMode instanceof Boolean)?(Boolean) objectMode:true;
        File overlayFile        = null;
        Matrix matrix           = null;

        // A missing overlay path gives File(""), which does not exist, so the overlay step is
        // skipped. If parsing throws, whichever of overlayFile and matrix was not yet assigned
        // stays null.
        try {
            // Create File object
            overlayFile = new File(getInputData().getString("text_overlay_file") != null
                    ? getInputData().getString("text_overlay_file")
                    : "");
            // Get matrix from string representation
            matrix = new Gson().fromJson(getInputData().getString("matrix") != null
                            ? getInputData().getString("matrix")
                            : ""
                    , Matrix.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Must run before saveOriginalImage, which reads mMode instead of taking it as a
        // parameter.
        mMode = fullScreen?WSProducerMultiPageFragment.CAMERA_MODE.FULL_SCREEN:WSProducerMultiPageFragment.CAMERA_MODE.SQUARE;

        // Save file to gallery
        File file = saveOriginalImage(pictureFile, cameraId, displayOrientation, overlayFile, matrix);

        // The source picture is removed only after the saved file exists. It is taken out of the
        // gallery before the file itself is deleted. If saving fails, the source is kept and a
        // retry result is returned.
        if (file != null && file.exists()){
            Logger.i(TAG, file.toString());

            // Delete the source picture (full picture)
            FileUtils.removeImageFromGallery(pictureFile.getAbsolutePath(), context);
            FileUtils.deleteFile(pictureFile);

            return ListenableWorker.Result.success();
        }

        return ListenableWorker.Result.retry();
    }

    private File saveOriginalImage(File pictureFile, int cameraId, int displayOrientation, File overlayFile, Matrix matrix){
        Context context = getApplicationContext();
        if (pictureFile != null && pictureFile.exists()){
            try {
                Bitmap bitmap = BitmapUtils.getBitmapFromFile(pictureFile.getAbsolutePath());

                // Full-screen mode hands the display orientation to the save call. Square mode
                // rotates the bitmap itself and saves at quality 100.
                switch (mMode){
                    case FULL_SCREEN:
                        // Adapt image orientation to device
                        bitmap = BitmapUtils.getCorrectedPictureOrientation(context, bitmap, cameraId);
                        // The picture is scaled to the target size before the overlay is drawn.
                        // The overlay file is deleted after use, so a retried run saves without
                        // it.
                        if (overlayFile != null && matrix != null && overlayFile.exists()){
                            Bitmap overlayBitmap = BitmapUtils.getBitmapFromFile(overlayFile.getAbsolutePath());
                            bitmap = BitmapOverlay.overlay(
                                    BitmapUtils.scaleBitmap(bitmap, mWidth, mHeight),
                                    BitmapUtils.getBitmapWithAlpha(overlayBitmap, context.getResources().getInteger(R.integer.pix_alpha)),
                                    matrix,
                                    1.f);
                            FileUtils.deleteFile(overlayFile);
                        }
                        // Adapt the picture to the preview
                        bitmap = BitmapUtils.adaptPictureToPreview(bitmap, mWidth, mHeight, mPictureWidth, mPictureHeight);

                        // Rotate (if landscape mode) and save the captured image
                        return FileUtils.saveImageAndGetFile(
                                context,
                                displayOrientation,
                                bitmap
                        );
                    // Square mode applies no overlay; instead it fits the picture to the view
                    // using the toolbar height as offset.
                    case SQUARE:
                        // Adapt image orientation to device
                        bitmap = BitmapUtils.getCorrectedPictureOrientation(context, bitmap, cameraId);
                        // Adapt the picture to the preview
                        bitmap = BitmapUtils.adaptPictureToPreview(bitmap, mWidth, mHeight, mPictureWidth, mPictureHeight);
                        // Adapt the resized picture to square view finder
                        bitmap = BitmapUtils.adaptImageToView(bitmap, 0, com.ixlelio.gntutils.Utils.getToolbarBarHeight(context), mWidth, mHeight);

                        // Rotate (if landscape mode) and save the captured image
                        bitmap = BitmapUtils.adaptToDisplayOrientation(bitmap, displayOrientation);
                        return FileUtils.saveImageAndGetFile(
                                context,
                                bitmap,
                                100
                        );
                }
            }catch (Exception e){
                // Exceptions are swallowed and fall through to return null, which doWork reports
                // as a retry.
                e.printStackTrace();
            }
        }else{
            // A missing source file returns null here, which doWork turns into a retry.
            Logger.e(TAG, "File object does not exist");
        }
        return null;
    }
}

/*
 * Picks one image through the system picker and, with no crop screen, cuts the largest centred
 * region of the requested ratio to a cache JPEG; the library's activity lets the user move and
 * resize the crop window first.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo:android-image-cropper),
 * which no registry here serves. It lets the user pick a picture, cuts the largest centred part of
 * the requested side ratio out of it, writes that to the cache and returns its uri in a
 * CropImage.ActivityResult. Cancelling the pick returns RESULT_CANCELED; a picture that cannot be
 * read returns CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri source = data.getData();
        Intent result = new Intent();
        try {
            Uri cropped = crop(source);
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(cropped, null));
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private Uri crop(Uri source) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not a picture: " + source);
        }
        int aspectX = getIntent().getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_Y, 0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Without a ratio the whole picture is kept, where the library offers a freely sized
        // window.
        if (aspectX > 0 && aspectY > 0) {
            int cropWidth = width;
            int cropHeight = width * aspectY / aspectX;
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = height * aspectX / aspectY;
            }
            bitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    Math.max(1, cropWidth), Math.max(1, cropHeight));
        }
        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}

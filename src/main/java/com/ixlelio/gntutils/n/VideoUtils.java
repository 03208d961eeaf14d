/*
 * Reads facts of a video file through MediaMetadataRetriever: width, height and duration share
 * readInt, and getThumbnail takes a frame at the start. Each call opens its own retriever on the
 * path and releases it in a finally block, so no retriever outlives a call and calls need no
 * order. Failures are logged and turned into 0 or null rather than thrown, so a caller cannot tell
 * an unreadable file from a value of zero.
 */
package com.ixlelio.gntutils.n;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.camera.FileUtils;

import java.io.File;

/**
 * Facts of a video file: its size, its length and a picture of it.
 */
public final class VideoUtils {
    private static final String TAG = "com.ixlelio.gntutils.n.VideoUtils";

    private VideoUtils() {
    }

    public static int getVideoWidth(String path) {
        return readInt(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static int getVideoHeight(String path) {
        return readInt(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    /**
     * The length in milliseconds.
     */
    public static int getDuration(String path) {
        return readInt(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    /**
     * The video's first frame as a JPEG in the cache (the caller deletes it), or null when the
     * video gives no frame.
     */
    public static File getThumbnail(Context context, String path) {
        // A null or empty path returns null before any retriever is made.
        if (path == null || path.isEmpty()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A null frame yields null rather than a file.
            Bitmap frame = retriever.getFrameAtTime(0);
            return frame == null ? null : FileUtils.getTmpFile(context, frame, 90, "thumb_");
        } catch (Exception e) {
            Logger.e(TAG, "No thumbnail of " + path, e);
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * Shared by the three public getters. A missing key gives 0, and a value that is not an int
     * makes parseInt throw NumberFormatException, which the catch below also turns into 0.
     */
    private static int readInt(String path, int key) {
        if (path == null || path.isEmpty()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(key);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            Logger.e(TAG, "No metadata of " + path, e);
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * Release is wrapped so that an exception from it, raised inside a finally block, cannot
     * replace the value the caller is returning.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Logger.e(TAG, "Retriever not released", e);
        }
    }
}

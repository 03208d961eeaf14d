/*
 * Reads an upload's paths and text from the work's input data, marks its queue entry as uploading,
 * starts an asynchronous API call and blocks this worker thread on a latch until a callback
 * answers or the timeout passes. The object type chooses the call: "message" uses
 * WSApi.postImageMessage, and anything else uses WsApi.uploadVideo when a video path is set or
 * WsApi.uploadImage otherwise. The first callback sets a shared flag and releases the latch; that
 * flag alone decides the cleanup, the closing broadcast and the work's result.
 */
package com.ixlelio.wsutils.tasks.worker;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.camera.FileUtils;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WsApi;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends one queued picture or video to the server: to a channel as a message (object type
 * "message", the messagekey being the message it answers), else as a post of its container. The
 * entry leaves the upload queue when the server has it, and is marked failed otherwise. Start and
 * end are told on the local broadcast "ws_upload_observer".
 */
public class WSUploadWorker extends Worker {
    private static final String TAG = WSUploadWorker.class.getCanonicalName();

    public static final String UPLOAD_OBSERVER = "ws_upload_observer";
    public static final String OBJECT_TYPE_MESSAGE = "message";
    /**
     * Once this wait has passed, the worker goes on as if the call had failed.
     */
    private static final long TIMEOUT_SECONDS = 120;

    public WSUploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();
        com.ixlelio.wsutils.h.UploadQueue queue = com.ixlelio.wsutils.h.UploadQueue.getInstance((Application) context);

        // An absent id reads as 0; the state updates below first check that the entry exists.
        int id = getInputData().getInt("id", 0);
        // input() turns each absent key into "", so the isEmpty checks further down never meet
        // null.
        String filePath = input("ws_file_path");
        String videoPath = input("video_path");
        String container = input("container_id");
        String objectType = input("ws_supported_object_type");
        String messageKey = input("messagekey");
        // Stays the same when the work is run again, so the server can tell a repeated upload.
        String uploadKey = getId().toString();

        if (queue.exists(id)) {
            queue.updateState(id, com.ixlelio.wsutils.database.b.UploadEntry.STATE_UPLOADING);
        }
        broadcast(context, true, false);

        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("container_id", container);
        options.put("description", input("description"));
        options.put("screenname", input("screenname"));
        options.put("tag", input("tag"));
        // getString is checked directly, because input() would turn an absent value into ""
        // instead of the default "0".
        options.put("autofeature", getInputData().getString("autofeature") != null ? input("autofeature") : "0");
        options.put("ws_file_path", filePath);

        // A one-element array lets the anonymous callbacks set the flag that is read after the
        // wait; it stays false on error and on timeout.
        final boolean[] uploaded = {false};
        final CountDownLatch done = new CountDownLatch(1);

        if (OBJECT_TYPE_MESSAGE.equals(objectType)) {
            // Only a non-empty key is sent as parentid.
            if (!messageKey.isEmpty()) {
                options.put("parentid", messageKey);
            }
            WSApi.postImageMessage(context, filePath, container, input("description"), uploadKey, input("color"), options,
                    new com.ixlelio.gntutils.h.ApiCallbacks.Callback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            uploaded[0] = true;
                            done.countDown();
                        }

                        @Override
                        public void onError(Throwable error) {
                            Logger.e(TAG, "Message upload failed: " + error.getMessage());
                            done.countDown();
                        }
                    }, null);
        } else {
            // Here the option messagekey carries the upload key from getId(), not the messagekey
            // input, which only the message branch uses.
            options.put("messagekey", uploadKey);
            com.ixlelio.gntutils.h.ApiCallbacks.OptionsCallback<String> callback = new com.ixlelio.gntutils.h.ApiCallbacks.OptionsCallback<String>() {
                @Override
                public void onSuccess(String response, ArrayMap<String, String> sent) {
                    uploaded[0] = true;
                    done.countDown();
                }

                @Override
                public void onError(VolleyError error, ArrayMap<String, String> sent) {
                    Logger.e(TAG, "Upload failed: " + error.getMessage());
                    done.countDown();
                }
            };
            if (!videoPath.isEmpty()) {
                options.put("video_path", videoPath);
                options.put("compressed_video_path", input("compressed_video_path"));
                // Without a thumbnail_path input, the video itself is named as the thumbnail:
                // video_path "/cache/v.mp4" gives thumbnail_path "/cache/v.mp4".
                options.put("thumbnail_path", getInputData().getString("thumbnail_path") != null ? input("thumbnail_path") : videoPath);
                WsApi.uploadVideo(context, options, callback, null);
            } else {
                WsApi.uploadImage(context, options, callback, null);
            }
        }

        try {
            // A false result means 120 s passed with no callback; the flag is then still false, so
            // the entry is marked failed below.
            if (!done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Logger.e(TAG, "Upload timed out");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt status that the catch cleared; the code below then acts on
            // the flag as it stands.
            Thread.currentThread().interrupt();
        }

        // The queue entry is removed first, then whichever of the two files lie in the app cache;
        // an empty videoPath is skipped.
        if (uploaded[0]) {
            queue.delete(id);
            deleteCachedFile(context, filePath);
            deleteCachedFile(context, videoPath);
        } else if (queue.exists(id)) {
            queue.updateState(id, com.ixlelio.wsutils.database.b.UploadEntry.STATE_FAILED);
        }
        broadcast(context, false, uploaded[0]);

        // Result.failure() ends the work without a retry by WorkManager.
        return uploaded[0] ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
    }

    private String input(String key) {
        String value = getInputData().getString(key);
        return value == null ? "" : value;
    }

    /**
     * Only files this app made in its cache go; a picture the user picked stays where it is.
     */
    private static void deleteCachedFile(Context context, String path) {
        // Compares absolute paths with the cache directory's; an empty path, as for an upload
        // without video, is skipped before any File is made.
        if (!path.isEmpty() && new File(path).getAbsolutePath().startsWith(context.getCacheDir().getAbsolutePath())) {
            FileUtils.deleteFile(path);
        }
    }

    private static void broadcast(Context context, boolean started, boolean uploaded) {
        Intent intent = new Intent(UPLOAD_OBSERVER);
        intent.putExtra("upload_actions", started);
        intent.putExtra("upload_text", false);
        // Only the closing broadcast carries result_upload; upload_actions is true at the start
        // and false at the end.
        if (!started) {
            intent.putExtra("result_upload", uploaded);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

/*
 * Sends pictures, videos and texts to one target, a container id or a channel. Three newInstance
 * overloads set mContainerId, and the fourth sets mChannel with an optional message key; a
 * non-null mChannel makes the camera and text paths use the channel. onCreateView gives a
 * FragmentPagerAdapter on the child fragment manager two pages: a square-mode WSProducerFragment
 * set up by createCamera, and the upload queue. onActivityResult and onRequestPermissionsResult
 * pass results on to that camera child, except the video result. For that result the video is
 * copied to the cache, stored in UploadQueue, and a WSUploadWorker job is enqueued with the new
 * row id. sendText posts to the channel through WSApi.postMessage, or to the container through
 * WsApi.postText.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Board;
import com.ixlelio.wsutils.objects.Channel;
import com.ixlelio.wsutils.objects.RemoteSettings;
import com.ixlelio.wsutils.tasks.WorkUtils;
import com.ixlelio.wsutils.tasks.worker.WSUploadWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The producer: its pages are the camera (WSProducerFragment) and the upload queue
 * (WSUploadQueueFragment); below them a text can be posted and, for a board or container, a video
 * picked (request code 2) and queued for upload. Everything goes to one target: a board or
 * container (as posts), or a channel (as messages, answering messageKey when given).
 */
public class WSProducerMultiPageFragment extends WSBaseFragment {
    private static final String TAG = WSProducerMultiPageFragment.class.getName();

    /**
     * FULL_SCREEN: the picture as the whole preview shows it; SQUARE: the square below the app bar.
     */
    public enum CAMERA_MODE {
        FULL_SCREEN,
        SQUARE
    }

    /**
     * Results with any other request code are passed to the camera page.
     */
    private static final int REQUEST_VIDEO = 2;

    /**
     * Stays empty for a channel producer; a null board or id also leaves it empty.
     */
    private String mContainerId = "";
    private Channel mChannel;
    private String mMessageKey = "";
    private boolean mHasTopMargin = false;

    private View mView;
    private ViewPager mPager;
    private EditText mText;

    public static WSProducerMultiPageFragment newInstance(Board board, boolean hasTopMargin) {
        WSProducerMultiPageFragment fragment = new WSProducerMultiPageFragment();
        fragment.mContainerId = board != null ? board.getId() : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    public static WSProducerMultiPageFragment newInstance(Channel channel, String messageKey, boolean hasTopMargin) {
        WSProducerMultiPageFragment fragment = new WSProducerMultiPageFragment();
        // A null channel gives a producer of the empty container id, since every branch tests
        // mChannel for null.
        fragment.mChannel = channel;
        fragment.mMessageKey = messageKey != null ? messageKey : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    /**
     * The producer of a board, named by its id.
     */
    public static WSProducerMultiPageFragment newInstance(String boardId, boolean hasTopMargin) {
        WSProducerMultiPageFragment fragment = new WSProducerMultiPageFragment();
        fragment.mContainerId = boardId != null ? boardId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    /**
     * The producer of a container; featured is the menu entry's flag, which the producer does not
     * use.
     */
    public static WSProducerMultiPageFragment newInstance(String containerId, int featured, boolean hasTopMargin) {
        WSProducerMultiPageFragment fragment = new WSProducerMultiPageFragment();
        fragment.mContainerId = containerId != null ? containerId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_producer_multi_page, container, false);
        mPager = mView.findViewById(R.id.producer_pager);
        mText = mView.findViewById(R.id.producer_text);
        mView.findViewById(R.id.button_send_text).setOnClickListener(v -> sendText());
        View videoButton = mView.findViewById(R.id.button_video);
        // Channels take pictures and texts only.
        videoButton.setVisibility(mChannel == null ? View.VISIBLE : View.GONE);
        videoButton.setOnClickListener(v -> pickVideo());
        // FragmentPagerAdapter keeps its pages in the child fragment manager and calls getItem
        // only when a page is not there yet, so createCamera runs only when the camera page must
        // be made.
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the camera; position 1, the only other one, is the queue.
                return position == 0 ? createCamera() : WSUploadQueueFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.producer_page_camera : R.string.producer_page_queue);
            }
        });
        if (mHasTopMargin) {
            try {
                mView.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mView;
    }

    private WSProducerFragment createCamera() {
        RemoteSettings settings = new RemoteSettings();
        if (mChannel != null) {
            // The channel name goes in as the container, and uploads are typed as messages
            // answering mMessageKey. The top margin is false because this fragment already carries
            // the padding.
            settings.setContainer(mChannel.getChannel());
            return WSProducerFragment.newInstance(settings, "", CAMERA_MODE.SQUARE, "", mMessageKey,
                    WSUploadWorker.OBJECT_TYPE_MESSAGE, false);
        }
        settings.setContainer(mContainerId);
        // A container upload carries no message key and an empty object type.
        return WSProducerFragment.newInstance(settings, "", CAMERA_MODE.SQUARE, "", "", "", false);
    }

    /**
     * The camera page, once the pager made it.
     */
    private WSProducerFragment getCamera() {
        // Null until the pager has made the camera page, so the forwarding methods check for it.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof WSProducerFragment) {
                return (WSProducerFragment) fragment;
            }
        }
        return null;
    }

    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any video MIME type may be picked.
        intent.setType("video/*");
        // Through the activity, which hands the result to the fragment in its frame.
        mActivity.startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO) {
            // A cancelled pick or one without a URI does nothing. The return keeps REQUEST_VIDEO
            // from reaching the camera page.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                queueVideo(data.getData());
            }
            return;
        }
        // Without a camera page the result is dropped.
        WSProducerFragment camera = getCamera();
        if (camera != null) {
            camera.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded without any request code filter.
        WSProducerFragment camera = getCamera();
        if (camera != null) {
            camera.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Copies the picked video into the cache, puts it in the upload queue and has WSUploadWorker
     * send it.
     */
    private void queueVideo(Uri uri) {
        if (getContext() == null) {
            return;
        }
        File video;
        // A null stream is turned into an IOException, so it takes the same path as a failed copy:
        // logged, and an error toast.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("No stream for " + uri);
            }
            // The cache file is named .mp4 whatever the picked type is.
            video = File.createTempFile("video_", ".mp4", getContext().getCacheDir());
            try (OutputStream out = new FileOutputStream(video)) {
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            onTextError(e);
            return;
        }
        final String videoPath = video.getAbsolutePath();
        com.ixlelio.wsutils.database.b.UploadEntry entry = new com.ixlelio.wsutils.database.b.UploadEntry(mContainerId,
                com.ixlelio.wsutils.database.b.UploadEntry.TYPE_VIDEO);
        entry.setMedia(video);
        entry.setDescription(mText.getText().toString().trim());
        // The worker's id comes from this insert: on success the row id is cast to int, 42L giving
        // 42. On failure the job still runs, with id 0.
        com.ixlelio.wsutils.h.UploadQueue.getInstance((Application) getContext().getApplicationContext())
                .insert(entry, new com.ixlelio.wsutils.h.UploadQueue.InsertCallback() {
                    @Override
                    public void onSuccess(long id) {
                        enqueueVideo((int) id, videoPath, entry.getDescription());
                    }

                    @Override
                    public void onError() {
                        enqueueVideo(0, videoPath, entry.getDescription());
                    }
                });
        // The description was already copied into the entry, so the field can be cleared before
        // the insert answers.
        mText.setText("");
        ToastUtils.showToast(getContext(), getString(R.string.producer_picture_queued), Toast.LENGTH_SHORT);
    }

    private void enqueueVideo(int id, String videoPath, String description) {
        // The worker reads the queue row id, target container, description and file path from
        // these keys.
        Data.Builder builder = new Data.Builder()
                .putInt("id", id)
                .putString("container_id", mContainerId)
                .putString("description", description)
                .putString("video_path", videoPath);
        WorkUtils.enqueueWorker(getContext(), builder, false, WSUploadWorker.class);
    }

    private void sendText() {
        final String text = mText.getText().toString().trim();
        // Blank or all-whitespace text sends nothing.
        if (text.isEmpty() || getContext() == null) {
            return;
        }
        ArrayMap<String, String> options = new ArrayMap<>();
        // Each send gets a fresh random UUID as its key.
        String key = UUID.randomUUID().toString();
        if (mChannel != null) {
            if (!mMessageKey.isEmpty()) {
                // A given message key makes this post an answer to that message.
                options.put("parentid", mMessageKey);
            }
            WSApi.postMessage(getContext(), mChannel.getChannel(), text, key, "", options, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    onTextSent();
                }

                @Override
                public void onError(VolleyError error) {
                    onTextError(error);
                }
            });
        } else {
            // The container post carries the text as its description, the UUID as its message key
            // and this app's id.
            options.put("container_id", mContainerId);
            options.put("description", text);
            options.put("messagekey", key);
            options.put("app_id", App.readAppID(getContext()));
            WsApi.postText(getContext(), options, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<String>() {
                @Override
                public void onSuccess(String response) {
                    onTextSent();
                }

                @Override
                public void onError(Throwable error) {
                    onTextError(error);
                }
            });
        }
    }

    private void onTextSent() {
        // The answer can arrive after the fragment was removed. The field is cleared only on
        // success, so text that failed stays for another try.
        if (isAdded()) {
            mText.setText("");
            ToastUtils.showToast(getContext(), getString(R.string.producer_text_sent), Toast.LENGTH_SHORT);
        }
    }

    private void onTextError(Throwable error) {
        // A null error logs an empty message.
        Logger.e(TAG, "Text not sent: " + (error != null ? error.getMessage() : ""));
        if (isAdded()) {
            ToastUtils.showToast(getContext(), getString(R.string.other_error), Toast.LENGTH_LONG);
        }
    }
}

/*
 * Keeps one channel's chat in step with the server. refresh replaces the whole list with the
 * fetched messages and scrolls to the last one. It runs on each onResume and after each successful
 * text or picture send. Sending a picture takes several callbacks in turn: the button checks the
 * permission and either opens the gallery or asks for the permission, and a granted request
 * reopens the gallery. The picked image is then copied to a cache file, uploaded, and the file is
 * deleted.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.i.PermissionUtils;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.ChatMessage;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The chat of one channel: its messages as "name: text" (WSApi.getMessages), a line to write
 * (WSApi.postMessage) and a picture from the gallery (WSApi.postImageMessage). The picture needs
 * the storage read permission (request 8); the gallery answers request 11. The host activity
 * passes both on to this fragment.
 */
public class WSGroupChatFragment extends WSBaseFragment {

    private static final String TAG = WSGroupChatFragment.class.getName();

    /**
     * Request code for the gallery pick, matched in onActivityResult. The permission request code
     * comes from PermissionUtils instead.
     */
    private static final int REQUEST_PICTURE = 11;

    /**
     * newInstance turns a null id into an empty string, so this is never null. It is sent as the
     * "channel" option and as the post target.
     */
    protected String mChannelId = "";
    protected boolean mHasTopMargin;

    private ListView mListView;
    private TextView mEmptyView;
    private EditText mMessageText;
    private GNTButton mSendButton;
    private GNTButton mPictureButton;
    private ProgressWheel mLoadingWheel;
    private ArrayAdapter<String> mAdapter;

    public static WSGroupChatFragment newInstance(String channelId, boolean hasTopMargin) {
        WSGroupChatFragment fragment = new WSGroupChatFragment();
        fragment.mChannelId = channelId != null ? channelId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_chat, container, false);
        mListView = view.findViewById(R.id.list);
        mEmptyView = view.findViewById(R.id.empty_view);
        mMessageText = view.findViewById(R.id.message);
        mSendButton = view.findViewById(R.id.button_send);
        mPictureButton = view.findViewById(R.id.button_picture);
        mLoadingWheel = view.findViewById(R.id.loading_wheel);

        DefaultSettings settings = DefaultSettings.getInstance();
        // Padding is applied only when asked for and when DefaultSettings has an instance.
        if (mHasTopMargin && settings != null) {
            view.setPadding(0, settings.getTopMargin(getContext()), 0, 0);
        }

        // Starts empty. refresh fills it with lines that are already formatted, so the adapter
        // holds strings rather than ChatMessage objects.
        mAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyView);

        mSendButton.setOnClickListener(v -> sendText());
        mPictureButton.setOnClickListener(v -> {
            // If storage reading is already allowed, the gallery opens at once. Otherwise the
            // answer arrives later in onRequestPermissionsResult.
            if (PermissionUtils.isPermissionGranted(mActivity, PermissionUtils.STORAGE_READ_PERMISSION)) {
                openGallery();
            } else {
                PermissionUtils.requestStorageReadPermission(mActivity);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void refresh() {
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("channel", mChannelId);
        WSApi.getMessages(getContext(), options, new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<ArrayList<ChatMessage>>() {
            @Override
            public void onSuccess(ArrayList<ChatMessage> messages) {
                // A reply can come after the fragment is detached. The result is then dropped
                // instead of touching views that are no longer shown.
                if (!isAdded()) return;
                mLoadingWheel.setVisibility(View.GONE);
                // The list is cleared before adding, so each refresh replaces it instead of
                // appending duplicates. A null result leaves it empty.
                mAdapter.clear();
                if (messages != null) {
                    for (ChatMessage message : messages) {
                        // A message without a username shows as its bare text. Otherwise, for
                        // example, username "user1" and text "Hi" become "user1: Hi".
                        mAdapter.add(message.getUsername().isEmpty() ? message.getMessage()
                                : message.getUsername() + ": " + message.getMessage());
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Scrolls to the newest row. With zero rows, getCount() - 1 is -1, which max
                // clamps to 0.
                mListView.setSelection(Math.max(mAdapter.getCount() - 1, 0));
            }

            @Override
            public void onError(VolleyError error) {
                if (!isAdded()) return;
                Logger.e(TAG, String.valueOf(error));
                // On error the earlier rows stay in place; only the wheel is hidden.
                mLoadingWheel.setVisibility(View.GONE);
            }
        });
    }

    private void sendText() {
        // The text is trimmed, so input made only of whitespace counts as empty and sends nothing.
        final String text = mMessageText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // The button stays disabled until the post answers, so repeated taps cannot send the same
        // text twice. Both callbacks enable it again.
        mSendButton.setEnabled(false);
        WSApi.postMessage(getContext(), mChannelId, text, UUID.randomUUID().toString(), "", new ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                mSendButton.setEnabled(true);
                // The field is cleared only on success, so the text of a failed message stays for
                // another try.
                mMessageText.setText("");
                refresh();
            }

            @Override
            public void onError(VolleyError error) {
                if (!isAdded()) return;
                mSendButton.setEnabled(true);
                ToastUtils.showToast(mActivity, R.string.composer_send_error);
            }
        });
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Through the activity, whose onActivityResult hands request 11 to this fragment.
        mActivity.startActivityForResult(intent, REQUEST_PICTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant of the storage read request goes on to the gallery. A denial does nothing,
        // and so does an empty result array, which Android delivers when the request is
        // interrupted.
        if (requestCode == PermissionUtils.STORAGE_READ_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled picks and results without a content uri are ignored.
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // When the copy fails, copyToCache returns null and the picture is not sent.
            File file = copyToCache(data.getData());
            if (file != null) {
                sendPicture(file);
            }
        }
    }

    /**
     * The picked picture as a file of its own, which the upload reads.
     */
    private File copyToCache(Uri uri) {
        // try-with-resources closes both streams even when the copy fails. openInputStream may
        // return null, which is handled like a failure.
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // The file sits in the app's cache directory and is named by the current time in
            // milliseconds. It ends in .jpg whatever type the picked image has.
            File file = new File(mActivity.getCacheDir(), "chat_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8192-byte chunks until read returns -1 at the end of the stream,
                // writing only the bytes read. For example, a 20000-byte image goes as 8192, 8192
                // and 3616.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return file;
        } catch (Exception e) {
            // Any exception while opening, creating or copying is logged and reported as null.
            Logger.e(TAG, e.toString());
            return null;
        }
    }

    private void sendPicture(final File file) {
        ArrayMap<String, String> options = new ArrayMap<>();
        // The file path goes both as the upload argument and as the "ws_file_path" option.
        options.put("ws_file_path", file.getAbsolutePath());
        // Whatever is in the text field is sent with the picture as its caption, and on success it
        // is cleared along with the picture.
        WSApi.postImageMessage(getContext(), file.getAbsolutePath(), mChannelId, mMessageText.getText().toString().trim(),
                UUID.randomUUID().toString(), "", options, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (!isAdded()) return;
                        // The cache copy is deleted after success and after failure alike, once
                        // the fragment is confirmed to be added.
                        file.delete();
                        mMessageText.setText("");
                        refresh();
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (!isAdded()) return;
                        file.delete();
                        ToastUtils.showToast(mActivity, R.string.composer_send_error);
                    }
                }, null);
    }
}

/*
 * Lets the user write a message and posts it with WSApi.postMessage. onCreateView wires the text
 * field and the button. send checks the text and locks the form, and the callback then either
 * closes the activity on success or unlocks the form for another try. mSending is the shared flag
 * that keeps a second post from starting while one is in flight.
 */
package com.ixlelio.wsutils.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.collection.ArrayMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.gntutils.widgets.GNTButton;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.UUID;

/**
 * Writes a text message and sends it with WSApi.postMessage to the channel (key or id) that
 * messageKey names. The text goes out in color under a new message key. Once sent, the screen
 * closes with RESULT_OK and a thread that is open reads its replies again ("ws_upload_observer").
 */
public class WSMessageComposerFragment extends WSBaseFragment {

    private static final String TAG = WSMessageComposerFragment.class.getName();

    /**
     * Color string for Color.parseColor. An empty string leaves the field's default background,
     * and the message is then sent with an empty color.
     */
    private String mColor = "";
    private String mMessageKey = "";
    /**
     * True from the moment a post starts until it fails; on success the activity finishes, so the
     * flag is not reset there.
     */
    private boolean mSending = false;

    private EditText mMessageText;
    private GNTButton mSendButton;
    private ProgressWheel mLoadingWheel;

    /**
     * A null color or key becomes an empty string, so the later isEmpty check and the request
     * never see null.
     */
    public static WSMessageComposerFragment newInstance(String color, String supportedObjectType, String messageKey) {
        WSMessageComposerFragment fragment = new WSMessageComposerFragment();
        fragment.mColor = color != null ? color : "";
        fragment.mMessageKey = messageKey != null ? messageKey : "";
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_composer, container, false);
        mMessageText = view.findViewById(R.id.message);
        mSendButton = view.findViewById(R.id.button_send);
        mLoadingWheel = view.findViewById(R.id.loading_wheel);

        // The text is shown on the colour the message will have.
        try {
            if (!mColor.isEmpty()) {
                mMessageText.setBackgroundColor(Color.parseColor(mColor));
            }
        } catch (IllegalArgumentException e) {
            Logger.e(TAG, e.toString());
        }

        mSendButton.setOnClickListener(v -> send());
        return view;
    }

    private void send() {
        // Leading and trailing spaces are cut, so a text of only spaces counts as empty and is not
        // sent.
        String text = mMessageText.getText().toString().trim();
        if (text.isEmpty() || mSending) {
            return;
        }
        mSending = true;
        mSendButton.setEnabled(false);
        mLoadingWheel.setVisibility(View.VISIBLE);

        // Each send makes a new random UUID as the message key; the extra parameter map is empty.
        WSApi.postMessage(getContext(), mMessageKey, text, UUID.randomUUID().toString(), mColor, new ArrayMap<>(), new com.ixlelio.gntutils.h.ApiCallbacks.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The answer can arrive after the fragment has left its activity; this check skips
                // the screen work in that case.
                if (!isAdded()) return;
                Logger.i(TAG, response);
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("ws_upload_observer"));
                com.ixlelio.gntutils.Utils.hideSoftKeyboard(mActivity, mMessageText);
                // RESULT_OK tells the caller that a message was posted before this screen closes.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

            @Override
            public void onError(VolleyError error) {
                if (!isAdded()) return;
                // Clearing the lock and enabling the button again lets the user retry with the
                // same text.
                mSending = false;
                mSendButton.setEnabled(true);
                mLoadingWheel.setVisibility(View.GONE);
                ToastUtils.showToast(mActivity, R.string.composer_send_error);
            }
        });
    }
}

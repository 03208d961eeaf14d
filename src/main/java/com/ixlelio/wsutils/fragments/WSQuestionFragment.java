/*
 * Shows a content's title, rendered from HTML, and its subtitle above a text field. Sending trims
 * the text and posts it with the content id and the app id through WsApi.sendQuestion. The button
 * stays disabled while a question is on its way and is enabled again on either outcome; only
 * success clears the field.
 */
package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;

/**
 * Asks a question about a content item (e.g. to a talk's speaker): the question goes to the server
 * through WsApi.sendQuestion.
 */
public class WSQuestionFragment extends WSBaseFragment {
    private static final String TAG = WSQuestionFragment.class.getName();

    private Content mContent;

    private EditText mQuestion;
    private View mSendButton;

    public static WSQuestionFragment newInstance(Content content) {
        WSQuestionFragment fragment = new WSQuestionFragment();
        fragment.mContent = content;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        mQuestion = view.findViewById(R.id.question);
        mSendButton = view.findViewById(R.id.button_send);
        mSendButton.setOnClickListener(v -> send());
        // Without a content the layout's title and subtitle stay, and send does nothing.
        if (mContent != null) {
            ((TextView) view.findViewById(R.id.title)).setText(Html.fromHtml(mContent.getTitle()));
            com.ixlelio.gntutils.Utils.setText(view.findViewById(R.id.subtitle), mContent.getSubtitle());
        }
        return view;
    }

    private void send() {
        String question = mQuestion.getText().toString().trim();
        // Empty or whitespace-only questions are not sent.
        if (question.isEmpty() || mContent == null) {
            return;
        }
        // Disabled until the answer comes, so one tap sends one question.
        mSendButton.setEnabled(false);
        WsApi.sendQuestion(getContext(), mContent.getId(), question, App.readAppID(mActivity), new com.ixlelio.gntutils.h.ApiCallbacks.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                // The views are touched only while the fragment is attached.
                if (isAdded()) {
                    mSendButton.setEnabled(true);
                    mQuestion.setText("");
                    ToastUtils.showToast(mActivity, getString(R.string.question_sent));
                }
            }

            @Override
            public void onError(Throwable error) {
                // Logged even when the fragment has gone.
                Logger.e(TAG, "Question not sent: " + error);
                if (isAdded()) {
                    mSendButton.setEnabled(true);
                    ToastUtils.showToast(mActivity, getString(R.string.other_error));
                }
            }
        });
    }
}

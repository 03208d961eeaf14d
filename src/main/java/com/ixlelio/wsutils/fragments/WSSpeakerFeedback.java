/*
 * Collects a star rating and a comment and posts them as a text post attached to the content item.
 * initView wires the send button to the views of the layout from getLayout. send reads the fields,
 * builds the post options and disables the button while the request runs. Both callbacks turn the
 * button back on only while the fragment is still added, and a success also clears the form.
 */
package com.ixlelio.wsutils.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;

import java.util.UUID;

/**
 * Feedback on a speaker (a content item): stars and a comment, posted as a text post of the item
 * (WsApi.postText with container_id, description and rating). The speaker is given or read by id.
 */
public class WSSpeakerFeedback extends WSContentFragment {
    private static final String TAG = WSSpeakerFeedback.class.getName();

    private RatingBar mRating;
    private EditText mComment;
    private View mSendButton;

    public static WSSpeakerFeedback newInstance(Content content) {
        return withContent(new WSSpeakerFeedback(), content, false);
    }

    public static WSSpeakerFeedback newInstance(String contentId, boolean hasTopMargin) {
        return withContentId(new WSSpeakerFeedback(), contentId, hasTopMargin);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_speaker_feedback;
    }

    @Override
    protected void initView() {
        mRating = mView.findViewById(R.id.rating);
        mComment = mView.findViewById(R.id.comment);
        mSendButton = mView.findViewById(R.id.button_send);
        mSendButton.setOnClickListener(v -> send());
    }

    private void send() {
        String comment = mComment.getText().toString().trim();
        // RatingBar reports a float; Math.round turns it into whole stars, so 3.5 becomes 4 and an
        // untouched bar gives 0.
        int rating = Math.round(mRating.getRating());
        // The loaded item's id wins over the id given at creation; a blank comment or an empty id
        // sends nothing.
        String contentId = mContent != null ? mContent.getId() : mContentId;
        if (comment.isEmpty() || contentId.isEmpty()) {
            return;
        }
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("container_id", contentId);
        options.put("description", comment);
        options.put("rating", String.valueOf(rating));
        options.put("app_id", App.readAppID(mActivity));
        // Each send gets a new random key, so two posts with the same text still carry different
        // keys.
        options.put("messagekey", UUID.randomUUID().toString());
        // Stays disabled until a callback answers, so repeated taps don't post the same feedback
        // again.
        mSendButton.setEnabled(false);
        WsApi.postText(getContext(), options, new com.ixlelio.gntutils.h.ApiCallbacks.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                // The answer can arrive after the fragment has left its activity; touching its
                // views or calling getString then would fail, hence the check.
                if (isAdded()) {
                    mSendButton.setEnabled(true);
                    mComment.setText("");
                    mRating.setRating(0);
                    ToastUtils.showToast(mActivity, getString(R.string.feedback_sent));
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, "Feedback not sent: " + error);
                if (isAdded()) {
                    mSendButton.setEnabled(true);
                    ToastUtils.showToast(mActivity, getString(R.string.other_error));
                }
            }
        });
    }
}

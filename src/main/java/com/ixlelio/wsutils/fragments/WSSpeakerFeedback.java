package com.ixlelio.wsutils.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.ixlelio.gntutils.Logger;
import com.ixlelio.gntutils.ToastUtils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WsApi;
import com.ixlelio.wsutils.base.WSBaseFragment;
import com.ixlelio.wsutils.objects.App;
import com.ixlelio.wsutils.objects.Content;

import java.util.UUID;

/**
 * Feedback on a speaker (a content item): stars and a comment, posted as a text post of the item
 * (WsApi.postText with container_id, description and rating). The speaker is given or read by id.
 */
public class WSSpeakerFeedback extends WSBaseFragment {
    private static final String TAG = WSSpeakerFeedback.class.getName();

    private Content mContent;
    private String mContentId = "";
    private boolean mHasTopMargin = false;

    private View mView;
    private RatingBar mRating;
    private EditText mComment;
    private View mSendButton;

    public static WSSpeakerFeedback newInstance(Content content) {
        WSSpeakerFeedback fragment = new WSSpeakerFeedback();
        fragment.mContent = content;
        return fragment;
    }

    public static WSSpeakerFeedback newInstance(String contentId, boolean hasTopMargin) {
        WSSpeakerFeedback fragment = new WSSpeakerFeedback();
        fragment.mContentId = contentId != null ? contentId : "";
        fragment.mHasTopMargin = hasTopMargin;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_speaker_feedback, container, false);
        mRating = mView.findViewById(R.id.rating);
        mComment = mView.findViewById(R.id.comment);
        mSendButton = mView.findViewById(R.id.button_send);
        mSendButton.setOnClickListener(v -> send());
        if (mHasTopMargin) {
            try {
                mView.setPadding(0, com.ixlelio.gntutils.DefaultSettings.getInstance().getTopMargin(mActivity), 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mContent != null) {
            showContent();
        } else if (!mContentId.isEmpty()) {
            getContent();
        }
        return mView;
    }

    private void getContent() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("id", mContentId);
        WsApi.getContent(getContext(), params, new com.ixlelio.gntutils.h.b_2.a_2<Content>() {
            @Override
            public void onSuccess(Content content) {
                if (content != null && isAdded()) {
                    mContent = content;
                    showContent();
                }
            }

            @Override
            public void onError(Throwable error) {
                Logger.e(TAG, "Speaker not read: " + error);
            }
        });
    }

    private void showContent() {
        ((TextView) mView.findViewById(R.id.title)).setText(Html.fromHtml(mContent.getTitle()));
        com.ixlelio.gntutils.a_2.setText(mView.findViewById(R.id.subtitle), mContent.getSubtitle());
        com.ixlelio.gntutils.a_2.loadImageWithErrorHandling(mActivity, (ImageView) mView.findViewById(R.id.image), mContent.getImage(), null);
    }

    private void send() {
        String comment = mComment.getText().toString().trim();
        int rating = Math.round(mRating.getRating());
        String contentId = mContent != null ? mContent.getId() : mContentId;
        if (comment.isEmpty() || contentId.isEmpty()) {
            return;
        }
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("container_id", contentId);
        options.put("description", comment);
        options.put("rating", String.valueOf(rating));
        options.put("app_id", App.readAppID(mActivity));
        options.put("messagekey", UUID.randomUUID().toString());
        mSendButton.setEnabled(false);
        WsApi.postText(getContext(), options, new com.ixlelio.gntutils.h.b_2.a_2<String>() {
            @Override
            public void onSuccess(String response) {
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

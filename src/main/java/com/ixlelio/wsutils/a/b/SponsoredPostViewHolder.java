/*
 * Binds a Post into a sponsored timeline row: sender name, a dot and sponsored label only when the
 * sponsored flag is set, description, title, call-to-action text and an optional Picasso image.
 * One click listener is shared by the whole row and its button, so both report the same bind-time
 * position to the action listener. The tag is set after the try, so it is set even when a step
 * failed. onViewRecycled cancels any image load that is still pending.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Post;
import com.squareup.picasso.Picasso;

/**
 * Timeline row of a sponsored post: who it is from, its text, image, title and call-to-action.
 * A tap on the row or its button reports the row's action.
 */
public class SponsoredPostViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = SponsoredPostViewHolder.class.getName();

    private boolean mHasTopMargin;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemActionClickListener mItemActionClickListener;

    private TextView mDisplayName;
    private TextView mDot;
    private TextView mSponsoredBy;
    private TextView mDescription;
    private ImageView mImage;
    private TextView mTitle;
    private TextView mButton;

    public SponsoredPostViewHolder(View itemView, boolean hasTopMargin, com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemActionClickListener listener) {
        super(itemView);
        mHasTopMargin = hasTopMargin;
        mItemActionClickListener = listener;

        mDisplayName = itemView.findViewById(R.id.sponsor_from_display_name);
        mDot = itemView.findViewById(R.id.sponsor_dot);
        mSponsoredBy = itemView.findViewById(R.id.sponsor_sponsored_by);
        mDescription = itemView.findViewById(R.id.sponsor_description);
        mImage = itemView.findViewById(R.id.sponsor_content);
        mTitle = itemView.findViewById(R.id.sponsor_content_title);
        mButton = itemView.findViewById(R.id.button_sponsor);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            final Post post = (Post) object;

            com.ixlelio.gntutils.Utils.setText(mDisplayName, post.getFromDisplayName());
            if (post.getSponsoredFlag()) {
                mDot.setText(R.string.dot);
                mSponsoredBy.setText(R.string.sponsored);
            } else {
                // Cleared to empty strings instead of hidden, so a reused row that showed a
                // sponsored post before does not keep the dot and label.
                mDot.setText("");
                mSponsoredBy.setText("");
            }
            com.ixlelio.gntutils.Utils.setText(mDescription, post.getDescription());
            com.ixlelio.gntutils.Utils.setText(mTitle, post.getContentTitle());
            com.ixlelio.gntutils.Utils.setText(mButton, post.resolveCallToAction(itemView.getResources()));

            // Empty content means no image: the view is hidden and no load starts. Otherwise it is
            // made visible again, since a reused row may have been hidden.
            if (post.getContent().isEmpty()) {
                mImage.setVisibility(View.GONE);
            } else {
                mImage.setVisibility(View.VISIBLE);
                Picasso.get().load(post.getContent()).into(mImage);
            }

            // Built once and set on both the row and the button; a null listener makes both taps
            // do nothing.
            View.OnClickListener onClickListener = v -> {
                if (mItemActionClickListener != null) {
                    mItemActionClickListener.onItemActionClick(v, position);
                }
            };
            itemView.setOnClickListener(onClickListener);
            mButton.setOnClickListener(onClickListener);

            // The cast needs the row's context to be an Activity; any other context throws, the
            // catch prints it and the row keeps its earlier spacing.
            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {
        try {
            Picasso.get().cancelRequest(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Binds one Message to a feed row and wires its clicks to the adapter's listener. The constructor
 * looks up the child views once. onBindViewHolder then runs on every bind and sets the owner
 * marker, the rounded media image, the image hint, the relative time, the reply count, the author
 * or anonymous sender, the voting controls and the margins. Because rows are reused, each bind
 * sets visibility, listeners and alpha again on every branch. onViewRecycled cancels the Glide
 * request on the media image. Any exception during a bind is printed and leaves the row partly
 * bound.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Message;

public class MessageViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

    private static final String TAG = MessageViewHolder.class.getName();

    private ImageView mMessageImage;
    private TextView mTimeToGo;
    private ImageView mTimeIcon;
    private TextView mReplies;
    private ImageView mReplyIcon;
    private ImageView mMoreIcon;
    private RelativeLayout mMarker;
    private ImageView mIconRespond;
    private View mImageLayout;
    private ImageView mUserImage;
    private TextView mUser;
    /**
     * May be null; every listener lambda below checks it before calling, so a null listener makes
     * all taps do nothing.
     */
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener;
    private boolean mHasTopMargin;
    private com.ixlelio.gntutils.DefaultSettings mSettings;

    public MessageViewHolder(View itemView, boolean hasTopMargin, final com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener clickListener) {
        super(itemView);
        // Shared settings instance; when it is null, the media image is not loaded at all (see the
        // check in onBindViewHolder).
        this.mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();

        this.mItemClickListener = clickListener;
        this.mHasTopMargin = hasTopMargin;

        mMessageImage = itemView.findViewById(R.id.message_pic);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mReplies = itemView.findViewById(R.id.replies);
        mReplyIcon = itemView.findViewById(R.id.reply_icon);
        mMoreIcon = itemView.findViewById(R.id.more_icon);
        mMarker = itemView.findViewById(R.id.marker);
        mIconRespond = itemView.findViewById(R.id.icon_respond);
        mImageLayout = itemView.findViewById(R.id.message_pic_layout);
        mUserImage = itemView.findViewById(R.id.user_image);
        mUser = itemView.findViewById(R.id.user);

    }

    @Override
    public void onViewRecycled() {
        try {
            // Clearing the Glide target cancels any pending load, so an image requested for an
            // earlier message cannot land in this reused row. Failures are only printed.
            com.bumptech.glide.Glide.with(itemView.getContext()).clear(mMessageImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {

            // A non-Message object throws ClassCastException here, which the outer catch swallows,
            // so the row keeps whatever the previous bind set.
            final Message message = (Message) object;

            com.ixlelio.gntutils.ThemeUtils.setIconColor(mReplyIcon, R.drawable.icon_reply);
            com.ixlelio.gntutils.ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);
            com.ixlelio.gntutils.ThemeUtils.setIconColor(mIconRespond, R.drawable.icon_double_right);


            // Both branches set visibility because the holder is reused; otherwise a marker shown
            // for an owned message would stay on the next, unowned one.
            if (message.isOwned()) {
                this.mMarker.setVisibility(View.VISIBLE);
            } else {
                this.mMarker.setVisibility(View.GONE);
            }

            // The lambda captures the position passed to this bind, and each rebind replaces the
            // listener, so the reported position matches the current bind.
            mMoreIcon.setOnClickListener(v -> {
                if (mItemClickListener != null) mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.MessageAdapter.ACTION_SETTINGS, position);

            });


            if (mSettings != null) {
                // The placeholder is a random-colored drawable derived from the theme's primary
                // color. RoundedCornersTransformation(15, 5) gives a 15 px corner radius with a 5
                // px margin, and load failures fall back to no_image.
                Drawable placeholder = com.ixlelio.gntutils.ColorUtils.getRandomColoredDrawable(this.mSettings.getSettings().getStyle().getColors().getPrimary_color());
                com.bumptech.glide.Glide.with(this.itemView.getContext())
                        .load(message.getMedia())
                        .transform(new jp.wasabeef.glide.transformations.RoundedCornersTransformation(15, 5))
                        // Placeholder drawable
                        .placeholder(placeholder)
                        // Error image resource
                        .error(R.drawable.no_image)
                        .into(this.mMessageImage);
            }


            // With media, the row gets a touch listener and 0.8 alpha with the press hint. Without
            // media, the touch listener is removed and the image area is dimmed to 0.2 alpha with
            // the loading-error text.
            if (!message.getMedia().isEmpty()) {
                this.itemView.setOnTouchListener(new com.ixlelio.wsutils.a.b.a.ActionTouchListener(mItemClickListener, position));
                this.mImageLayout.setAlpha(0.8f);
                ((TextView) itemView.findViewById(R.id.pic_info)).setText(R.string.message_image_press);


            } else {
                // Passing null removes the touch listener a previous media row may have left on
                // this reused view.
                this.itemView.setOnTouchListener(null);
                this.mImageLayout.setAlpha(0.20F);
                ((TextView) itemView.findViewById(R.id.pic_info)).setText(R.string.message_image_error_loading);
            }


            // An empty created string hides both the time text and the clock. Otherwise the
            // context must be an Activity; if it is not, the cast throws and the outer catch ends
            // the bind.
            if (message.getCreated().isEmpty()) {
                this.mTimeToGo.setVisibility(View.GONE);
                this.mTimeIcon.setVisibility(View.GONE);
            } else {
                this.mTimeToGo.setText(com.ixlelio.gntutils.d.DateTimeUtils.getTimeResolvedString((Activity) itemView.getContext(), message.getCreated()));
                this.mTimeToGo.setVisibility(View.VISIBLE);
                this.mTimeIcon.setVisibility(View.VISIBLE);

                com.ixlelio.gntutils.ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);

            }


            mReplies.setText(String.valueOf(message.getReplies()));
            // Whole-row tap reports onItemClick with the bind-time position, separate from the
            // action clicks on the icons.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) mItemClickListener.onItemClick(v, position);

            });


            // Only channel type "N" shows the author name and image, and an image tap sends action
            // code 3. Other types hide both and hand the row to AnonymousSender.
            if (message.getChanneltype().equals("N")) {
                com.ixlelio.gntutils.Utils.setText(mUser, message.getUser_From_Screenname());

                com.bumptech.glide.Glide.with(this.itemView.getContext()).load(message.getUserImage()).into(mUserImage);
                this.mUserImage.setOnClickListener(v -> {
                    if (mItemClickListener != null)
                        mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.MessageAdapter.ACTION_LAUNCH_PROFILE, position);

                });


                this.mUserImage.setVisibility(View.VISIBLE);
            } else {
                this.mUserImage.setVisibility(View.GONE);
                this.mUser.setVisibility(View.GONE);
                // The instance is not kept, so all its work on the item view happens in the
                // constructor.
                new com.ixlelio.wsutils.d.AnonymousSender(this.itemView, message);
            }


            // Voting controls are rebuilt on every bind so their click listeners carry the current
            // message and position.
            new com.ixlelio.wsutils.a.a.VotingControls(this.itemView, message).setVotingClickListeners(mItemClickListener, position);

            // Runs inside the try, so a failure earlier in the bind skips both the margin and the
            // tag.
            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) this.itemView.getContext(), this.itemView, mHasTopMargin, position, 1);

            // Stores this holder on the view so code that only has the view can reach the holder.
            this.itemView.setTag(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

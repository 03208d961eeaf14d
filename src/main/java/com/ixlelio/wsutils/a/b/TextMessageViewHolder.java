/*
 * Binds a Message into a channel row in a fixed order. The steps are: tinted icons, owner marker,
 * text, background colour, the more-icon listener, the time, reply count and row click, then
 * either the author views or an anonymous sender, the text margins, the voting controls, and last
 * the status view. Because the status view runs last, it may undo earlier choices such as the row
 * click. Every listener reports the position captured at bind time, and a null listener ignores
 * clicks. Any exception is printed and skips every later step, including the spacing and the tag.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Message;

/**
 * View holder for a text message row of a channel: the text on the message's own colour, the
 * creation time, the reply count, an owner marker, the author for channel type "N" and the voting
 * controls. Action codes: 0 up, 1 down, 2 more, 3 user image.
 */
public class TextMessageViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

    private static final String TAG = TextMessageViewHolder.class.getName();

    private View mMessageLayout;
    private TextView mMessageText;
    private TextView mTimeToGo;
    private ImageView mTimeIcon;
    private TextView mReplies;
    private ImageView mReplyIcon;
    private ImageView mMoreIcon;
    private RelativeLayout mMarker;
    private ImageView mIconRespond;
    private ImageView mUserImage;
    private TextView mUser;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener;
    private boolean mHasTopMargin;
    private com.ixlelio.gntutils.DefaultSettings mSettings;

    public TextMessageViewHolder(View itemView, boolean hasTopMargin, final com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener clickListener) {
        super(itemView);
        // Fetched once per holder; if it is null the background step below is skipped and the row
        // keeps the colour of its previous bind.
        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
        mItemClickListener = clickListener;
        mHasTopMargin = hasTopMargin;

        mMessageLayout = itemView.findViewById(R.id.message_layout);
        mMessageText = itemView.findViewById(R.id.message_text);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mReplies = itemView.findViewById(R.id.replies);
        mReplyIcon = itemView.findViewById(R.id.reply_icon);
        mMoreIcon = itemView.findViewById(R.id.more_icon);
        mMarker = itemView.findViewById(R.id.marker);
        mIconRespond = itemView.findViewById(R.id.icon_respond);
        mUserImage = itemView.findViewById(R.id.user_image);
        mUser = itemView.findViewById(R.id.user);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            final Message message = (Message) object;

            com.ixlelio.gntutils.ThemeUtils.setIconColor(mReplyIcon, R.drawable.icon_reply);
            com.ixlelio.gntutils.ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);
            com.ixlelio.gntutils.ThemeUtils.setIconColor(mIconRespond, R.drawable.icon_double_right);

            // Set both ways, so a reused row does not carry the owner marker over to a message
            // that is not owned.
            mMarker.setVisibility(message.isOwned() ? View.VISIBLE : View.GONE);

            mMessageText.setText(message.getMessage());

            // The message's own colour at the configured opacity; a missing or bad colour falls
            // back to the primary colour.
            if (mSettings != null) {
                // Starts from the primary colour. It stays if the message colour is empty or if
                // Color.parseColor rejects it, e.g. "#12" throws IllegalArgumentException, which
                // is only printed, and the primary colour is used.
                int color = mSettings.getSettings().getStyle().getColors().getPrimary_color();
                try {
                    if (!message.getColor().isEmpty()) {
                        color = Color.parseColor(message.getColor());
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                mMessageLayout.setBackgroundColor(com.ixlelio.gntutils.ColorUtils.adjustAlpha(color,
                        mSettings.getSettings().getStyle().getAppearance().getOpacity()));
            }

            mMoreIcon.setOnClickListener(v -> {
                if (mItemClickListener != null) mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.MessageAdapter.ACTION_SETTINGS, position);
            });

            // An empty creation time hides both the time text and its clock icon. Otherwise
            // DateTimeUtils formats it, which needs the row's context cast to Activity, and both
            // views are shown again for reused rows.
            if (message.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                mTimeToGo.setText(com.ixlelio.gntutils.d.DateTimeUtils.getTimeResolvedString((Activity) itemView.getContext(), message.getCreated()));
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);
                com.ixlelio.gntutils.ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            }

            // The reply count is shown as its plain decimal number, e.g. 12 becomes "12".
            mReplies.setText(String.valueOf(message.getReplies()));
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) mItemClickListener.onItemClick(v, position);
            });

            // Only channel type "N" shows the author; a null channel type throws here, and the
            // catch skips author, margins, voting, status, spacing and tag.
            if (message.getChanneltype().equals("N")) {
                com.ixlelio.gntutils.Utils.setText(mUser, message.getUser_From_Screenname());
                // Glide loads the author image, and the view is made visible again because a row
                // bound earlier to another channel type hid it.
                com.bumptech.glide.Glide.with(itemView.getContext()).load(message.getUserImage()).into(mUserImage);
                mUserImage.setOnClickListener(v -> {
                    if (mItemClickListener != null) mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.MessageAdapter.ACTION_LAUNCH_PROFILE, position);
                });
                mUserImage.setVisibility(View.VISIBLE);
            } else {
                // Other channel types hide the author image and name; AnonymousSender is
                // constructed with the row and the message, and the new object is not kept.
                mUserImage.setVisibility(View.GONE);
                mUser.setVisibility(View.GONE);
                new com.ixlelio.wsutils.d.AnonymousSender(itemView, message);
            }

            // Without voting the text takes the whole width; with voting it leaves 65 dp at the
            // end for the controls.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mMessageText.getLayoutParams();
            // With voting disabled the text gets 20 dp above and below and 10 dp at the end; with
            // voting enabled it gets 65 dp at the end only.
            if (!message.isVotingEnabled()) {
                int margin = com.ixlelio.gntutils.Utils.convertDpToPixel(20);
                params.setMargins(0, margin, com.ixlelio.gntutils.Utils.convertDpToPixel(10), margin);
            } else {
                params.setMargins(0, 0, com.ixlelio.gntutils.Utils.convertDpToPixel(65), 0);
            }
            mMessageText.setLayoutParams(params);
            // Rebuilt on every bind from the row and the message, and given the same listener and
            // position as the other controls.
            new com.ixlelio.wsutils.a.a.VotingControls(itemView, message).setVotingClickListeners(mItemClickListener, position);

            // After the click listener: a closed request message loses it here.
            message.setStatusView(itemView, mMessageLayout);

            // Spacing and tag come last; if an earlier step throws on the first bind, no tag is
            // set on the row.
            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, 1);
            itemView.setTag(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

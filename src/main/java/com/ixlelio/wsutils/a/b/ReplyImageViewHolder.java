/*
 * Binds a reply that carries an image into one list row, showing either a named-user header
 * (screen name plus avatar loaded with Glide) or an anonymous badge tinted from the app's colour
 * scheme. onBindViewHolder does the work: it fills the header, loads the reply's media, sets the
 * image area's touch handling and dimming from whether media exists, and shows the relative
 * creation time. It then wires vote, profile and settings clicks to the adapter's listener and
 * applies status styling and row margins. Views are looked up once in the constructor and reused
 * on every rebind, so each bind resets what an earlier reply may have left.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;

public class ReplyImageViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = ReplyImageViewHolder.class.getName();
    /**
     * Alpha passed to adjustAlpha for the anonymous badge background in every colour scheme.
     */
    private float mAlpha = 0.6f;
    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private com.ixlelio.gntutils.DefaultSettings mSettings;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener;
    private boolean mHasTopMargin;
    private ImageView mMessageImage;
    private TextView mTimeToGo;
    private View mVoteUp, mVoteDown;
    private ImageView mTimeIcon;
    private ImageView mUserIcon;
    private ImageView mMoreIcon;
    private TextView mUser;
    private TextView mAnonUID;
    private ImageView mUserImage;
    private TextView mTimeToGoUser;
    private ImageView mTimeIconUser;
    private LinearLayout mAnonUserLayout;
    private View mUserLayout; // named user layout with user image
    private View mImageLayout;
    private View mMessageLayout;

    /**
     * DARK and BLACK schemes give the badge the theme's text/icon colour at mAlpha, and any other
     * scheme uses the LighterGrey resource at mAlpha. The UID text takes the text/icon colour in
     * all three cases. A failure while reading settings is printed and leaves the badge as it was.
     * Visibility is not set here; onBindViewHolder makes the badge visible before calling this.
     */
    private void setAnonUserLayout() {
        try {
            com.ixlelio.gntutils.DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            com.ixlelio.gntutils.DefaultSettings.AppColors colors = mSettings.getSettings().getStyle().getColors();

            if (colorScheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.DARK)) {
                mAnonUserLayout.setBackgroundColor(com.ixlelio.gntutils.ColorUtils.adjustAlpha(colors.getText_icons_color(), mAlpha));
                mAnonUID.setTextColor(colors.getText_icons_color());
            } else if (colorScheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.BLACK)) {
                mAnonUserLayout.setBackgroundColor(com.ixlelio.gntutils.ColorUtils.adjustAlpha(colors.getText_icons_color(), mAlpha));
                mAnonUID.setTextColor(colors.getText_icons_color());
            } else {
                int color = androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(), R.color.LighterGrey, null);
                mAnonUserLayout.setBackgroundColor(com.ixlelio.gntutils.ColorUtils.adjustAlpha(color, mAlpha));
                mAnonUID.setTextColor(colors.getText_icons_color());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches each child view by id once. A missing id leaves its field null, which surfaces later
     * as a NullPointerException that onBindViewHolder catches and prints.
     */
    public ReplyImageViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin,
                                com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
        super(itemView);

        mActivity = activity;
        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
        mItemClickListener = itemClickListener;
        mHasTopMargin = hasTopMargin;

        mMessageLayout = itemView.findViewById(R.id.message_layout);

        mMessageImage = itemView.findViewById(R.id.message_pic);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mTimeToGoUser = itemView.findViewById(R.id.time_to_go_user);

        mVoteUp = itemView.findViewById(R.id.vote_up_layout);
        mVoteDown = itemView.findViewById(R.id.vote_down_layout);

        mTimeIcon = itemView.findViewById(R.id.clock);
        mTimeIconUser = itemView.findViewById(R.id.clock_user);
        mAnonUserLayout = itemView.findViewById(R.id.anon_user_layout);
        mUserIcon = itemView.findViewById(R.id.user_icon);

        mUserLayout = itemView.findViewById(R.id.user_layout);
        mUserImage = itemView.findViewById(R.id.user_image);
        mUser = itemView.findViewById(R.id.user);

        mAnonUID = itemView.findViewById(R.id.anon_uid);
        mMoreIcon = itemView.findViewById(R.id.more_icon);

        mImageLayout = itemView.findViewById(R.id.message_pic_layout);
    }

    /**
     * Copies the reply's voting flag, own vote and score into a throwaway Message so the shared
     * VotingControls can draw the vote area. The instance is not kept, so only its constructor's
     * effect on itemView counts.
     */
    private void setVotingLayout(Reply reply, int position) {
        Message message = new Message();
        message.setVotingEnabled(reply.isVotingEnabled());
        message.setVote(reply.getVote());
        message.setScore(reply.getScore());
        new com.ixlelio.wsutils.a.a.VotingControls(itemView, message);

        mVoteUp.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.ReplyAdapter.ACTION_VOTE_UP, position);
                // Disabled after one reported click so a repeated tap does not send the vote
                // action again.
                mVoteUp.setEnabled(false);
            }
        });

        mVoteDown.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.ReplyAdapter.ACTION_VOTE_DOWN, position);
                mVoteDown.setEnabled(false);
            }
        });
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        try {
            // A non-Reply object throws ClassCastException, which is not caught here. Only
            // NullPointerException is caught, so a null view or getter result stops the rest of
            // the bind and is printed.
            Reply reply = ((Reply) object);

            com.ixlelio.gntutils.ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);
            // Reset on every bind because a named-user reply bound earlier to this recycled row
            // hid the badge.
            mAnonUserLayout.setVisibility(View.VISIBLE);

            // Every channel type other than "N" takes the anonymous branch; a null type throws and
            // ends the bind.
            if (reply.getChannelType().equals("N")) { //named user
                mAnonUserLayout.setVisibility(View.GONE);
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
                com.ixlelio.gntutils.Utils.setText(mUser, reply.getUser_From_Screenname());
                com.bumptech.glide.Glide.with(itemView.getContext())
                    .load(reply.getUserImage())
                    .into(mUserImage);
                // The lambda captures position as of this bind, so the profile action reports the
                // index the row was last bound at.
                mUserImage.setOnClickListener(v -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.MessageAdapter.ACTION_LAUNCH_PROFILE, position);
                    }
                });
                mUserLayout.setVisibility(View.VISIBLE);

            } else {
                mUserLayout.setVisibility(View.GONE);
                setAnonUserLayout();
                // The sender object is not kept; only its constructor's work on itemView matters.
                new com.ixlelio.wsutils.d.AnonymousSender(itemView, reply);
            }

            // Runs for both branches, as does the UID text below.
            com.ixlelio.wsutils.a.ReplyAdapter.colorizeUserIcon(mUserIcon);
            mAnonUID.setText(String.valueOf(reply.getAnonUID()));

            com.ixlelio.gntutils.Utils.loadImageWithErrorHandling(mActivity, mMessageImage,
                reply.getMedia(), new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

            // Empty media means there is nothing to open. The touch listener is removed so one set
            // for an earlier reply cannot fire, and the area is dimmed to 0.2 with the
            // loading-error caption. With media, the area gets alpha 0.8 and the press caption.
            if (!reply.getMedia().isEmpty()) {
                mImageLayout.setOnTouchListener(new com.ixlelio.wsutils.a.b.a.LoggingActionTouchListener(mItemClickListener,
                    position));
                mImageLayout.setAlpha(0.8f);
                ((TextView) itemView.findViewById(R.id.pic_info))
                    .setText(R.string.message_image_press);
            } else {
                mImageLayout.setOnTouchListener(null);

                mImageLayout.setAlpha(0.2f);
                ((TextView) itemView.findViewById(R.id.pic_info))
                    .setText(R.string.message_image_error_loading);
            }

            // An empty creation value hides the anonymous time and clock. Otherwise both time
            // views get the same relative string and both clocks are tinted.
            if (reply.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                mTimeToGo.setText(com.ixlelio.gntutils.d.DateTimeUtils.getTimeResolvedString(mActivity,
                    reply.getCreated()));
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);
                mTimeToGoUser.setText(com.ixlelio.gntutils.d.DateTimeUtils.getTimeResolvedString(mActivity,
                    reply.getCreated()));
                com.ixlelio.gntutils.ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
                com.ixlelio.gntutils.ThemeUtils.setIconColor(mTimeIconUser, R.drawable.icon_clock);
            }
            setVotingLayout(reply, position);

            mMoreIcon.setVisibility(View.VISIBLE);
            mMoreIcon.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.ReplyAdapter.ACTION_SETTINGS, position);
                }
            });

            // The layout has no background of its own; a closed reply shown before made it grey.
            mMessageLayout.setBackground(null);
            // Runs after the background reset above, so a status colour it applies is not cleared
            // by that reset.
            reply.setStatusView(itemView, mMessageLayout);
            (itemView.findViewById(R.id.respond_layout)).setVisibility(View
                .GONE);

            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin,
                position, 1);

            // Stores the holder on its view so code that only has the view can get back to it.
            itemView.setTag(this);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
        // Cancels any Picasso request still aimed at mMessageImage, so a late result from the
        // previous reply is not drawn into the reused row.
        try {
            com.squareup.picasso.Picasso.get()
                .cancelRequest(mMessageImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

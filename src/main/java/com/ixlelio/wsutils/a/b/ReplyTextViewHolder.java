package com.ixlelio.wsutils.a.b;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;

/**
 * Binds one text Reply. Its background is the reply's own color at the configured opacity. The
 * action codes match the image reply holder: 0 up, 1 down, 2 more, 3 user image.
 */
public class ReplyTextViewHolder extends com.ixlelio.gntutils.a.a.a_2 {
    private static final String TAG = ReplyTextViewHolder.class.getName();
    private float mAlpha = 0.6f;
    private com.ixlelio.wsutils.base.b_2 mActivity;
    private com.ixlelio.gntutils.d_2 mSettings;
    private com.ixlelio.gntutils.a.a_2.c_2 mItemClickListener;
    private boolean mHasTopMargin;
    private TextView mReplyText;
    private TextView mTimeToGo;
    private View mReplyLayout;
    private View mVoteUp, mVoteDown;
    private ImageView mTimeIcon;
    private ImageView mMoreIcon;
    private TextView mAnonUID;
    private TextView mUser;
    private ImageView mUserImage;
    private ImageView mUserIcon;
    private TextView mTimeToGoUser;
    private ImageView mTimeIconUser;
    private LinearLayout mAnonUserLayout;
    private View mUserLayout; // named user layout with user image

    /**
     * This method makes the anonymous layout visible and colors the user icon itself, because
     * binding does not show that layout beforehand. Any failure is printed and skipped.
     */
    private void setAnonUserLayout() {
        try {
            mAnonUserLayout.setVisibility(View.VISIBLE);
            com.ixlelio.gntutils.d_2.b_2 colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            com.ixlelio.gntutils.d_2.c_2 colors = mSettings.getSettings().getStyle().getColors();

            if (colorScheme.equals(com.ixlelio.gntutils.d_2.b_2.DARK)) {
                mAnonUserLayout.setBackgroundColor(com.ixlelio.gntutils.c_2.adjustAlpha(colors.getText_icons_color(), mAlpha));
                mAnonUID.setTextColor(colors.getText_icons_color());
            } else if (colorScheme.equals(com.ixlelio.gntutils.d_2.b_2.BLACK)) {
                mAnonUserLayout.setBackgroundColor(com.ixlelio.gntutils.c_2.adjustAlpha(colors.getText_icons_color(), mAlpha));
                mAnonUID.setTextColor(colors.getText_icons_color());
            } else {
                int color = androidx.core.content.a.f.a(mActivity.getResources(), com.ixlelio.wsutils.a_2.d_2.LighterGrey);
                mAnonUserLayout.setBackgroundColor(com.ixlelio.gntutils.c_2.adjustAlpha(color, mAlpha));
                mAnonUID.setTextColor(colors.getText_icons_color());
            }

            com.ixlelio.wsutils.a.p.colorizeUserIcon(mUserIcon);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ReplyTextViewHolder(View itemView, com.ixlelio.wsutils.base.b_2 activity, boolean hasTopMargin,
                               com.ixlelio.gntutils.a.a_2.c_2 itemClickListener) {
        super(itemView);

        mActivity = activity;
        mSettings = com.ixlelio.gntutils.d_2.getInstance();
        mItemClickListener = itemClickListener;
        mHasTopMargin = hasTopMargin;

        mReplyLayout = itemView.findViewById(com.ixlelio.wsutils.a_2.g.reply_layout);
        mReplyText = itemView.findViewById(com.ixlelio.wsutils.a_2.g.message_text);
        mTimeToGo = itemView.findViewById(com.ixlelio.wsutils.a_2.g.time_to_go);
        mTimeToGoUser = itemView.findViewById(com.ixlelio.wsutils.a_2.g.time_to_go_user);
        mTimeIcon = itemView.findViewById(com.ixlelio.wsutils.a_2.g.clock);
        mTimeIconUser = itemView.findViewById(com.ixlelio.wsutils.a_2.g.clock_user);
        mVoteUp = itemView.findViewById(com.ixlelio.wsutils.a_2.g.vote_up_layout);
        mVoteDown = itemView.findViewById(com.ixlelio.wsutils.a_2.g.vote_down_layout);
        mMoreIcon = itemView.findViewById(com.ixlelio.wsutils.a_2.g.more_icon);

        mAnonUserLayout = itemView.findViewById(com.ixlelio.wsutils.a_2.g.anon_user_layout);
        mUserIcon = itemView.findViewById(com.ixlelio.wsutils.a_2.g.user_icon);

        mUserLayout = itemView.findViewById(com.ixlelio.wsutils.a_2.g.user_layout);
        mUserImage = itemView.findViewById(com.ixlelio.wsutils.a_2.g.user_image);
        mAnonUID = itemView.findViewById(com.ixlelio.wsutils.a_2.g.anon_uid);
        mUser = itemView.findViewById(com.ixlelio.wsutils.a_2.g.user);
    }

    /**
     * This copies the reply's vote fields into a Message for the voting helper, wires the buttons
     * and sizes the text margins for the voting area.
     */
    private void setVotingLayout(Reply reply, int postion) {
        Message mMsg = new Message();
        mMsg.setVotingEnabled(reply.isVotingEnabled());
        mMsg.setVote(reply.getVote());
        mMsg.setScore(reply.getScore());
        new com.ixlelio.wsutils.a.a.a_2(itemView, mMsg);

        // Disabled after notifying so repeat taps are not sent. Without a listener nothing
        // happens.
        mVoteUp.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(v, 0, postion);
                mVoteUp.setEnabled(false);
            }
        });

        mVoteDown.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(v, 1, postion);
                mVoteDown.setEnabled(false);
            }
        });

        ConstraintLayout.a_2 mReplyTextParams =
            (ConstraintLayout.a_2) mReplyText.getLayoutParams();
        // Without voting: 20dp top and bottom, 10dp right. With voting: 65dp right, the width
        // reserved for the vote controls, and no vertical margin.
        if (!reply.isVotingEnabled()) {
            int margin = com.ixlelio.gntutils.a_2.convertDpToPixel(20);
            mReplyTextParams.setMargins(0, margin, com.ixlelio.gntutils.a_2.convertDpToPixel(10),
                margin);
        } else {
            int voteLayoutWidth = com.ixlelio.gntutils.a_2.convertDpToPixel(65);
            mReplyTextParams.setMargins(0, 0, voteLayoutWidth, 0);
        }

        // Reassigned so the changed margins are applied to the view.
        mReplyText.setLayoutParams(mReplyTextParams);
    }

    @Override
    public void onBindViewHolder(Object _message, int position) {
        try {
            Reply reply = ((Reply) _message);

            // Opaque black is the default when the reply has no color. parseColor throws
            // IllegalArgumentException for unknown or badly formed values. Either caught type
            // falls back to the primary color, or stays black if there are no settings.
            int color = 0xFF000000;
            try {
                if (!reply.getColor().isEmpty()) {
                    color = Color.parseColor(reply.getColor());
                }
            } catch (IndexOutOfBoundsException | IllegalArgumentException ne) {
                ne.printStackTrace();
                if (mSettings != null) {
                    color = mSettings.getSettings().getStyle().getColors()
                        .getPrimary_color();
                }
            }

            // Replies with channel type "N" show the user name and image. Any other value shows
            // the anonymous layout. A null channel type throws and is caught below.
            if (reply.getChannelType().equals("N")) { //named user
                mAnonUserLayout.setVisibility(View.GONE);
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
                com.ixlelio.gntutils.a_2.setText(mUser, reply.getUser_From_Screenname());
                com.bumptech.glide.c_2.b(itemView.getContext())
                    .a(reply.getUserImage())
                    .a(mUserImage);
                mUserImage.setOnClickListener(v -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onActionClick(v, 3, position);
                    }
                });

                mUserLayout.setVisibility(View.VISIBLE);

            } else {
                mUserLayout.setVisibility(View.GONE);
                setAnonUserLayout();
                new com.ixlelio.wsutils.d.g(itemView, reply);
            }

            com.ixlelio.gntutils.o.setIconColor(mMoreIcon, com.ixlelio.wsutils.a_2.f.icon_more);
            (mMoreIcon).setVisibility(View.VISIBLE);

            mMoreIcon.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(v, 2, position);
                }
            });

            mReplyText.setText(reply.getMessage());
            if (reply.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                mTimeToGo.setText(com.ixlelio.gntutils.d.b_2.getTimeResolvedString(mActivity,
                    reply.getCreated()));
                mTimeToGoUser.setText(com.ixlelio.gntutils.d.b_2.getTimeResolvedString(mActivity,
                    reply.getCreated()));
                com.ixlelio.gntutils.o.setIconColor(mTimeIcon, com.ixlelio.wsutils.a_2.f.icon_clock);
                com.ixlelio.gntutils.o.setIconColor(mTimeIconUser, com.ixlelio.wsutils.a_2.f.icon_clock);
            }

            setVotingLayout(reply, position);

            // Opacity from the appearance settings is applied to the chosen color. A reply with no
            // color therefore gets black at that opacity.
            mReplyLayout.setBackgroundColor(com.ixlelio.gntutils.c_2.adjustAlpha(color, mSettings
                .getSettings().getStyle()
                .getAppearance()
                .getOpacity()));

            reply.setStatusView(itemView, mReplyLayout);
            // Set for every reply; its layout is hidden for named users.
            mAnonUID.setText(String.valueOf(reply.getAnonUID()));
            (itemView.findViewById(com.ixlelio.wsutils.a_2.g.respond_layout)).setVisibility(View
                .GONE);
            // Applied inside the try, so unlike the system message holder, a failed bind skips
            // both margin and tag.
            com.ixlelio.gntutils.a.a_2.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            itemView.setTag(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
    }
}

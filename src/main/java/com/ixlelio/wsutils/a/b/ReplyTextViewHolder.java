/*
 * Binds a text reply into one list row, showing either a named-user header with a Glide-loaded
 * avatar or a tinted anonymous badge. The reply's own colour string, with a fallback when it
 * cannot be parsed, becomes the row background at the theme's opacity. setVotingLayout draws the
 * vote area and also sets the text margins to leave room for it or not. Click listeners for votes,
 * profile and settings report the position from this bind to the adapter's listener. Views are
 * cached in the constructor and reused on each rebind.
 */
package com.ixlelio.wsutils.a.b;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Message;
import com.ixlelio.wsutils.objects.Reply;

public class ReplyTextViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = ReplyTextViewHolder.class.getName();
    /**
     * Alpha passed to adjustAlpha for the anonymous badge background.
     */
    private float mAlpha = 0.6f;
    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private com.ixlelio.gntutils.DefaultSettings mSettings;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener;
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
     * Shows the badge and tints it. DARK and BLACK schemes use the text/icon colour at mAlpha and
     * other schemes use LighterGrey at mAlpha, while the UID text always takes the text/icon
     * colour. It then colours the user icon. Any exception is printed and the remaining steps are
     * skipped.
     */
    private void setAnonUserLayout() {
        try {
            mAnonUserLayout.setVisibility(View.VISIBLE);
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

            com.ixlelio.wsutils.a.ReplyAdapter.colorizeUserIcon(mUserIcon);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up each child view by id once. A missing id leaves its field null, and binding then
     * fails inside onBindViewHolder's catch.
     */
    public ReplyTextViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin,
                               com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
        super(itemView);

        mActivity = activity;
        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
        mItemClickListener = itemClickListener;
        mHasTopMargin = hasTopMargin;

        mReplyLayout = itemView.findViewById(R.id.reply_layout);
        mReplyText = itemView.findViewById(R.id.message_text);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mTimeToGoUser = itemView.findViewById(R.id.time_to_go_user);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mTimeIconUser = itemView.findViewById(R.id.clock_user);
        mVoteUp = itemView.findViewById(R.id.vote_up_layout);
        mVoteDown = itemView.findViewById(R.id.vote_down_layout);
        mMoreIcon = itemView.findViewById(R.id.more_icon);

        mAnonUserLayout = itemView.findViewById(R.id.anon_user_layout);
        mUserIcon = itemView.findViewById(R.id.user_icon);

        mUserLayout = itemView.findViewById(R.id.user_layout);
        mUserImage = itemView.findViewById(R.id.user_image);
        mAnonUID = itemView.findViewById(R.id.anon_uid);
        mUser = itemView.findViewById(R.id.user);
    }

    /**
     * Feeds a throwaway Message with the reply's voting state to VotingControls, which is not
     * kept, then wires both vote views to report with this bind's position.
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
                // Disabled after one reported click so a second tap does not resend the vote.
                mVoteUp.setEnabled(false);
            }
        });

        mVoteDown.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.ReplyAdapter.ACTION_VOTE_DOWN, position);
                mVoteDown.setEnabled(false);
            }
        });

        ConstraintLayout.LayoutParams replyTextParams =
            (ConstraintLayout.LayoutParams) mReplyText.getLayoutParams();
        // Margins are set on every bind so a recycled row never keeps spacing from the other case.
        // With voting off, the text gets 20 dp above and below and 10 dp on the right. With voting
        // on, it gets no vertical margin and 65 dp on the right, the width the code names for the
        // vote layout.
        if (!reply.isVotingEnabled()) {
            int margin = com.ixlelio.gntutils.Utils.convertDpToPixel(20);
            replyTextParams.setMargins(0, margin, com.ixlelio.gntutils.Utils.convertDpToPixel(10),
                margin);
        } else {
            int voteLayoutWidth = com.ixlelio.gntutils.Utils.convertDpToPixel(65);
            replyTextParams.setMargins(0, 0, voteLayoutWidth, 0);
        }

        mReplyText.setLayoutParams(replyTextParams);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        try {
            // Every exception, including a failed cast, is caught and printed, and the rest of the
            // bind is skipped.
            Reply reply = ((Reply) object);

            // Opaque black is the default when the reply's colour string is empty. A string
            // Color.parseColor rejects falls back to the theme's primary colour. For example,
            // "#336699" is used as given, while an unknown name such as "blueish" yields the
            // primary colour.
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

            // Every type other than "N" is shown as anonymous.
            if (reply.getChannelType().equals("N")) { //named user
                mAnonUserLayout.setVisibility(View.GONE);
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
                com.ixlelio.gntutils.Utils.setText(mUser, reply.getUser_From_Screenname());
                com.bumptech.glide.Glide.with(itemView.getContext())
                    .load(reply.getUserImage())
                    .into(mUserImage);
                // Reports the position captured at this bind.
                mUserImage.setOnClickListener(v -> {
                    if (mItemClickListener != null) {
                        mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.MessageAdapter.ACTION_LAUNCH_PROFILE, position);
                    }
                });

                mUserLayout.setVisibility(View.VISIBLE);

            } else {
                mUserLayout.setVisibility(View.GONE);
                setAnonUserLayout();
                // The sender object is not kept; only its constructor's effect on itemView
                // matters.
                new com.ixlelio.wsutils.d.AnonymousSender(itemView, reply);
            }

            com.ixlelio.gntutils.ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);
            (mMoreIcon).setVisibility(View.VISIBLE);

            mMoreIcon.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.ReplyAdapter.ACTION_SETTINGS, position);
                }
            });

            mReplyText.setText(reply.getMessage());
            // An empty creation value hides the anonymous time and clock. Otherwise both time
            // views show the same relative string and both clocks are tinted.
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

            // The colour chosen above becomes the row background, with the appearance opacity
            // applied through adjustAlpha.
            mReplyLayout.setBackgroundColor(com.ixlelio.gntutils.ColorUtils.adjustAlpha(color, mSettings
                .getSettings().getStyle()
                .getAppearance()
                .getOpacity()));

            // Runs after the background is set, so status styling applied to mReplyLayout takes
            // effect over it.
            reply.setStatusView(itemView, mReplyLayout);
            mAnonUID.setText(String.valueOf(reply.getAnonUID()));
            (itemView.findViewById(R.id.respond_layout)).setVisibility(View
                .GONE);
            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            // Stores the holder on its view for code that only has the view.
            itemView.setTag(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
    }
}

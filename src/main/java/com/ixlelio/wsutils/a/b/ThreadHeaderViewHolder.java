/*
 * Binds a Message to the first row of a thread: its text or picture, its background colour, the
 * creation time, the sender, the voting controls and the status view, then the row margin. Every
 * click and touch goes to the one OnItemClickListener with this bind's position. The more icon
 * sends ACTION_SETTINGS, the picture layout passes touches to ActionTouchListener, and
 * VotingControls wires its buttons to the same listener. onViewRecycled cancels any Picasso
 * request still pending for the picture view.
 */
package com.ixlelio.wsutils.a.b;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Message;

/**
 * The first row of a message thread: the message itself, as text on its colour or as a picture
 * that opens over the whole screen while pressed (actions 5 and 6). Action codes: 0 up, 1 down,
 * 2 more.
 */
public class ThreadHeaderViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

    private static final String TAG = ThreadHeaderViewHolder.class.getName();

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private com.ixlelio.gntutils.DefaultSettings mSettings;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener;
    private boolean mHasTopMargin;
    private View mMessageLayout;
    private TextView mMessageText;
    private View mImageLayout;
    private ImageView mMessageImage;
    private TextView mPicInfo;
    private TextView mTimeToGo;
    private ImageView mTimeIcon;
    private ImageView mMoreIcon;
    private View mUserLayout;
    private ImageView mUserImage;
    private TextView mUser;

    public ThreadHeaderViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin,
              com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
        super(itemView);
        mActivity = activity;
        // May be null; when it is, the colour step is skipped and the background keeps whatever an
        // earlier bind set.
        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
        mHasTopMargin = hasTopMargin;
        mItemClickListener = itemClickListener;

        mMessageLayout = itemView.findViewById(R.id.message_layout);
        mMessageText = itemView.findViewById(R.id.message_text);
        mImageLayout = itemView.findViewById(R.id.message_pic_layout);
        mMessageImage = itemView.findViewById(R.id.message_pic);
        mPicInfo = itemView.findViewById(R.id.pic_info);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mMoreIcon = itemView.findViewById(R.id.more_icon);
        mUserLayout = itemView.findViewById(R.id.user_layout);
        mUserImage = itemView.findViewById(R.id.user_image);
        mUser = itemView.findViewById(R.id.user);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        // Any exception is only printed and ends the bind at that point, leaving the later views
        // as the previous bind left them. This includes a ClassCastException for a non-Message, or
        // a null from getMessage, getType, getMedia, getCreated or getChanneltype.
        try {
            final Message message = (Message) object;

            com.ixlelio.gntutils.ThemeUtils.setIconColor(mMoreIcon, R.drawable.icon_more);
            // The lambda captures the position of this bind; each bind replaces the listener, so a
            // recycled row reports its new position.
            mMoreIcon.setOnClickListener(v -> {
                if (mItemClickListener != null) mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.ReplyAdapter.ACTION_SETTINGS, position);
            });

            mMessageText.setText(message.getMessage());
            // An empty text hides the text view, for example on a picture-only message.
            mMessageText.setVisibility(message.getMessage().isEmpty() ? View.GONE : View.VISIBLE);

            // The type check is case-sensitive. Any type other than "PIC" hides the picture and
            // drops its touch listener, so a recycled row that showed a picture no longer reacts
            // to presses.
            if (message.getType().equals("PIC")) {
                mImageLayout.setVisibility(View.VISIBLE);
                com.ixlelio.gntutils.Utils.loadImageWithErrorHandling(mActivity, mMessageImage, message.getMedia(), null);
                // With empty media the load above is still started, but no touch listener is
                // attached and the error text replaces the press hint.
                if (!message.getMedia().isEmpty()) {
                    mImageLayout.setOnTouchListener(new com.ixlelio.wsutils.a.b.a.ActionTouchListener(mItemClickListener, position));
                    mPicInfo.setText(R.string.message_image_press);
                } else {
                    mImageLayout.setOnTouchListener(null);
                    mPicInfo.setText(R.string.message_image_error_loading);
                }
            } else {
                mImageLayout.setOnTouchListener(null);
                mImageLayout.setVisibility(View.GONE);
            }

            // A text message keeps its colour in the thread; a bad colour falls back to the
            // primary colour.
            if (mSettings != null) {
                int color = mSettings.getSettings().getStyle().getColors().getPrimary_color();
                try {
                    // An empty colour keeps the primary colour. A value like "#FF0000" replaces
                    // it, and an unparseable one throws IllegalArgumentException, is printed and
                    // also keeps the primary.
                    if (!message.getColor().isEmpty()) {
                        color = Color.parseColor(message.getColor());
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // The settings opacity is applied to whichever colour won above.
                mMessageLayout.setBackgroundColor(com.ixlelio.gntutils.ColorUtils.adjustAlpha(color,
                        mSettings.getSettings().getStyle().getAppearance().getOpacity()));
            }

            // With no creation time, both the time text and the clock icon are hidden.
            if (message.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                mTimeToGo.setText(com.ixlelio.gntutils.d.DateTimeUtils.getTimeResolvedString(mActivity, message.getCreated()));
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);
                com.ixlelio.gntutils.ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            }

            // Only channel type "N" shows the sender's name and picture. Every other type hides
            // the user layout and hands the row and message to AnonymousSender.
            if (message.getChanneltype().equals("N")) {
                com.ixlelio.gntutils.Utils.setText(mUser, message.getUser_From_Screenname());
                com.bumptech.glide.Glide.with(itemView.getContext()).load(message.getUserImage()).into(mUserImage);
                mUserLayout.setVisibility(View.VISIBLE);
            } else {
                mUserLayout.setVisibility(View.GONE);
                new com.ixlelio.wsutils.d.AnonymousSender(itemView, message);
            }

            // A new VotingControls is built on every bind, so its listeners carry the current
            // position.
            new com.ixlelio.wsutils.a.a.VotingControls(itemView, message).setVotingClickListeners(mItemClickListener, position);

            message.setStatusView(itemView, mMessageLayout);

            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
            // The holder itself is the tag, so code holding only the row view can reach it.
            itemView.setTag(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
        try {
            com.squareup.picasso.Picasso.get().cancelRequest(mMessageImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

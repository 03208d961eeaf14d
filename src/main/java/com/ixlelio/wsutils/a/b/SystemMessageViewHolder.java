/*
 * Binds a system message into one list row on the theme's accent colour. The sender name comes
 * from the settings' display name, and the body is rendered as HTML with link taps sent to
 * launchLink. The text margins leave room for vote controls only when voting is enabled, and
 * whole-row taps go to the adapter's item listener. The row's context is cast to Activity and
 * AppCompatActivity, so the row must live in such an activity.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.objects.Message;

public class SystemMessageViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = SystemMessageViewHolder.class.getName();
    private boolean mHasTopMargin = false;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener;
    /**
     * Settings instance taken once, when the holder is built, and read on every bind.
     */
    private com.ixlelio.gntutils.DefaultSettings mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
    private View mMessageLayout;
    private TextView mMessageText;
    private TextView mTimeToGo;
    private ImageView mTimeIcon;
    private TextView mSysName;

    public SystemMessageViewHolder(View itemView, boolean hasTopMargin,
                                   com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener itemClickListener) {
        super(itemView);
        mHasTopMargin = hasTopMargin;
        mItemClickListener = itemClickListener;

        mMessageLayout = itemView.findViewById(R.id.message_layout);
        mMessageText = itemView.findViewById(R.id.message_text);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mSysName = itemView.findViewById(R.id.sys_name);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        try {
            // A non-Message object throws ClassCastException here, which the catch prints,
            // skipping the rest of the try.
            Message message = ((Message) object);

            mMessageLayout.setBackgroundColor(
                mSettings.getSettings().getStyle()
                    .getColors().getAccent_color());

            if (message.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {
                mTimeToGo.setText(com.ixlelio.gntutils.d.DateTimeUtils
                    .getTimeResolvedString((Activity) itemView.getContext(),
                        message.getCreated()));
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);
                com.ixlelio.gntutils.ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);
            }

            // The label is the settings' display name, the same for every system message, not a
            // value from the message.
            com.ixlelio.gntutils.Utils.setText(mSysName, mSettings.getDisplay_name());

            //set text view Html
            com.ixlelio.gntutils.m.HtmlUtils.setTextViewHTML(mMessageText, message.getMessage(), this::launchLink);

            ConstraintLayout.LayoutParams messageTextParams =
                (ConstraintLayout.LayoutParams) mMessageText.getLayoutParams();
            // Same margin rule as reply text: 20 dp above and below and 10 dp right without
            // voting, or 65 dp right with voting. In the voting case VotingControls also attaches
            // the vote click handlers.
            if (!message.isVotingEnabled()) {
                int margin = com.ixlelio.gntutils.Utils
                    .convertDpToPixel(20);
                messageTextParams.setMargins(0, margin, com.ixlelio.gntutils.Utils
                    .convertDpToPixel(10), margin);
            } else {
                int voteLayoutWidth = com.ixlelio.gntutils.Utils.convertDpToPixel(65);
                messageTextParams.setMargins(0, 0, voteLayoutWidth, 0);
                new com.ixlelio.wsutils.a.a.VotingControls(itemView, message)
                    .setVotingClickListeners(mItemClickListener, position);
            }

            // Reports the position captured at this bind.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try, so margins and the tag are applied even if part of the binding
        // failed.
        com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) itemView.getContext(), itemView,
            mHasTopMargin, position, 1);
        itemView.setTag(this);
    }

    /**
     * The cast needs the row's context to be an AppCompatActivity; otherwise a link tap throws
     * ClassCastException.
     */
    private void launchLink(String url) {
        WSFragmentActivity.launchHTMLFromUrl((androidx.appcompat.app.AppCompatActivity) itemView.getContext(), url);
    }

    @Override
    public void onViewRecycled() {
    }
}

/*
 * Binds a system message row that the user can dismiss for good. Tapping the cancel area records
 * the message key as removed in the default SharedPreferences and reports a hide action, and
 * isSysRemoved lets other code check that flag later. Each bind also colors the layout and cancel
 * icon from the settings, sets the time, the sender name from the settings, HTML message text with
 * tappable links and the reply count, and adjusts text margins depending on whether voting is
 * enabled. Margin and tag are applied after the try so they run even if binding fails.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.WSFragmentActivity;
import com.ixlelio.wsutils.objects.Message;

public class SysMessageViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

    private static final String TAG = SysMessageViewHolder.class.getName();

    private TextView mMessageText;
    private TextView mReplies;
    private ImageView mTimeIcon;
    private TextView mTimeToGo;
    private ImageView mReplyIcon;
    /**
     * The initial false is always overwritten by the constructor.
     */
    private boolean mHasTopMargin = false;
    private TextView mSysName;
    private ImageView mIconRespond;
    private View mMessageLayout;
    private View mCancelLayout;
    private ImageView mCancelIcon;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener mItemClickListener;

    private com.ixlelio.gntutils.DefaultSettings mSettings;

    public SysMessageViewHolder(View itemView, boolean hasTopMargin, final com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener clickListener) {
        super(itemView);

        this.mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();

        this.mHasTopMargin = hasTopMargin;
        this.mItemClickListener = clickListener;

        mCancelLayout = itemView.findViewById(R.id.cancel_layout);
        mCancelIcon = itemView.findViewById(R.id.cancel_icon);
        mMessageLayout = itemView.findViewById(R.id.message_layout);
        mMessageText = itemView.findViewById(R.id.message_text);
        mTimeToGo = itemView.findViewById(R.id.time_to_go);
        mReplies = itemView.findViewById(R.id.replies);
        mTimeIcon = itemView.findViewById(R.id.clock);
        mReplyIcon = itemView.findViewById(R.id.reply_icon);
        mSysName = itemView.findViewById(R.id.sys_name);
        mIconRespond = itemView.findViewById(R.id.icon_respond);

    }


    /**
     * Returns false for any key never saved. Only saveSysRemoved writes this flag, and it only
     * ever writes true.
     */
    public static boolean isSysRemoved(Context context, String key) {
        SharedPreferences prefs = com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(context);


        return prefs.getBoolean(key, false);

    }

    private static void saveSysRemoved(Context context, String key) {
        SharedPreferences prefs = com.ixlelio.gntutils.Utils.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a check right after a dismissal already sees true.
        prefs.edit().putBoolean(key, true).apply();
    }

    @Override
    public void onViewRecycled() {

    }

    /**
     * Starts from the theme background color. WHITE switches to black and LIGHT to the primary
     * color; any other scheme, or null settings, keeps the background color.
     */
    private void setCancelIconAccordingToColorScheme() {
        int cancelColor = com.ixlelio.gntutils.ThemeUtils.getBackgroundColor(this.itemView.getContext());


        if (mSettings != null) {
            com.ixlelio.gntutils.DefaultSettings.ColorScheme colorScheme = this.mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
            com.ixlelio.gntutils.DefaultSettings.AppColors colors = this.mSettings.getSettings().getStyle().getColors();


            if (colorScheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.WHITE)) {
                cancelColor = Color.BLACK;

            } else if (colorScheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.LIGHT)) {
                cancelColor = colors.getPrimary_color();
            }

        }

        Drawable drawableCancel = androidx.core.content.res.ResourcesCompat.getDrawable(this.itemView.getResources(), R.drawable.icon_cancel_filled, null);
        if (drawableCancel != null) {
            try {
                drawableCancel.setColorFilter(cancelColor, PorterDuff.Mode.SRC_ATOP);

                mCancelIcon.setBackground(drawableCancel);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            final Message message = (Message) object;


            com.ixlelio.gntutils.ThemeUtils.setIconColor(mReplyIcon, R.drawable.icon_reply);
            com.ixlelio.gntutils.ThemeUtils.setIconColor(mIconRespond, R.drawable.icon_double_right);


            // Reads the settings without a null check, so a null settings instance throws here and
            // the catch skips the rest of the bind.
            this.mMessageLayout.setBackgroundColor(this.mSettings.getSettings().getStyle().getColors().getAccent_color());

            setCancelIconAccordingToColorScheme();


            // The removed flag is saved only when a listener exists, so with no listener a tap
            // neither persists nor hides anything.
            mCancelLayout.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    saveSysRemoved(this.itemView.getContext(), message.getMessageKey());
                    mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.MessageAdapter.ACTION_HIDE_SYS, position);
                }
            });

            // An empty created string hides the time and clock; otherwise the relative time needs
            // the context to be an Activity.
            if (message.getCreated().isEmpty()) {
                mTimeToGo.setVisibility(View.GONE);
                mTimeIcon.setVisibility(View.GONE);
            } else {

                mTimeToGo.setText(com.ixlelio.gntutils.d.DateTimeUtils.getTimeResolvedString((Activity) this.itemView.getContext(), message.getCreated()));
                mTimeToGo.setVisibility(View.VISIBLE);
                mTimeIcon.setVisibility(View.VISIBLE);

                com.ixlelio.gntutils.ThemeUtils.setIconColor(mTimeIcon, R.drawable.icon_clock);

            }

            com.ixlelio.gntutils.Utils.setText(mSysName,mSettings.getDisplay_name());

            // Links in the HTML open through WSFragmentActivity, which requires the row's context
            // to be an AppCompatActivity.
            com.ixlelio.gntutils.m.HtmlUtils.setTextViewHTML(mMessageText, message.getMessage(), link -> WSFragmentActivity.launchHTMLFromUrl((androidx.appcompat.app.AppCompatActivity) itemView.getContext(), link));

            mReplies.setText(String.valueOf(message.getReplies()));


            // The text's layout params are edited in place. Without voting, the text gets 20 dp
            // top and bottom and 10 dp on the right; with voting, top and bottom drop to zero and
            // 65 dp on the right leaves room for the voting controls.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mMessageText.getLayoutParams();
            if (!message.isVotingEnabled()) {
                int fullMargin = com.ixlelio.gntutils.Utils.convertDpToPixel(20);
                params.setMargins(0, fullMargin, com.ixlelio.gntutils.Utils.convertDpToPixel(10), fullMargin);
            } else {
                params.setMargins(0, 0, com.ixlelio.gntutils.Utils.convertDpToPixel(65), 0);
                new com.ixlelio.wsutils.a.a.VotingControls(this.itemView, message).setVotingClickListeners(mItemClickListener, position);
            }


            // Row taps report onItemClick; the cancel area has its own listener and sends the hide
            // action instead.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so margin and tag are applied even when the bind above failed partway.
        com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) this.itemView.getContext(), this.itemView, mHasTopMargin, position, 1);
        this.itemView.setTag(this);
    }

}

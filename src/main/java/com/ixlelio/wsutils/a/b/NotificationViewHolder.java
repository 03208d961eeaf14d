/*
 * Binds a StatusBarNotification to a history row. Title and text are read from the notification's
 * extras, and the post time is formatted as a short date and time. Taps on the foreground and on
 * the delete button go to the NotificationAdapter listener, the delete with ACTION_DELETE. The
 * whole bind sits in one try block. A cast or lookup failure therefore only prints a stack trace,
 * and views not yet set keep their earlier content.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.wsutils.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Row of the notification history: title, text and time of one of the app's notifications. The
 * foreground can be swiped aside (SwipeForegroundCallback) to show the delete button behind it.
 */
public class NotificationViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = NotificationViewHolder.class.getName();

    public RelativeLayout mViewForeground;
    public RelativeLayout mViewBackground;

    private com.ixlelio.wsutils.a.NotificationAdapter.OnItemClickListener mItemClickListener;

    private TextView mTitle;
    private TextView mText;
    private TextView mTime;
    private View mDeleteButton;

    public NotificationViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, com.ixlelio.wsutils.a.NotificationAdapter.OnItemClickListener listener) {
        super(itemView);
        mItemClickListener = listener;

        mViewForeground = itemView.findViewById(R.id.view_foreground);
        mViewBackground = itemView.findViewById(R.id.view_background);
        mTitle = itemView.findViewById(R.id.title);
        mText = itemView.findViewById(R.id.text);
        mTime = itemView.findViewById(R.id.time);
        mDeleteButton = itemView.findViewById(R.id.delete_button);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        try {
            StatusBarNotification notification = (StatusBarNotification) object;
            Bundle extras = notification.getNotification().extras;

            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
            // A missing title or text is shown as empty, which also clears text left over from a
            // reused row.
            mTitle.setText(title != null ? title : "");
            mText.setText(text != null ? text : "");
            // getPostTime is milliseconds since the epoch, which Date takes directly. The
            // formatter uses the device's default locale and time zone.
            mTime.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(notification.getPostTime())));

            // The position is read at click time, so rows removed above this one do not shift it.
            mViewForeground.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    // getAdapterPosition returns NO_POSITION (-1) while the row is being removed,
                    // and the listener receives that value unchanged.
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
            mDeleteButton.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onActionClick(v, com.ixlelio.wsutils.a.NotificationAdapter.ACTION_DELETE, getAdapterPosition());
                }
            });
        } catch (Exception e) {
            // The failure is only printed, and the row stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * There is nothing to release, because this row loads no images.
     */
    @Override
    public void onViewRecycled() {
    }
}

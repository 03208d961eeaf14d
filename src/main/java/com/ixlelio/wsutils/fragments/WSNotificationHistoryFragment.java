/*
 * Lists the app's active status bar notifications. onCreateView builds the list, the adapter and
 * the swipe helper. onResume calls refresh, which reloads the notifications from
 * NotificationManager sorted by post time, newest first. A tap sends the notification's content
 * intent. The delete action and a swipe to the left or right both go to deleteNotification, which
 * cancels the notification in the system and removes its row. The empty view follows the row count
 * after every change.
 */
package com.ixlelio.wsutils.fragments;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.NotificationAdapter;
import com.ixlelio.wsutils.a.SwipeForegroundCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The notifications the app keeps in the status bar, newest first. A tap opens what the
 * notification opens; its delete button or a swipe removes it.
 */
public class WSNotificationHistoryFragment extends com.ixlelio.wsutils.base.WSBaseFragment {

    private static final String TAG = WSNotificationHistoryFragment.class.getName();

    private NotificationAdapter mAdapter;
    private TextView mEmptyView;
    private NotificationManager mNotificationManager;

    public static WSNotificationHistoryFragment newInstance() {
        return new WSNotificationHistoryFragment();
    }

    private NotificationAdapter.OnItemClickListener mOnItemClickListener = new NotificationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A negative position means no row and is ignored.
            if (position < 0) return;
            StatusBarNotification notification = (StatusBarNotification) mAdapter.get(position);
            // A notification without a content intent does nothing on tap.
            PendingIntent intent = notification.getNotification().contentIntent;
            if (intent != null) {
                try {
                    intent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onActionClick(View view, int id, int position) {
            if (id == NotificationAdapter.ACTION_DELETE) {
                deleteNotification(position);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_object_list, container, false);
        try {
            // Any failure while building the views is printed. The adapter may then stay null, and
            // refresh returns early.
            mNotificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            mEmptyView = view.findViewById(R.id.empty_view);
            mEmptyView.setText(R.string.no_notifications);
            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mAdapter = new NotificationAdapter(mActivity);
            mAdapter.setOnItemClickListener(mOnItemClickListener);
            mRecyclerView.setAdapter(mAdapter);
            // Swipes in both directions delete, and the callback gets the adapter position of the
            // swiped row.
            new ItemTouchHelper(new SwipeForegroundCallback(getContext(), 0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                    (viewHolder, direction, position) -> deleteNotification(position))).attachToRecyclerView(mRecyclerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list in step with notifications that were posted or
        // cleared while the screen was away.
        refresh();
    }

    @Override
    public void refresh() {
        if (mAdapter == null) return;
        // The list is rebuilt from scratch, so rows for notifications cleared outside the app
        // disappear.
        mAdapter.clear();
        // The system lists an app's notifications from Android 6 on; before, the list stays empty.
        if (mNotificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = mNotificationManager.getActiveNotifications();
            // The comparator puts larger post times first: times 100 and 200 sort as 200, then
            // 100.
            Arrays.sort(notifications, (a, b) -> Long.compare(b.getPostTime(), a.getPostTime()));
            mAdapter.addAll(new ArrayList<>(Arrays.asList(notifications)));
        }
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void deleteNotification(int position) {
        // A stale position, such as one from a row that was already removed, is ignored instead of
        // throwing.
        if (position < 0 || position >= mAdapter.getItemCount()) return;
        StatusBarNotification notification = (StatusBarNotification) mAdapter.get(position);
        // Tag and id together select the notification to cancel.
        mNotificationManager.cancel(notification.getTag(), notification.getId());
        mAdapter.remove(position);
        // notifyItemRemoved updates only the removed row instead of redrawing the whole list.
        mAdapter.notifyItemRemoved(position);
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}

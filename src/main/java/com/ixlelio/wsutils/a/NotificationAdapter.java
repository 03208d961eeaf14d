/*
 * Supplies the rows of a notification history list. Each row is inflated from the
 * notification_history_item layout and wrapped in a NotificationViewHolder, which gets the
 * activity and the click listener.
 */
package com.ixlelio.wsutils.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.b.NotificationViewHolder;

import java.util.ArrayList;

public class NotificationAdapter extends com.ixlelio.gntutils.a.BaseRecyclerAdapter {

    private static final String TAG = NotificationAdapter.class.getName();
    public static final int ACTION_DELETE = 0;
    /**
     * Set through setOnItemClickListener and null until then. Each holder receives it when the
     * holder is created.
     */
    private OnItemClickListener mItemClickListener;
    private   com.ixlelio.wsutils.base.WSBaseActivity mActivity;



    public NotificationAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public ArrayList<Object> filterData(String filter) {
        return null;
    }

    @Override
    public com.ixlelio.gntutils.a.a.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_history_item, parent, false);
        // The holder gets the listener held at this moment. setOnItemClickListener must therefore
        // run before rows are created, because holders made earlier keep the old, possibly null,
        // listener.
        return new NotificationViewHolder(view, mActivity, mItemClickListener);
    }


    public interface OnItemClickListener{

        void onItemClick(View view, int position);

        void onActionClick(View view, int id, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }


}

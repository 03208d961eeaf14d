package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.RelativeLayout;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.InvitationAdapter;

/**
 * Row of a container subscription. It can be swiped away: the foreground moves, the background
 * (the delete sign) stays (SwipeForegroundCallback).
 */
public class ContainerSubscriptionViewHolder extends AppSubscriptionViewHolder {
    private static final String TAG = "com.ixlelio.wsutils.a.b.ContainerSubscriptionViewHolder";

    public RelativeLayout mViewForeground;
    public RelativeLayout mViewBackground;

    public ContainerSubscriptionViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, InvitationAdapter.OnItemClickListener listener) {
        super(itemView, activity, hasTopMargin, listener);
        mViewForeground = itemView.findViewById(R.id.view_foreground);
        mViewBackground = itemView.findViewById(R.id.view_background);
    }
}

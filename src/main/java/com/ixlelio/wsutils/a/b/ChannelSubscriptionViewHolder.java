package com.ixlelio.wsutils.a.b;

import android.view.View;

import com.ixlelio.wsutils.a.InvitationAdapter;

/**
 * Row of a channel subscription or channel invitation; it shows what the app row shows.
 */
public class ChannelSubscriptionViewHolder extends AppSubscriptionViewHolder {
    private static final String TAG = "com.ixlelio.wsutils.a.b.ChannelSubscriptionViewHolder";

    public ChannelSubscriptionViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, InvitationAdapter.OnItemClickListener listener) {
        super(itemView, activity, hasTopMargin, listener);
    }
}

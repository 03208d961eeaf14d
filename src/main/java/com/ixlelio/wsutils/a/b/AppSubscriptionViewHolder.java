/*
 * Fills one row from either a Subscriptions.Subscription or an Invitations.Invitation, chosen by
 * runtime type. Both put their title into the title view. An invitation also shows its key
 * underneath, and only a subscription shows the delete icon. Row clicks and delete clicks both
 * pass the original object to the InvitationAdapter listener, the delete with ACTION_DELETE. The
 * channel and container subscription rows extend this class and reuse the binding as it is.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.InvitationAdapter;
import com.ixlelio.wsutils.objects.Invitations;
import com.ixlelio.wsutils.objects.Subscriptions;

/**
 * Row of an app subscription or app invitation: its title, the key of an invitation, and for a
 * subscription a delete button.
 */
public class AppSubscriptionViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = "com.ixlelio.wsutils.a.b.AppSubscriptionViewHolder";

    protected com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    protected boolean mHasTopMargin;
    protected InvitationAdapter.OnItemClickListener mItemClickListener;

    protected TextView mTitle;
    protected TextView mSubTitle;
    protected ImageView mDelete;

    public AppSubscriptionViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, InvitationAdapter.OnItemClickListener listener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = listener;

        mTitle = itemView.findViewById(R.id.title);
        mSubTitle = itemView.findViewById(R.id.sub_title);
        mDelete = itemView.findViewById(R.id.button_delete);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        // Any other object type keeps these defaults, so the row shows blank texts and no delete
        // icon instead of stale values from its previous item.
        String title = "";
        String subTitle = "";
        boolean deletable = false;
        if (object instanceof Subscriptions.Subscription) {
            title = ((Subscriptions.Subscription) object).getTitle();
            deletable = true;
        } else if (object instanceof Invitations.Invitation) {
            title = ((Invitations.Invitation) object).getTitle();
            subTitle = ((Invitations.Invitation) object).getKey();
        }

        mTitle.setText(title);
        mSubTitle.setText(subTitle);
        // The subtitle collapses when empty, so an invitation whose key is empty looks like a
        // subscription row without a delete icon.
        mSubTitle.setVisibility(subTitle.isEmpty() ? View.GONE : View.VISIBLE);

        itemView.setOnClickListener(view -> {
            if (mItemClickListener != null) mItemClickListener.onItemClick(view, object);
        });

        mDelete.setVisibility(deletable ? View.VISIBLE : View.GONE);
        // The listener is attached even when the icon is GONE. A GONE view receives no clicks, so
        // only subscriptions can report a delete.
        mDelete.setOnClickListener(view -> {
            if (mItemClickListener != null) mItemClickListener.onActionClick(view, object, InvitationAdapter.ACTION_DELETE);
        });

        // This runs on every bind because the helper is given the position, which changes when a
        // view is reused.
        com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
    }
}

/*
 * Builds invitation rows for apps, channels or containers, with one kind per adapter.
 * onCreateViewHolder switches on the view type given to the constructor and ignores its viewType
 * argument, so every row uses the same layout and holder. Each holder receives the activity,
 * margin flag and click listener when it is created. filterData keeps App items whose display name
 * contains the filter, and resolveType turns a kind code into its lower-case name.
 */
package com.ixlelio.wsutils.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.gntutils.a.BaseRecyclerAdapter;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.b.UnknownViewHolder;
import com.ixlelio.wsutils.a.b.AppSubscriptionViewHolder;
import com.ixlelio.wsutils.a.b.ContainerSubscriptionViewHolder;
import com.ixlelio.wsutils.a.b.ChannelSubscriptionViewHolder;
import com.ixlelio.wsutils.objects.App;

import java.util.ArrayList;

public class InvitationAdapter extends BaseRecyclerAdapter {
	/**
	 * Kind codes for the constructor's viewType. ACTION_DELETE is an action code with its own
	 * numbering.
	 */
	public static final int APP = 0;
	public static final int CHANNEL = 1;
    public static final int CONTAINER = 2;
	public static final int ACTION_DELETE = 0;

	private static final String TAG = InvitationAdapter.class.getName();
	private int mViewType;
	private boolean mHasTopMargin;

	public interface OnItemClickListener {
		void onActionClick(View v, Object object, int action);

		void onItemClick(View view, Object object);
	}

	private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
	private InvitationAdapter.OnItemClickListener mItemClickListener;

	public InvitationAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, InvitationAdapter.OnItemClickListener listener, int viewType) {
		mActivity = activity;
		mHasTopMargin = hasTopMargin;
		mItemClickListener = listener;
		mViewType = viewType;
	}

	@Override
	public ArrayList<Object> filterData(String pFilter) {
		// Case-insensitive substring match on display names. Items that are not App are always
		// dropped, so an adapter of channels or containers filters down to nothing.
		pFilter = pFilter.toLowerCase();
		ArrayList<Object> filtered = new ArrayList<>();
		int size = mObjects.size();

		for (int i = 0; i < size; i++)
			if (mObjects.get(i) instanceof App && ((App) mObjects.get(i)).getDisplay_name().toLowerCase().contains(pFilter))
				filtered.add(mObjects.get(i));

		return filtered;
	}

	@Override
	public com.ixlelio.gntutils.a.a.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView;
		// An unknown kind gives an UnknownViewHolder wrapping a bare View, which is an empty row.
		switch (mViewType) {
		case APP:
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_invitation_item, parent, false);
			return new AppSubscriptionViewHolder(itemView, mActivity, mHasTopMargin, mItemClickListener);
		case CHANNEL:
			itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_invitation_item, parent, false);
			return new ChannelSubscriptionViewHolder(itemView, mActivity, mHasTopMargin, mItemClickListener);
        case CONTAINER:
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.container_list_invitation_item, parent, false);
            return new ContainerSubscriptionViewHolder(itemView, mActivity, mHasTopMargin, mItemClickListener);
		default:
			return new UnknownViewHolder(new View(mActivity));
		}
	}

    @Override
    public void onViewRecycled(com.ixlelio.gntutils.a.a.BaseViewHolder holder) {
        // The base recycling runs first, then the holder's own onViewRecycled.
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }

    /**
     * Example: CHANNEL (1) gives "channel"; any code other than 0, 1 or 2 gives an empty string.
     */
    public static String resolveType(int viewType) {
        switch(viewType) {
            case APP:
                return "app";

            case CHANNEL:
                return "channel";

            case CONTAINER:
                return "container";

            default:
                return "";
        }
    }
}

package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * Row of a schedule entry: title and subtitle.
 */
public class z extends com.ixlelio.gntutils.a.a.a_2 {

	private static final String TAG = z.class.getName();

	private com.ixlelio.wsutils.base.b_2 mActivity;
	private boolean mHasTopMargin = false;
	private int mTopMargin = 0;
	private com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener mItemClickListener;

	private TextView mTitle;
	private TextView mSubTitle;

	public z(View view, com.ixlelio.wsutils.base.b_2 activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view);

		this.mActivity = activity;
		this.mHasTopMargin = hasTopMargin;
		this.mTopMargin = topMargin;
		this.mItemClickListener = itemClickListener;

		this.mTitle = view.findViewById(R.id.title);
		this.mSubTitle = view.findViewById(R.id.sub_title);
	}

	@Override
	public void onBindViewHolder(Object contentObj, final int position) {
		final Content content = (Content) contentObj;

		mTitle.setText(content.getTitle());
		com.ixlelio.gntutils.a_2.setText(mSubTitle, content.getSubtitle());
		com.ixlelio.gntutils.o.setTitleTextColor(mTitle);
		com.ixlelio.gntutils.o.setSubTitleTextColor(mSubTitle);

		com.ixlelio.gntutils.a.a_2.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

		itemView.setOnClickListener(v -> {
			if (mItemClickListener != null)
				mItemClickListener.onItemClick(itemView, position);
		});
		// The content list finds the holder of a row through the tag.
		itemView.setTag(this);
	}

	@Override
	public void onViewRecycled() {

	}
}

/*
 * Binds a Content's title and subtitle into an exercise row in the theme's text colours, and sets
 * its margin from the position. A click reports the bind-time position to the ContentAdapter
 * listener. No activity is stored; the margin helper's activity comes from the row's context.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * Row of an exercise: title and subtitle.
 */
public class ExerciseViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

	private static final String TAG = ExerciseViewHolder.class.getName();

	private boolean mHasTopMargin = false;
	private int mTopMargin = 0;
	private com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener mItemClickListener;

	private TextView mTitle;
	private TextView mSubTitle;

	public ExerciseViewHolder(View view, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view);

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
		com.ixlelio.gntutils.Utils.setText(mSubTitle, content.getSubtitle());
		com.ixlelio.gntutils.ThemeUtils.setTitleTextColor(mTitle);
		com.ixlelio.gntutils.ThemeUtils.setSubTitleTextColor(mSubTitle);

		// The cast to Activity requires the row to have been inflated with an Activity context;
		// otherwise binding fails with ClassCastException.
		com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, mTopMargin, 1);

		// The null check runs at click time, so without a listener a click does nothing.
		itemView.setOnClickListener(v -> {
			if (mItemClickListener != null)
				mItemClickListener.onItemClick(itemView, position);
		});
		// The content list finds the holder of a row through the tag.
		itemView.setTag(this);
	}

	/**
	 * No image is loaded, so there is no request to cancel on recycling.
	 */
	@Override
	public void onViewRecycled() {

	}
}

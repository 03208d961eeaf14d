/*
 * Binds a Content's title and subtitle into a list header in the theme's text colours, and sets
 * its margin from the position. It keeps no activity reference. The margin helper instead gets the
 * activity by casting the row's own context.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * Header of an exercise list: its title and subtitle. It takes no clicks.
 */
public class ExerciseHeaderViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

	private static final String TAG = ExerciseHeaderViewHolder.class.getName();

	private boolean mHasTopMargin = false;
	private int mTopMargin = 0;

	private TextView mTitle;
	private TextView mSubTitle;

	public ExerciseHeaderViewHolder(View view, boolean hasTopMargin, int topMargin) {
		super(view);

		this.mHasTopMargin = hasTopMargin;
		this.mTopMargin = topMargin;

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

		// The cast requires the row to be inflated with an Activity context. Any other context
		// throws ClassCastException here.
		com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, mTopMargin, 1);
		// The content list finds the holder of a row through the tag.
		itemView.setTag(this);
	}

	/**
	 * There is nothing to release, because this holder loads no images.
	 */
	@Override
	public void onViewRecycled() {

	}
}

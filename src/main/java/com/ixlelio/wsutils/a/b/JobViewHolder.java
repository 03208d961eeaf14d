package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a job offer: title and subtitle. A click opens its website.
 */
public class JobViewHolder extends DefaultViewHolder {

	private static final String TAG = JobViewHolder.class.getName();

	public JobViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

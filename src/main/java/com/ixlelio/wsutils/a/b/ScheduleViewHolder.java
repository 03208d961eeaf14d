/*
 * Passes every constructor argument straight to DefaultViewHolder and overrides nothing, so a
 * schedule row binds, clicks and spaces exactly like that parent's rows.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a schedule entry: title and subtitle.
 */
public class ScheduleViewHolder extends DefaultViewHolder {

	private static final String TAG = ScheduleViewHolder.class.getName();

	public ScheduleViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

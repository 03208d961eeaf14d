/*
 * Reuses the default row's binding of image, title and subtitle, then fills an extra date view
 * with the content's end date.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * Row of a calendar entry: title, subtitle and its end date.
 */
public class CalendarViewHolder extends DefaultViewHolder {

	private static final String TAG = CalendarViewHolder.class.getName();

	private TextView mDate;

	public CalendarViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
		this.mDate = view.findViewById(R.id.date);
	}

	@Override
	public void onBindViewHolder(Object contentObj, final int position) {
		super.onBindViewHolder(contentObj, position);
		// This runs after super so the base binding is complete first. The end date goes through
		// the same setText helper that the base class uses for the subtitle.
		com.ixlelio.gntutils.Utils.setText(mDate, ((Content) contentObj).getEnddate());
	}
}

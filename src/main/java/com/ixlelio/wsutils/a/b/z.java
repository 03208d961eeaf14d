package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a schedule entry: title and subtitle.
 */
public class z extends bk {

	private static final String TAG = z.class.getName();

	public z(View view, com.ixlelio.wsutils.base.b_2 activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a job offer: title and subtitle. A click opens its website.
 */
public class t extends bk {

	private static final String TAG = t.class.getName();

	public t(View view, com.ixlelio.wsutils.base.b_2 activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

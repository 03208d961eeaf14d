package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a location: image, title and subtitle.
 */
public class w extends bk {

	private static final String TAG = w.class.getName();

	public w(View view, com.ixlelio.wsutils.base.b_2 activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

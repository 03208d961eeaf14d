package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a person: image, name and subtitle.
 */
public class x extends bk {

	private static final String TAG = x.class.getName();

	public x(View view, com.ixlelio.wsutils.base.b_2 activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

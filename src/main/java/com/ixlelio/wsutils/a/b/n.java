package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a contact: image, name and subtitle.
 */
public class n extends bk {

	private static final String TAG = n.class.getName();

	public n(View view, com.ixlelio.wsutils.base.b_2 activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

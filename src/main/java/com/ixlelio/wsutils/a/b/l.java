package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of an app promoted for install: image, title and subtitle. A click installs it (the list opens
 * its Play Store link).
 */
public class l extends bk {

	private static final String TAG = l.class.getName();

	public l(View view, com.ixlelio.wsutils.base.b_2 activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a camera overlay: image and title.
 */
public class aa extends bk {

	private static final String TAG = aa.class.getName();

	public aa(View view, com.ixlelio.wsutils.base.b_2 activity, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, false, 0, itemClickListener);
	}
}

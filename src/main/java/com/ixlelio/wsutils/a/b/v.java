package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a content map: image, title and subtitle. A click opens the map.
 */
public class v extends bk {

	private static final String TAG = v.class.getName();

	public v(View view, com.ixlelio.wsutils.base.b_2 activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

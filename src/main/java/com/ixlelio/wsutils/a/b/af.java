package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Image stripe of a topic. mImage is public: the content list moves it for the parallax effect.
 */
public class af extends ae {

	private static final String TAG = af.class.getName();

	public af(View view, com.ixlelio.wsutils.base.b_2 activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

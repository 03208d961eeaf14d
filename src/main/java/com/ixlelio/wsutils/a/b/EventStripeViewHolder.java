package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Image stripe of an event. mImage is public: the content list moves it for the parallax effect.
 */
public class EventStripeViewHolder extends ImageStripeViewHolder {

	private static final String TAG = EventStripeViewHolder.class.getName();

	public EventStripeViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

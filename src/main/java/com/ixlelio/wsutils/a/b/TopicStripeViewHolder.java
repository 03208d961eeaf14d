package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Image stripe of a topic. mImage is public: the content list moves it for the parallax effect.
 */
public class TopicStripeViewHolder extends ImageStripeViewHolder {

	private static final String TAG = TopicStripeViewHolder.class.getName();

	public TopicStripeViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Image stripe of a game. mImage is public: the content list moves it for the parallax effect.
 */
public class GameStripeViewHolder extends ImageStripeViewHolder {

	private static final String TAG = GameStripeViewHolder.class.getName();

	public GameStripeViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

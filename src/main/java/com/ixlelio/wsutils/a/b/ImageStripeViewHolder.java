package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Image stripe of a content item or cam. mImage is public: the content list moves it for the
 * parallax effect.
 */
public class ImageStripeViewHolder extends DefaultViewHolder {

	private static final String TAG = ImageStripeViewHolder.class.getName();

	public ImageStripeViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}

	/**
	 * A stripe's texts stand over its image and keep the layout's colours.
	 */
	@Override
	protected void colorTexts() {
	}
}

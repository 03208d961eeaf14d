package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of an app promoted for install: image, title and subtitle. A click installs it (the list opens
 * its Play Store link).
 */
public class PromotedAppViewHolder extends DefaultViewHolder {

	private static final String TAG = PromotedAppViewHolder.class.getName();

	public PromotedAppViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

/*
 * Adds nothing to DefaultViewHolder. Its constructor passes every argument through, so a location
 * row gets the default image, texts, colours, margin and click handling.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a location: image, title and subtitle.
 */
public class LocationViewHolder extends DefaultViewHolder {

	private static final String TAG = LocationViewHolder.class.getName();

	public LocationViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

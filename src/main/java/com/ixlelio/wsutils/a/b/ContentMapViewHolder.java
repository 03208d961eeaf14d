package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a content map: image, title and subtitle. A click opens the map.
 */
public class ContentMapViewHolder extends DefaultViewHolder {

	private static final String TAG = ContentMapViewHolder.class.getName();

	public ContentMapViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

/*
 * Adds nothing to DefaultViewHolder. The constructor forwards all arguments, so a link row binds
 * image, title, subtitle, margin and click the same way.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a link: image, title and subtitle.
 */
public class LinkViewHolder extends DefaultViewHolder {

	private static final String TAG = LinkViewHolder.class.getName();

	public LinkViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

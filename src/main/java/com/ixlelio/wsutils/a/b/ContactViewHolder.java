/*
 * Adds nothing to DefaultViewHolder. The constructor forwards every argument, so image, title,
 * subtitle, colours, margin and click behave exactly as in the default row.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a contact: image, name and subtitle.
 */
public class ContactViewHolder extends DefaultViewHolder {

	private static final String TAG = ContactViewHolder.class.getName();

	public ContactViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

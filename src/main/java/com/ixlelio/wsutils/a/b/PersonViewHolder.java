/*
 * Adds nothing of its own: the constructor passes every argument to DefaultViewHolder, so binding,
 * clicks and spacing all come from that parent.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a person: image, name and subtitle.
 */
public class PersonViewHolder extends DefaultViewHolder {

	private static final String TAG = PersonViewHolder.class.getName();

	public PersonViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
	}
}

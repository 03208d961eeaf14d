/*
 * Extends DefaultViewHolder with one price view: the parent binds the shared fields first, then
 * the price is filled from the same Content.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * Row of a product: image, title, subtitle and its price (set once the store has answered).
 */
public class ProductViewHolder extends DefaultViewHolder {

	private static final String TAG = ProductViewHolder.class.getName();

	private TextView mPrice;

	public ProductViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, hasTopMargin, topMargin, itemClickListener);
		this.mPrice = view.findViewById(R.id.price);
	}

	@Override
	public void onBindViewHolder(Object contentObj, final int position) {
		// The parent runs first; there is no catch in this method, so if the object is not a
		// Content the cast below throws to the caller.
		super.onBindViewHolder(contentObj, position);
		com.ixlelio.gntutils.Utils.setText(mPrice, ((Content) contentObj).getPrice());
	}
}

/*
 * Uses the default row binding unchanged. The constructor fixes hasTopMargin to false and
 * topMargin to 0, so callers cannot request a top margin for overlay rows.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;

/**
 * Row of a camera overlay: image and title.
 */
public class CameraOverlayViewHolder extends DefaultViewHolder {

	private static final String TAG = CameraOverlayViewHolder.class.getName();

	public CameraOverlayViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view, activity, false, 0, itemClickListener);
	}
}

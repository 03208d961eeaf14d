package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * Header of a video stream list: image, title and subtitle. It takes no clicks.
 */
public class VideoStreamHeaderViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

	private static final String TAG = VideoStreamHeaderViewHolder.class.getName();

	private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
	private boolean mHasTopMargin = false;

	private ImageView mImage;
	private TextView mTitle;
	private TextView mSubTitle;

	public VideoStreamHeaderViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin) {
		super(view);

		this.mActivity = activity;
		this.mHasTopMargin = hasTopMargin;

		this.mImage = view.findViewById(R.id.image);
		this.mTitle = view.findViewById(R.id.title);
		this.mSubTitle = view.findViewById(R.id.sub_title);
	}

	@Override
	public void onBindViewHolder(Object contentObj, final int position) {
		final Content content = (Content) contentObj;

		mTitle.setText(content.getTitle());
		com.ixlelio.gntutils.Utils.setText(mSubTitle, content.getSubtitle());

		// A reused row must not keep the image of the item it showed before.
		mImage.setImageDrawable(null);
		if (!content.getImage().isEmpty()) {
			com.squareup.picasso.Picasso.get().load(content.getImage()).into(mImage);
		}

		com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
		// The content list finds the holder of a row through the tag.
		itemView.setTag(this);
	}

	@Override
	public void onViewRecycled() {
		com.squareup.picasso.Picasso.get().cancelRequest(mImage);
	}
}

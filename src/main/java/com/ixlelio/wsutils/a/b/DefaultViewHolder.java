package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * The default row: image, title and subtitle; the rows that show the same (PromotedAppViewHolder,
 * ContactViewHolder, LinkViewHolder, ContentMapViewHolder, LocationViewHolder, PersonViewHolder,
 * ProductViewHolder, CameraOverlayViewHolder, the image stripes ImageStripeViewHolder,
 * TopicStripeViewHolder, EventStripeViewHolder, GameStripeViewHolder, and the text rows
 * JobViewHolder, ScheduleViewHolder, CalendarViewHolder) extend it.
 */
public class DefaultViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

	private static final String TAG = DefaultViewHolder.class.getName();

	private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
	private boolean mHasTopMargin = false;
	private int mTopMargin = 0;
	private com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener mItemClickListener;

	/** Public: the content list moves the image of a stripe for the parallax effect. */
	public ImageView mImage;
	protected TextView mTitle;
	protected TextView mSubTitle;

	public DefaultViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view);

		this.mActivity = activity;
		this.mHasTopMargin = hasTopMargin;
		this.mTopMargin = topMargin;
		this.mItemClickListener = itemClickListener;

		this.mImage = view.findViewById(R.id.image);
		this.mTitle = view.findViewById(R.id.title);
		this.mSubTitle = view.findViewById(R.id.sub_title);
	}

	@Override
	public void onBindViewHolder(Object contentObj, final int position) {
		final Content content = (Content) contentObj;

		mTitle.setText(content.getTitle());
		com.ixlelio.gntutils.Utils.setText(mSubTitle, content.getSubtitle());
		colorTexts();

		// A reused row must not keep the image of the item it showed before. Text rows have none.
		if (mImage != null) {
			mImage.setImageDrawable(null);
			if (!content.getImage().isEmpty()) {
				com.squareup.picasso.Picasso.get().load(content.getImage()).into(mImage);
			}
		}

		com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

		itemView.setOnClickListener(v -> {
			if (mItemClickListener != null)
				mItemClickListener.onItemClick(itemView, position);
		});
		// The content list finds the holder of a row through the tag.
		itemView.setTag(this);
	}

	/**
	 * Gives title and subtitle the theme's text colours.
	 */
	protected void colorTexts() {
		com.ixlelio.gntutils.ThemeUtils.setTitleTextColor(mTitle);
		com.ixlelio.gntutils.ThemeUtils.setSubTitleTextColor(mSubTitle);
	}

	@Override
	public void onViewRecycled() {
		if (mImage != null) {
			com.squareup.picasso.Picasso.get().cancelRequest(mImage);
		}
	}
}

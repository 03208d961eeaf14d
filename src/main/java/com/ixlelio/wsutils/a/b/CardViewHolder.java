/*
 * Binds a Content to a card: title and subtitle in the theme's text colours, and the image loaded
 * through Picasso. A click reports the bind-time position to the ContentAdapter listener. The
 * margin helper gets only the position and the hasTopMargin flag, with no separate top-margin
 * value. onViewRecycled cancels a pending load into mImage, so a late download cannot land on a
 * reused card.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * Card of a game or voucher: image, title and subtitle.
 */
public class CardViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

	private static final String TAG = CardViewHolder.class.getName();

	private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
	private boolean mHasTopMargin = false;
	private com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener mItemClickListener;

	private ImageView mImage;
	private TextView mTitle;
	private TextView mSubTitle;

	public CardViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view);

		this.mActivity = activity;
		this.mHasTopMargin = hasTopMargin;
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
		com.ixlelio.gntutils.ThemeUtils.setTitleTextColor(mTitle);
		com.ixlelio.gntutils.ThemeUtils.setSubTitleTextColor(mSubTitle);

		// A reused row must not keep the image of the item it showed before.
		mImage.setImageDrawable(null);
		// An empty image string leaves the view cleared and starts no request.
		if (!content.getImage().isEmpty()) {
			com.squareup.picasso.Picasso.get().load(content.getImage()).into(mImage);
		}

		com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);

		// The lambda keeps the position passed to this bind. It reports that value until the row
		// is bound again.
		itemView.setOnClickListener(v -> {
			if (mItemClickListener != null)
				mItemClickListener.onItemClick(itemView, position);
		});
		// The content list finds the holder of a row through the tag.
		itemView.setTag(this);
	}

	@Override
	public void onViewRecycled() {
		// This stops a download begun for an earlier item from filling the card once it shows
		// another item.
		com.squareup.picasso.Picasso.get().cancelRequest(mImage);
	}
}

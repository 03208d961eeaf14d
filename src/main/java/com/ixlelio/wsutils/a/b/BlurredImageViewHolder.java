/*
 * Binds a Content item into a list row that shows its image twice: a rounded copy in front, and a
 * blurred copy behind it under a translucent overlay. The constructor keeps the activity, the
 * margin settings and the click listener, and looks up the row's views once. onBindViewHolder then
 * clears both images, sets the title, starts the Picasso loads, applies the row margin and
 * installs a click handler. A click first runs a purchase check and passes the click on only when
 * the item is purchased or cannot be purchased.
 */
package com.ixlelio.wsutils.a.b;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

public final class BlurredImageViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

	private static final String TAG = BlurredImageViewHolder.class.getName();

	private boolean mHasTopMargin = false;

	private int mTopMargin = 0;

	private com.ixlelio.wsutils.base.WSBaseActivity mActivity;

	private ImageView mImage;

	private ImageView mBackgroundImage;

	private TextView mTitle;
	private TextView mSubTitle;

	private RelativeLayout mBackground;

	private com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener mItemClickListener;

	public BlurredImageViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin,
										 int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view);

		this.mActivity = activity;
		this.mHasTopMargin = hasTopMargin;
		this.mItemClickListener = itemClickListener;
		this.mTopMargin = topMargin;

		mImage = view.findViewById(R.id.image);
		mBackgroundImage = view.findViewById(R.id.background_image);
		mBackground = view.findViewById(R.id.over_layout);
		mTitle = view.findViewById(R.id.content_title);
	}

	@Override
	public void onBindViewHolder(Object contentObj, int position) {
		final Content component = (Content) contentObj;

		// Reset the images
		mImage.setImageBitmap(null);
		mBackgroundImage.setImageBitmap(null);


		//Set text

		try {
			mTitle.setText(component.getTitle());
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}

		// The row height in pixels is used as both width and height of the unblurred background
		// load, so that image is decoded at about one row's size.
		int maxSize = (int) mActivity.getResources().getDimension(R.dimen.stream_list_item_height);

		try {
			// Corner radius 50 pixels with no margin around the image.
			jp.wasabeef.picasso.transformations.RoundedCornersTransformation transformation = new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(50, 0);
			com.squareup.picasso.Picasso.get().load(component.getImage()).transform(transformation).into(mImage, null);
			com.squareup.picasso.Picasso.get().load(component.getImage()).resize(maxSize, maxSize).into(mBackgroundImage, null);

			// Blur radius 20 with a sampling factor of 10; the image is scaled down tenfold before
			// blurring, which keeps the blur cheap.
			jp.wasabeef.picasso.transformations.BlurTransformation blurTransformation = new jp.wasabeef.picasso.transformations.BlurTransformation(mActivity, 20, 10);
			com.squareup.picasso.Picasso.get().load(component.getImage())
					.transform(blurTransformation)
					.into(mBackgroundImage, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							// The row is made visible on both success and error, so a failed image
							// load never leaves the row hidden.
							itemView.setVisibility(View.VISIBLE);

							int background = androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(),
									R.color.BlackTransparent44, null);
							mBackground.setBackgroundColor(background);
							// 0.94117647 is 240/255, so the overlay is almost opaque on top of its
							// own translucent colour.
							mBackground.setAlpha(0.94117647f);
						}

						@Override
						public void onError(Exception e) {
							itemView.setVisibility(View.VISIBLE);
						}
					});
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, this.itemView, mHasTopMargin, position, mTopMargin, 1);

		//Set on item click listener
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				com.ixlelio.wsutils.b.PurchaseUtils.checkIfPurchased(mActivity, component, false, new com.ixlelio.wsutils.b.PurchaseUtils.PurchaseStateCallback() {
					@Override
					public void onPurchased() {
						// The position is the one captured at bind time; the row is re-bound
						// whenever the adapter moves it.
						mItemClickListener.onItemClick(itemView, position);
					}

					@Override
					public void onNotPurchaseAble() {
						mItemClickListener.onItemClick(itemView, position);
					}

					@Override
					public void onNotPurchased() {

					}
				});
			}
		});
		// The tag lets code that holds only the row view get this holder back through getTag().
		itemView.setTag(this);
	}

	@Override
	public final void onViewRecycled() {

	}

}

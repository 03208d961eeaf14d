/*
 * Binds a sponsored content card: title, description, image, a call-to-action button and a line
 * with the sponsor's display name, a dot and either a "sponsored" label or a creation time,
 * coloured from the app's DefaultSettings. onBindViewHolder fills every view from a Content item
 * inside one try block, and any exception there hides the whole row instead of breaking the list.
 * A row click goes through handleClick, which turns the content's type code into an action
 * constant for the ContentAdapter listener. onViewRecycled cancels a pending Picasso load into the
 * image.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

public class SponsorCardViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

	private Context mContext;

	private int mTopMargin = 0;

	private boolean mHasTopMargin = false;

	private com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener mItemClickListener;

	private TextView mTitle;

	private TextView mDescription;

	private ImageView mImage;

	private LinearLayout mBottomLayout;

	private TextView mButton;

	private TextView mDisplayName;

	private TextView mSponsoredBy;

	private TextView mDot;

	private static final String TAG = SponsorCardViewHolder.class.getName();

	/**
	 * Singleton settings read once per holder; each bind takes the ad and text colours from them.
	 */
	private com.ixlelio.gntutils.DefaultSettings mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();


	public SponsorCardViewHolder(View itemView, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(itemView);

		// The row's context is cast to Activity during bind for date formatting and margins, so
		// the holder needs an Activity-backed view; otherwise the cast fails inside the try and
		// the row is hidden.
		mContext = itemView.getContext();
		mHasTopMargin = hasTopMargin;
		mTopMargin = topMargin;
		mItemClickListener = itemClickListener;

		mTitle = itemView.findViewById(R.id.title);
		mDescription = itemView.findViewById(R.id.description);
		mImage = itemView.findViewById(R.id.image);
		mBottomLayout = itemView.findViewById(R.id.bottom_layout);
		mButton = itemView.findViewById(R.id.ads_button);
		mDisplayName = itemView.findViewById(R.id.sponsor_from_display_name);
		mSponsoredBy = itemView.findViewById(R.id.sponsor_sponsored_by);
		mDot = itemView.findViewById(R.id.sponsor_dot);
	}

	@Override
	public void onBindViewHolder(final Object item, final int position) {

		try {

			final Content content = (Content) item;

			com.ixlelio.gntutils.Utils.setText(mButton, content.resolveCallToAction(itemView.getResources()));

			// The weight sum is 1.0 when the content has no call to action and 2.0 when it has
			// one, so the layout's weighted children are spread over a different total.
			mBottomLayout.setWeightSum(content.getCallToAction().isEmpty() ? 1.0f : 2.0f);

			String title;
			// With no content title the card falls back to placeholder text from getPoliteText,
			// lets it wrap without a line limit at 14sp, and hides both the bottom bar and the
			// sponsored-by line.
			if (content.getContentTitle().isEmpty()) {
				title = com.ixlelio.gntutils.Utils.getPoliteText(mContext, R.string.polite_sponsor_placeholder_text, R.string.sponsor_placeholder_text);
				mTitle.setMaxLines(Integer.MAX_VALUE);
				mTitle.setTextSize(14);
				mBottomLayout.setVisibility(View.GONE);
				itemView.findViewById(R.id.sponsored_by_layout).setVisibility(View.GONE);
			} else {
				title = content.getContentTitle();
				mBottomLayout.setVisibility(View.VISIBLE);
				itemView.findViewById(R.id.sponsored_by_layout).setVisibility(View.VISIBLE);
			}
			mTitle.setText(title);
			mDescription.setText(content.getDescription());

			com.ixlelio.gntutils.Utils.setText(mDisplayName, content.getFromDisplayName());
			// A sponsored item shows the dot and the "sponsored" label. Otherwise the creation
			// time is shown in their place, resolved to text by DateTimeUtils, or both views are
			// hidden when there is no creation time.
			if (content.getSponsoredFlag()) {
				com.ixlelio.gntutils.Utils.setText(mDot, itemView.getResources().getString(R.string.dot));
				com.ixlelio.gntutils.Utils.setText(mSponsoredBy, itemView.getResources().getString(R.string.sponsored));
			} else {
				if (!com.ixlelio.gntutils.Utils.checkIfStringNotEmpty(content.getCreated())) {
					mSponsoredBy.setVisibility(View.GONE);
					mDot.setVisibility(View.GONE);
				} else {
					com.ixlelio.gntutils.Utils.setText(mDot, itemView.getResources().getString(R.string.dot));
					com.ixlelio.gntutils.Utils.setText(mSponsoredBy, com.ixlelio.gntutils.d.DateTimeUtils.getTimeResolvedString((Activity) mContext, content.getCreated()));
				}
			}

			// Without a display name, the dot and the label beside it are hidden too.
			if (mDisplayName.getVisibility() == View.GONE) {
				mSponsoredBy.setVisibility(View.GONE);
				mDot.setVisibility(View.GONE);
			}

			// An empty image link keeps the image view as it is and gives it the theme-tinted
			// placeholder icon instead.
			if (!content.getContent().isEmpty()) {
				com.squareup.picasso.Picasso.get().load(content.getContent()).into(mImage, null);
				mImage.setVisibility(View.VISIBLE);
			} else {
				com.ixlelio.gntutils.ThemeUtils.setIconColor(mImage, R.drawable.ic_icon_placeholder);
			}


			itemView.setOnClickListener(view -> {
				// The listener is checked here because handleClick calls it without a null check.
				if (mItemClickListener != null)
					handleClick(content, position);
			});

			// The button background is the round_corners drawable tinted with the text/icon
			// colour, or with the ad primary text colour under the WHITE or LIGHT scheme. It gets
			// 7dp horizontal and 4dp vertical padding, applied only when the drawable resolves.
			Drawable unwrappedDrawable = androidx.core.content.res.ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.round_corners, null);
			com.ixlelio.gntutils.DefaultSettings.ColorScheme colorScheme = mSettings.getSettings().getStyle().getAppearance().getColor_scheme();
			com.ixlelio.gntutils.DefaultSettings.AppColors settingsColor = mSettings.getSettings().getStyle().getColors();
			int color = settingsColor.getText_icons_color();
			if (colorScheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.WHITE) || colorScheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.LIGHT)) {
				color = settingsColor.getAd_primary_text_color();
			}
			if (unwrappedDrawable != null) {
				unwrappedDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				mButton.setBackground(unwrappedDrawable);
				int verticalPadding = com.ixlelio.gntutils.Utils.convertDpToPixel(4);
				int horizontalPadding = com.ixlelio.gntutils.Utils.convertDpToPixel(7);
				mButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			}
			itemView.findViewById(R.id.container).setBackgroundColor(settingsColor.getAd_background_Color());
			com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) mContext, this.itemView, mHasTopMargin, position, mTopMargin, 1);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while binding hides the row instead of showing it half filled.
			itemView.setVisibility(View.GONE);
		}
		// The tag is set even after a failure, so the list can still find this holder through the
		// row.
		itemView.setTag(this);
	}

	/**
	 * Maps the type code to an action: "URL" gives ACTION_URL, "PAG" ACTION_PAGE, "APP" ACTION_APP
	 * and "FUN" ACTION_FUNCTION. Any other type does nothing. The caller must make sure the
	 * listener is not null.
	 */
	private void handleClick (Content content, int position) {
		if (content.getType().equals("URL")) {
			mItemClickListener.onActionClick(itemView, com.ixlelio.wsutils.a.ContentAdapter.ACTION_URL, position);
		} else if (content.getType().equals("PAG")) {
			mItemClickListener.onActionClick(itemView, com.ixlelio.wsutils.a.ContentAdapter.ACTION_PAGE, position);
		} else if (content.getType().equals("APP")) {
			mItemClickListener.onActionClick(itemView, com.ixlelio.wsutils.a.ContentAdapter.ACTION_APP, position);
		} else if (content.getType().equals("FUN")) {
			mItemClickListener.onActionClick(itemView, com.ixlelio.wsutils.a.ContentAdapter.ACTION_FUNCTION, position);
		}
	}

	@Override
	public void onViewRecycled() {
		// A failing cancel is only logged, so recycling continues.
		try {
			com.squareup.picasso.Picasso.get().cancelRequest(mImage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Binds a Content item into a playable stream row: artwork, title, subtitle, theme colours, and a
 * status area that switches between a play icon, a loading wheel and an animated equalizer. The
 * constructor caches the views and the DefaultSettings instance; for the BLACK colour scheme it
 * also makes the equalizer bars white and darkens the row. Each onBindViewHolder call re-applies
 * the image, background, text, margin and colours, so a reused holder shows nothing left over from
 * its last item. It then installs two click handlers behind the same purchase check: the row
 * forwards onItemClick, and the play button forwards onActionClick with action 1. All of the
 * binding runs inside one try, so an exception partway skips the later steps, but the view is
 * still tagged.
 */
package com.ixlelio.wsutils.a.b;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.gntutils.widgets.GNTProgressWheel;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;

/**
 * Stream viewHolder
 *
 */
public class StreamViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

	private static final String TAG = StreamViewHolder.class.getName();
	private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
	private boolean mIsOrdered;
	private boolean mHasTopMargin = false;
	private int mTopMargin = 0;
	private com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener mItemClickListener;
	private com.ixlelio.gntutils.DefaultSettings mSettings;

	private ImageView mImage;
	private ImageView mPlayIcon;
	private GNTProgressWheel mLoadingIcon;
	private TextView mStreamTitle;
	private TextView mStreamSubTitle;
	private TextView mRadioPosition;
	private EqualizerView mEqualizer;
	private View mPlayButton;

	public StreamViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ContentAdapter.OnItemClickListener itemClickListener) {
		super(view);

		this.mActivity = activity;
		this.mIsOrdered = false;
		this.mHasTopMargin = hasTopMargin;
		this.mItemClickListener = itemClickListener;
		this.mTopMargin = topMargin;

		this.mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
		this.mImage = view.findViewById(R.id.image);
		this.mPlayIcon = view.findViewById(R.id.stream_play_icon);
		this.mLoadingIcon = view.findViewById(R.id.stream_loading_icon);
		this.mStreamTitle = view.findViewById(R.id.stream_title);
		this.mStreamSubTitle = view.findViewById(R.id.stream_sub_title);
		this.mEqualizer = view.findViewById(R.id.equalizer_view);
		this.mPlayButton = view.findViewById(R.id.action_play);

		int background = androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(),
				R.color.BlackTransparentAA, null);
		try {
			// Only a null settings object or style is checked here; a null further along the chain
			// throws and is caught below, which leaves the default colours in place.
			if (mSettings != null && mSettings.getSettings().getStyle() != null
					&& mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.BLACK)) {
				mEqualizer.setBarColor(Color.WHITE);
				view.setBackgroundColor(background);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onViewRecycled() {


	}

	@Override
	public void onBindViewHolder(final Object contentObj, final int position) {
		final Content component = (Content) contentObj;
		try {
			// Reset the image
			mImage.setImageBitmap(null);
			// Cancelling the pending load stops a slow response meant for this holder's previous
			// item from landing on the reused view.
			com.squareup.picasso.Picasso.get().cancelRequest(mImage);

			jp.wasabeef.picasso.transformations.RoundedCornersTransformation transformation = new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(25, 0);
			int maxSize = (int) mActivity.getResources().getDimension(R.dimen.stream_list_item_height);
			// Picasso rejects an empty path, so an item with an empty image string keeps the
			// cleared, blank image instead of throwing.
			if (!component.getImage().isEmpty())
				com.squareup.picasso.Picasso.get().load(component.getImage()).transform(transformation).resize(maxSize, maxSize).into(mImage, null);

			// Set background
			if (mSettings != null && mActivity != null) {
				// Both branches set a background, because a reused holder would otherwise keep the
				// colour from its previous item.
				if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.BLACK)) {
					int background = androidx.core.content.res.ResourcesCompat.getColor(mActivity.getResources(),
							R.color.BlackTransparentAA, null);
					itemView.setBackgroundColor(background);
				} else {
					itemView.setBackgroundColor(com.ixlelio.gntutils.ThemeUtils.getBackgroundColor(mActivity, false));
				}
			}

			// Set values
			com.ixlelio.gntutils.Utils.setText(mStreamTitle, component.getTitle());
			com.ixlelio.gntutils.Utils.setText(mStreamSubTitle, component.getSubtitle());

			//Resolve margin
			com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, this.itemView, mHasTopMargin, position, mTopMargin, 1);

			//Set text color
			com.ixlelio.gntutils.ThemeUtils.setTitleTextColor(mStreamTitle);
			com.ixlelio.gntutils.ThemeUtils.setSubTitleTextColor(mStreamSubTitle);

			if (mSettings != null && mSettings.getSettings().getStyle() != null) {
				com.ixlelio.gntutils.DefaultSettings.AppColors settingsColor = mSettings.getSettings().getStyle().getColors();
				// BLACK and DARK schemes tint the icons with the text/icon colour for contrast;
				// every other scheme uses the primary colour.
				if (mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.BLACK) ||
						mSettings.getSettings().getStyle().getAppearance().getColor_scheme().equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.DARK)) {
					// MULTIPLY multiplies each pixel by the given colour, so a white icon takes on
					// that colour exactly.
					mPlayIcon.getDrawable().setColorFilter(settingsColor.getText_icons_color(), PorterDuff.Mode.MULTIPLY);
					mLoadingIcon.setBarColor(settingsColor.getText_icons_color());
					mEqualizer.setBarColor(settingsColor.getText_icons_color());
				} else {
					mPlayIcon.getDrawable().setColorFilter(settingsColor.getPrimary_color(), PorterDuff.Mode.MULTIPLY);
					mEqualizer.setBarColor(settingsColor.getPrimary_color());
					mLoadingIcon.setBarColor(settingsColor.getPrimary_color());
				}
			}

			// Set item listener
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					com.ixlelio.wsutils.b.PurchaseUtils.checkIfPurchased(mActivity, component, false, new com.ixlelio.wsutils.b.PurchaseUtils.PurchaseStateCallback() {
						@Override
						public void onPurchased() {
							if (mItemClickListener != null)
								mItemClickListener.onItemClick(itemView, position);
						}

						@Override
						public void onNotPurchaseAble() {
							if (mItemClickListener != null)
								mItemClickListener.onItemClick(itemView, position);
						}

						@Override
						public void onNotPurchased() {

						}
					});
				}
			});

			// The play button is gated by the same purchase check as the row; it reports action 1
			// together with the button view itself, not the row.
			mPlayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					com.ixlelio.wsutils.b.PurchaseUtils.checkIfPurchased(mActivity, component, false, new com.ixlelio.wsutils.b.PurchaseUtils.PurchaseStateCallback() {
						@Override
						public void onPurchased() {
							if (mItemClickListener != null) mItemClickListener.onActionClick(view, 1, position);
						}

						@Override
						public void onNotPurchaseAble() {
							if (mItemClickListener != null) mItemClickListener.onActionClick(view, 1, position);
						}

						@Override
						public void onNotPurchased() {

						}
					});
				}
			});

			// Player stuff
			if (!component.isLoading()) {
				mLoadingIcon.setVisibility(View.GONE);
				if (component.isPlaying()) {
					mEqualizer.setVisibility(View.VISIBLE);
					mEqualizer.animateBars();
					mPlayIcon.setVisibility(View.GONE);
				} else {
					mEqualizer.setVisibility(View.GONE);
					// The bars are stopped whenever the equalizer is hidden, so no animation keeps
					// running on a row that is not playing.
					mEqualizer.stopBars();
					mPlayIcon.setVisibility(View.VISIBLE);
				}
			}
			else {
				mEqualizer.setVisibility(View.GONE);
				mEqualizer.stopBars();
				mPlayIcon.setVisibility(View.GONE);
				mLoadingIcon.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The tag is set outside the try, so even a row whose binding failed can be traced back to
		// its holder through getTag().
		itemView.setTag(this);
	}

}

package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.external.EqualizerView;
import com.ixlelio.gntutils.widgets.GNTProgressWheel;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.ContentAdapter;
import com.ixlelio.wsutils.objects.Content;

/**
 * Row of a song with an audio preview. The play button asks the list to play the preview; while it
 * loads the wheel turns, while it plays the equalizer moves. The iTunes and Amazon buttons show
 * when the song has such a buy link.
 */
public class SongViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

	private static final String TAG = SongViewHolder.class.getName();

	private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
	private boolean mHasTopMargin = false;
	private int mTopMargin = 0;
	private ContentAdapter.OnItemClickListener mItemClickListener;

	private ImageView mImage;
	private TextView mTitle;
	private TextView mSubTitle;
	private View mPlayButton;
	private ImageView mPlayIcon;
	private GNTProgressWheel mLoadingIcon;
	private EqualizerView mEqualizer;
	private TextView mItunesButton;
	private TextView mAmazonButton;

	public SongViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, ContentAdapter.OnItemClickListener itemClickListener) {
		super(view);

		this.mActivity = activity;
		this.mHasTopMargin = hasTopMargin;
		this.mTopMargin = topMargin;
		this.mItemClickListener = itemClickListener;

		this.mImage = view.findViewById(R.id.image);
		this.mTitle = view.findViewById(R.id.title);
		this.mSubTitle = view.findViewById(R.id.sub_title);
		this.mPlayButton = view.findViewById(R.id.action_play);
		this.mPlayIcon = view.findViewById(R.id.play_icon);
		this.mLoadingIcon = view.findViewById(R.id.loading_icon);
		this.mEqualizer = view.findViewById(R.id.equalizer_view);
		this.mItunesButton = view.findViewById(R.id.button_itunes);
		this.mAmazonButton = view.findViewById(R.id.button_amazon);
	}

	@Override
	public void onBindViewHolder(Object contentObj, final int position) {
		final Content content = (Content) contentObj;

		mTitle.setText(content.getTitle());
		com.ixlelio.gntutils.Utils.setText(mSubTitle, content.getSubtitle());
		com.ixlelio.gntutils.ThemeUtils.setTitleTextColor(mTitle);
		com.ixlelio.gntutils.ThemeUtils.setSubTitleTextColor(mSubTitle);

		mImage.setImageDrawable(null);
		if (!content.getImage().isEmpty()) {
			com.squareup.picasso.Picasso.get().load(content.getImage()).into(mImage);
		}

		com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);

		bindBuyButton(mItunesButton, content.containsURL("itunes_buy"), ContentAdapter.ACTION_ITUNES, position);
		bindBuyButton(mAmazonButton, content.containsURL("amazon_buy"), ContentAdapter.ACTION_AMAZON, position);

		mPlayButton.setOnClickListener(v -> {
			if (mItemClickListener != null)
				mItemClickListener.onActionClick(v, ContentAdapter.ACTION_PLAY, position);
		});

		itemView.setOnClickListener(v -> {
			if (mItemClickListener != null)
				mItemClickListener.onItemClick(itemView, position);
		});

		// The list sets loading when it asks for the preview and playing once the player starts.
		if (content.isLoading()) {
			mEqualizer.stopBars();
			mEqualizer.setVisibility(View.GONE);
			mPlayIcon.setVisibility(View.GONE);
			mLoadingIcon.setVisibility(View.VISIBLE);
		} else if (content.isPlaying()) {
			mLoadingIcon.setVisibility(View.GONE);
			mPlayIcon.setVisibility(View.GONE);
			mEqualizer.setVisibility(View.VISIBLE);
			mEqualizer.animateBars();
		} else {
			mLoadingIcon.setVisibility(View.GONE);
			mEqualizer.stopBars();
			mEqualizer.setVisibility(View.GONE);
			mPlayIcon.setVisibility(View.VISIBLE);
		}

		// The content list finds the holder of a row through the tag.
		itemView.setTag(this);
	}

	/**
	 * Shows the button only when the song has the buy link; a click reports the action.
	 */
	private void bindBuyButton(TextView button, String link, final int action, final int position) {
		if (link.isEmpty()) {
			button.setVisibility(View.GONE);
			button.setOnClickListener(null);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(v -> {
				if (mItemClickListener != null)
					mItemClickListener.onActionClick(v, action, position);
			});
		}
	}

	@Override
	public void onViewRecycled() {
		com.squareup.picasso.Picasso.get().cancelRequest(mImage);
		mEqualizer.stopBars();
	}
}

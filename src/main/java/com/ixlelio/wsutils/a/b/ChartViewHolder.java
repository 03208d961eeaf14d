package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.ContentAdapter;
import com.ixlelio.wsutils.objects.Content;

/**
 * Row of a song or chart entry over its image. An ordered list shows the rank, a voteable list the
 * votes of the entry with its share of all votes and a vote button. mBackgroundImage is public: the
 * content list moves it for the parallax effect.
 */
public class ChartViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {

	private static final String TAG = ChartViewHolder.class.getName();

	private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
	private boolean mIsOrdered;
	private boolean mIsVoteable;
	private boolean mHasTopMargin = false;
	private int mTopMargin = 0;
	private ContentAdapter.OnItemClickListener mItemClickListener;
	private int mTotalVotes;

	public ImageView mBackgroundImage;
	private TextView mPosition;
	private TextView mTitle;
	private TextView mSubTitle;
	private TextView mVotes;
	private View mVoteButton;

	public ChartViewHolder(View view, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean isOrdered, boolean isVoteable, boolean hasTopMargin,
			  int topMargin, ContentAdapter.OnItemClickListener itemClickListener, int totalVotes) {
		super(view);

		this.mActivity = activity;
		this.mIsOrdered = isOrdered;
		this.mIsVoteable = isVoteable;
		this.mHasTopMargin = hasTopMargin;
		this.mTopMargin = topMargin;
		this.mItemClickListener = itemClickListener;
		this.mTotalVotes = totalVotes;

		this.mBackgroundImage = view.findViewById(R.id.background_image);
		this.mPosition = view.findViewById(R.id.position);
		this.mTitle = view.findViewById(R.id.title);
		this.mSubTitle = view.findViewById(R.id.sub_title);
		this.mVotes = view.findViewById(R.id.votes);
		this.mVoteButton = view.findViewById(R.id.vote_button);
	}

	@Override
	public void onBindViewHolder(Object contentObj, final int position) {
		final Content content = (Content) contentObj;

		mTitle.setText(content.getTitle());
		com.ixlelio.gntutils.Utils.setText(mSubTitle, content.getSubtitle());

		mBackgroundImage.setImageDrawable(null);
		if (!content.getImage().isEmpty()) {
			com.squareup.picasso.Picasso.get().load(content.getImage()).into(mBackgroundImage);
		}

		if (mIsOrdered) {
			mPosition.setText(String.valueOf(position + 1));
			mPosition.setVisibility(View.VISIBLE);
		} else {
			mPosition.setVisibility(View.GONE);
		}

		if (mIsVoteable) {
			int count = content.getVoting().getCount();
			int share = mTotalVotes > 0 ? count * 100 / mTotalVotes : 0;
			mVotes.setText(mActivity.getString(R.string.votes_count, count, share));
			mVotes.setVisibility(View.VISIBLE);
			mVoteButton.setVisibility(View.VISIBLE);
			mVoteButton.setOnClickListener(v -> {
				if (mItemClickListener != null)
					mItemClickListener.onActionClick(v, ContentAdapter.ACTION_VOTE, position);
			});
		} else {
			mVotes.setVisibility(View.GONE);
			mVoteButton.setVisibility(View.GONE);
			mVoteButton.setOnClickListener(null);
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
	 * The adapter's vote total, handed on before each bind.
	 */
	public void setTotalVotes(int totalVotes) {
		this.mTotalVotes = totalVotes;
	}

	@Override
	public void onViewRecycled() {
		com.squareup.picasso.Picasso.get().cancelRequest(mBackgroundImage);
	}
}

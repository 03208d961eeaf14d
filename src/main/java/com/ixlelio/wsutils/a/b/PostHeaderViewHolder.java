/*
 * Binds a Content as the header row of a post list: HTML title and subtitle with theme colours, an
 * optional Picasso image, a click reported to the post click listener, and spacing without a top
 * margin value. After every bind the row's tag holds this holder, even if a step threw. Cancelling
 * the image request on recycle keeps a slow load for an old item from filling the reused row.
 */
package com.ixlelio.wsutils.a.b;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

/**
 * Header row of the post list: the Content the posts belong to, with its image, title and
 * subtitle.
 */
public class PostHeaderViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = PostHeaderViewHolder.class.getName();

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener mItemClickListener;

    private ImageView mImage;
    private TextView mTitle;
    private TextView mSubTitle;

    public PostHeaderViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener listener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = listener;

        mImage = itemView.findViewById(R.id.image);
        mTitle = itemView.findViewById(R.id.title);
        mSubTitle = itemView.findViewById(R.id.sub_title);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            Content content = (Content) object;

            // The title is parsed as HTML, so markup in it is shown styled instead of as raw tags.
            mTitle.setText(Html.fromHtml(content.getTitle()));
            com.ixlelio.gntutils.ThemeUtils.setTitleTextColor(mTitle);
            com.ixlelio.gntutils.Utils.setText(mSubTitle, content.getSubtitle());
            com.ixlelio.gntutils.ThemeUtils.setSubTitleTextColor(mSubTitle);

            // An empty image string hides the view and starts no load; the else branch makes it
            // visible again because a reused row may have been hidden. A null image string throws
            // here, and the catch skips the click and margin steps.
            if (content.getImage().isEmpty()) {
                mImage.setVisibility(View.GONE);
            } else {
                mImage.setVisibility(View.VISIBLE);
                Picasso.get().load(content.getImage()).into(mImage);
            }

            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            });

            // This overload takes no top margin value, unlike the list rows that pass mTopMargin;
            // the final 1 is the row size.
            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the tag is set even when binding failed.
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {
        try {
            Picasso.get().cancelRequest(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

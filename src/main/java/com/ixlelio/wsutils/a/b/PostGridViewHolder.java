/*
 * Binds one Post into a square grid cell whose side is the screen width divided by the row size.
 * Only VID, PIC and EVI posts load an image, through Picasso at half the cell size, with a
 * randomly lightened primary-color placeholder. Other types get a cleared cell that does not
 * respond to clicks. The shared mCallback reads mPost and mPosition, which every bind overwrites.
 * On success it shows the origin icon, plus a video indicator for VID, and on failure it reports
 * the post to the listener.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlelio.gntutils.ColorUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Post;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Random;

public class PostGridViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = PostGridViewHolder.class.getName();
    private DefaultSettings mSettings;
    private ImageView mImage;
    private ImageView mIcon;
    private ImageView mIndicator;

    /**
     * Last bound post, read later by mCallback when Picasso finishes.
     */
    private Post mPost;
    private boolean mHasTopMargin;
    private int mWidth;
    private int mHeight;
    private int mRowSize;
    private int mPosition;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener mItemClickListener;

    public PostGridViewHolder(View itemView, int rowSize, boolean hasTopMargin, com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener listener) {
        super(itemView);
        mRowSize = rowSize;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = listener;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // rowSize must be nonzero. With a 1080-pixel-wide screen and a row size of 3, each cell is
        // 360×360 and the image is decoded at 180×180.
        mWidth = metrics.widthPixels / rowSize;
        mHeight = mWidth;
        mSettings = DefaultSettings.getInstance();

        mImage = itemView.findViewById(R.id.post_image);
        mIcon = itemView.findViewById(R.id.icon);
        mIndicator = itemView.findViewById(R.id.video_indicator);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        try {
            mPost = (Post) object;
            mPosition = position;

            // Other types get an empty cell that does not open anything.
            if (mPost.getType().equals("VID") || mPost.getType().equals("PIC") || mPost.getType().equals("EVI")) {

                mIcon.setVisibility(View.GONE);
                mIndicator.setVisibility(View.GONE);

                // A fresh random factor on each bind gives neighbouring placeholders different
                // shades of the primary color.
                float lighterFactor = new Random().nextFloat();
                if (mSettings != null) {
                    ColorDrawable cd = new ColorDrawable(ColorUtils.lighter(mSettings.getSettings().getStyle()
                            .getColors().getPrimary_color(), lighterFactor));
                    // Removes the previous bitmap so the placeholder shows while the new image
                    // loads.
                    mImage.setImageBitmap(null);

                    Picasso.get().load(mPost.getContent()).centerCrop().resize(mWidth / 2, mHeight / 2).error(R.drawable.no_image).placeholder(cd).into(mImage, mCallback);
                }
                mImage.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mHeight));

                // Unlike the other holders, this one tags the view with the Post itself, not the
                // holder.
                itemView.setTag(mPost);
                itemView.setOnClickListener(view -> {
                    if (mItemClickListener != null)
                        mItemClickListener.onItemClick(view, position);
                });
                // Margins use the grid's row size, where the list holders pass 1.
                com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, mRowSize);
            } else {
                // Cancels any load still in flight so it cannot fill this cell after the cell has
                // been emptied.
                Picasso.get().cancelRequest(mImage);
                mImage.setImageDrawable(null);
                mIcon.setVisibility(View.GONE);
                mIndicator.setVisibility(View.GONE);
                // Removes the click listener left over from an earlier bind of a clickable post.
                itemView.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private Callback mCallback = new Callback() {
        @Override
        public void onSuccess() {
            // The icon is shown first and hidden again in the last branch when the origin is none
            // of the three known networks.
            mIcon.setVisibility(View.VISIBLE);
            if (mPost.getOrigin_name().equals("INSTAGRAM"))
                mIcon.setImageResource(R.drawable.icon_instagram);
            else if (mPost.getOrigin_name().equals("TWITTER"))
                mIcon.setImageResource(R.drawable.icon_twitter);
            else if (mPost.getOrigin_name().equals("FACEBOOK"))
                mIcon.setImageResource(R.drawable.icon_facebook);
            else mIcon.setVisibility(View.GONE);
            // A white MULTIPLY filter keeps the icon's colors, and the filter is skipped when no
            // icon drawable is set.
            if(mIcon.getDrawable() != null)
                mIcon.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            // Only VID posts get the video indicator, and it was hidden at bind, so other types
            // keep it hidden.
            if (mPost.getType().equals("VID")) {
                mIndicator.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onError(Exception e) {
            // report the failed image load to the listener
            if (mItemClickListener != null) {
                // The event carries the post id and the bind position, with a null view and a null
                // final argument.
                mItemClickListener.onActionEvent(null, mPost.getId(), 7, mPosition, null);
            }
        }

    };

    @Override
    public void onViewRecycled() {
        try {
            Picasso.get().cancelRequest(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

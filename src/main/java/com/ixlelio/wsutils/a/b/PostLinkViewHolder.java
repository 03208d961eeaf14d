/*
 * Binds one Post into a full-width list row that shows either a link preview or a text block, with
 * a Picasso image in both cases. URL posts with a non-blank content URL show the content title and
 * the URL's authority. Every other type shows the description and the user's screen name. The
 * image is loaded through a Utils helper at two thirds of the screen width, with a placeholder
 * sized by the device's smallest width. A failed load is reported to the listener, and recycling
 * resets the image matrix and scale type and cancels the pending request.
 */
package com.ixlelio.wsutils.a.b;

import android.app.Activity;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.gntutils.Utils;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Post;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URI;

public class PostLinkViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = PostLinkViewHolder.class.getName();
    public ImageView mImage;
    private View mPostUrlContent;
    private TextView mPostUrlText;
    private TextView mPostUrlBase;

    private View mPostContent;
    private TextView mPostTitle;
    private TextView mPostOriginScreenname;
    private View mStripOverlay;

    private boolean mHasTopMargin;
    private int mWidth;
    private int mHeight;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener mItemClickListener;

    public PostLinkViewHolder(View itemView, int rowSize, boolean hasTopMargin, com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener listener) {
        super(itemView);
        mHasTopMargin = hasTopMargin;
        mItemClickListener = listener;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        // Only the height is divided by the row size, so 1080 and a row size of 2 give 540, while
        // mWidth keeps the full screen width.
        mHeight = mWidth / rowSize;
        mImage = itemView.findViewById(R.id.post_image);
        mPostUrlContent = itemView.findViewById(R.id.post_url_content);
        mPostUrlText = itemView.findViewById(R.id.post_url_text);
        mPostUrlBase = itemView.findViewById(R.id.post_url_base);
        mPostContent = itemView.findViewById(R.id.post_content);
        mPostTitle = itemView.findViewById(R.id.post_title);
        mPostOriginScreenname = itemView.findViewById(R.id.post_origin_screenname);
        mStripOverlay = itemView.findViewById(R.id.stripe_overlay);
        // The stripe overlay gets a fixed partial opacity once, since the opacity does not change
        // per post.
        mStripOverlay.setAlpha(0.47058824f);
    }


    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            final Post post = (Post) object;

            // Both blocks are hidden and their text cleared first, so a recycled row does not keep
            // the previous post's layout when a branch below is skipped.
            mPostTitle.setText("");
            mPostOriginScreenname.setText("");
            mPostUrlContent.setVisibility(View.GONE);
            mPostContent.setVisibility(View.GONE);
            // The pattern matches an empty string or spaces only, and such posts show no link
            // block.
            if (!post.getContent_url().matches("[ ]*")) {
                Utils.setText(mPostUrlText, post.getContentTitle());
                try {
                    // URI.create throws on malformed input. The exception is caught here so the
                    // rest of the row still binds, and the base text keeps whatever it held
                    // before.
                    URI uri = URI.create(post.getContent_url());
                    // The authority is the host plus any user info and port, not the full address.
                    Utils.setText(mPostUrlBase, uri.getAuthority());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Even with a non-blank URL, the link block is shown only for URL posts.
                mPostUrlContent.setVisibility(post.getType().equals("URL") ? View.VISIBLE : View.GONE);
            }
            // Runs for every non-URL type whatever its content URL holds, so all of those show the
            // text block.
            if (!post.getType().equals("URL")) {
                Utils.setText(mPostTitle, post.getDescription());
                Utils.setText(mPostOriginScreenname, post.getUser_screenname());
                mPostContent.setVisibility(post.getType().equals("URL") ? View.GONE : View.VISIBLE);
            }

            int placeholderSize;
            // Devices whose smallest width is at least 720 get the larger placeholder dimension.
            if (Utils.getSmallestWidth((Activity) itemView.getContext()) >= 720.0f)
                placeholderSize = itemView.getResources().getDimensionPixelSize(R.dimen.list_item_350dp);
            else placeholderSize = itemView.getResources().getDimensionPixelSize(R.dimen.list_item_220dp);
            Utils.loadImageWithLightPlaceholderDeepScale((Activity) itemView.getContext(),
                    mImage, post.getContent(), mWidth / 1.5, placeholderSize, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Sets center crop again and reapplies the current image matrix once
                            // the bitmap is in.
                            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            Matrix matrix = mImage.getImageMatrix();
                            matrix.postTranslate(0, 0);
                            mImage.setImageMatrix(matrix);
                        }

                        @Override
                        public void onError(Exception e) {
                            // report the failed image load to the listener
                            if (mItemClickListener != null) {
                                // The post and position captured at this bind are used, so the
                                // event names the post this load was for.
                                mItemClickListener.onActionEvent(null, post.getId(), 7, position, null);
                            }
                        }
                    });
            itemView.setTag(this);
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(v, position);
            });
            // Passes a row size of 1, so margins are computed for a single column.
            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin((Activity) itemView.getContext(), itemView, mHasTopMargin, position, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
        // Resets the scale type and restores an identity matrix so the next post's image starts
        // without this one's transform.
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Matrix matrix = mImage.getImageMatrix();
        matrix.reset();
        mImage.setImageMatrix(matrix);
        try {
            // Cancels the load so a late image does not land in the row after it has been bound to
            // another post.
            Picasso.get().cancelRequest(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

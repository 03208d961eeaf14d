/*
 * Binds one Post into a card: the image through Picasso, title and description text, and a
 * background tinted with the settings' accent color. When the content is empty, a bundled no_image
 * drawable is loaded instead. After layout, the background view is stretched to the measured
 * height of the content layout, so the tint covers however many lines the text wraps to. Clicks
 * report the bound position to the listener, and recycling cancels any pending image request for
 * the holder's ImageView.
 */
package com.ixlelio.wsutils.a.b;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelio.gntutils.Utils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Post;
import com.squareup.picasso.Picasso;

public class PostCardViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = PostCardViewHolder.class.getName();
    private DefaultSettings mSettings;
    private View mBackground;
    private View mContentLayout;

    private ImageView mImage;
    private TextView mTitle;
    private TextView mDescription;


    private boolean mHasTopMargin;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener mOnItemClickListener;

    public PostCardViewHolder(View itemView, boolean hasTopMargin, com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener listener) {
        super(itemView);

        mHasTopMargin = hasTopMargin;
        mOnItemClickListener = listener;

        mSettings = DefaultSettings.getInstance();
        mImage = itemView.findViewById(R.id.image);
        mTitle = itemView.findViewById(R.id.title);
        mBackground = itemView.findViewById(R.id.background);
        mContentLayout = itemView.findViewById(R.id.content_layout);
        mDescription = itemView.findViewById(R.id.description);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {

        try {
            Post post = (Post) object;
            // Clears the previous post's image so a recycled card shows nothing until the new load
            // finishes.
            mImage.setImageDrawable(null);
            if (post.getContent().isEmpty()) {
                Picasso.get().load(R.drawable.no_image).into(mImage, null);
            } else Picasso.get().load(post.getContent()).into(mImage, null);

            Utils.setText(mTitle, post.getContentTitle());
            Utils.setText(mDescription, post.getDescription());

            Drawable bckg = androidx.core.content.res.ResourcesCompat.getDrawable(itemView.getResources(),
                    R.drawable.search_view_info_bar, null);
            // ResourcesCompat can return null, and in that case neither the background nor the
            // container is tinted.
            if (bckg != null) {
                int accentColor = mSettings.getSettings().getStyle().getColors().getAccent_color();
                // MULTIPLY blends the accent into the drawable's own colors rather than replacing
                // them.
                bckg.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY);
                mBackground.setBackground(bckg);

                View cLayout = itemView.findViewById(R.id.container);
                cLayout.setBackgroundColor(accentColor);
            }
            // This is deferred with post because the content layout's height is only known after
            // measure and layout, and reading it during bind can give 0 or the previous post's
            // height.
            mContentLayout.post(() -> {
                try {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBackground.getLayoutParams();
                    params.height = mContentLayout.getHeight();
                    mBackground.setLayoutParams(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            itemView.setOnClickListener(view -> {
                // Sends the position captured at bind time, not a position looked up at click
                // time.
                if (mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(view, position);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {
        try {
            // Stops a slow load from landing in this ImageView after the holder is bound to
            // another post.
            Picasso.get().cancelRequest(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Binds one App to a list row. The display name goes into the title, and a non-empty image URL is
 * loaded by Picasso, sized to the view and centre-cropped. A click hands the bound App object to
 * the adapter's listener. The margin is recomputed from the position on every bind. onViewRecycled
 * cancels a pending load, so a download begun for an earlier app cannot fill this row after it is
 * reused.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.App;
import com.squareup.picasso.Picasso;

/**
 * App row with the app's image under its name. The row view carries the holder as its tag, so a
 * scrolling list can move the image (parallax).
 */
public class AppImageViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = "com.ixlelio.wsutils.a.b.AppImageViewHolder";

    public ImageView mAppImage;
    private final TextView mTitle;
    private final com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private final boolean mHasTopMargin;
    private final com.ixlelio.wsutils.a.AppAdapter.OnAppClickListener mItemClickListener;

    public AppImageViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, com.ixlelio.wsutils.a.AppAdapter.OnAppClickListener listener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mItemClickListener = listener;
        mAppImage = itemView.findViewById(R.id.image);
        mTitle = itemView.findViewById(R.id.title);
    }

    @Override
    public void onBindViewHolder(Object object, int position) {
        App app = (App) object;
        mTitle.setText(app.getDisplay_name());
        // An empty image string starts no load.
        if (!app.getImage().isEmpty()) {
            // fit() makes Picasso wait until the view has been measured before it decodes the
            // image.
            Picasso.get().load(app.getImage()).fit().centerCrop().into(mAppImage);
        }
        itemView.setOnClickListener(view -> {
            if (mItemClickListener != null) mItemClickListener.onItemClick(view, app);
        });
        com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, 1);
        itemView.setTag(this);
    }

    @Override
    public void onViewRecycled() {
        Picasso.get().cancelRequest(mAppImage);
    }
}

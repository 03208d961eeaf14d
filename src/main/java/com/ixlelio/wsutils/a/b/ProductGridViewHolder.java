/*
 * Binds a Content as a grid cell in order: click listener, title and price, a square image sized
 * to the column width, the image load, and last the spacing. The spacing uses how many columns fit
 * across the screen. Clicks are reported with the position captured at bind time, and a null
 * listener ignores them. Any exception is printed and skips the later steps.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Content;
import com.squareup.picasso.Picasso;

/**
 * Grid cell of a product: a square image with the product's title and price below. The cell is
 * as wide as the adapter's column width.
 */
public class ProductGridViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = ProductGridViewHolder.class.getName();

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private int mWidth;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private com.ixlelio.wsutils.a.ShopAdapter.OnItemClickListener mItemClickListener;

    private ImageView mImage;
    private TextView mTitle;
    private TextView mPrice;

    public ProductGridViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, int width, int height, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ShopAdapter.OnItemClickListener listener) {
        super(itemView);
        mActivity = activity;
        mWidth = width;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = listener;

        mImage = itemView.findViewById(R.id.image);
        mTitle = itemView.findViewById(R.id.title);
        mPrice = itemView.findViewById(R.id.price);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        try {
            Content content = (Content) object;

            // Wired first, so the cell stays clickable even if a later step throws.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            });

            mTitle.setText(content.getTitle());
            mPrice.setText(content.getPrice());

            // A width of 0 (adapter built without a row size) keeps the layout's own size.
            if (mWidth > 0) {
                ViewGroup.LayoutParams params = mImage.getLayoutParams();
                params.width = mWidth;
                // The height also takes the width, which keeps the image square, e.g. a width of
                // 300 px gives a 300 by 300 px image.
                params.height = mWidth;
                mImage.setLayoutParams(params);
            }

            // An empty image string shows no_image at once; a non-empty one that fails to load
            // also ends on no_image through error().
            if (content.getImage().isEmpty()) {
                mImage.setImageResource(R.drawable.no_image);
            } else {
                Picasso.get().load(content.getImage()).error(R.drawable.no_image).into(mImage);
            }

            // Number of columns that fit the screen: a 1080 px display with a 360 px width gives
            // 1080 / 360 = 3. A width wider than the screen gives 0, which Math.max raises to 1,
            // and a width of 0 uses 1 without dividing.
            int rowSize = mWidth > 0 ? Math.max(1, mActivity.getResources().getDisplayMetrics().widthPixels / mWidth) : 1;
            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, rowSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled() {
        try {
            // Stops a pending load so an image for the old item cannot fill the reused cell.
            Picasso.get().cancelRequest(mImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

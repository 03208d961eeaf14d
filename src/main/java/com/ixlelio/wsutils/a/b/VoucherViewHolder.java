/*
 * Binds a Voucher to a ShopAdapter row: the title, the description, and either the redeemed label
 * or its price in points. It then makes the whole row report clicks with its position and applies
 * the row margin using the stored top margin. A non-Voucher object leaves the texts from the
 * earlier bind but still gets the click listener and margin.
 */
package com.ixlelio.wsutils.a.b;

import android.view.View;
import android.widget.TextView;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.objects.Voucher;

/**
 * Small list row of ShopAdapter: a voucher (title, description, points, redeemed state).
 */
public class VoucherViewHolder extends com.ixlelio.gntutils.a.a.BaseViewHolder {
    private static final String TAG = VoucherViewHolder.class.getName();

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private boolean mHasTopMargin;
    private int mTopMargin;
    private com.ixlelio.wsutils.a.ShopAdapter.OnItemClickListener mItemClickListener;

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mValue;

    public VoucherViewHolder(View itemView, com.ixlelio.wsutils.base.WSBaseActivity activity, boolean hasTopMargin, int topMargin, com.ixlelio.wsutils.a.ShopAdapter.OnItemClickListener listener) {
        super(itemView);
        mActivity = activity;
        mHasTopMargin = hasTopMargin;
        mTopMargin = topMargin;
        mItemClickListener = listener;

        mTitle = itemView.findViewById(R.id.title);
        mSubTitle = itemView.findViewById(R.id.sub_title);
        mValue = itemView.findViewById(R.id.value);
    }

    @Override
    public void onBindViewHolder(Object object, final int position) {
        // Any exception is only printed.
        try {
            if (object instanceof Voucher) {
                Voucher voucher = (Voucher) object;
                mTitle.setText(voucher.getTitle());
                com.ixlelio.gntutils.Utils.setText(mSubTitle, voucher.getDescription());
                // A redeemed voucher shows that instead of its price in points.
                if (voucher.isRedeemed()) {
                    mValue.setText(R.string.voucher_redeemed);
                } else {
                    // Only exactly 1 takes the singular string. For example, 1 gives num_point,
                    // while 0 or 5 give num_points.
                    mValue.setText(voucher.getPoints() == 1 ? mActivity.getString(R.string.num_point, voucher.getPoints())
                            : mActivity.getString(R.string.num_points, voucher.getPoints()));
                }
            }

            // The listener is set even when the object is not a Voucher, and it captures this
            // bind's position.
            itemView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            });

            // Unlike the thread header, this passes the top margin given to the constructor.
            com.ixlelio.gntutils.a.BaseRecyclerAdapter.setMargin(mActivity, itemView, mHasTopMargin, position, mTopMargin, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row loads no images, so there is nothing to cancel.
     */
    @Override
    public void onViewRecycled() {
    }
}

/*
 * Shows shop data such as products, vouchers, orders and order lines in a RecyclerView. The whole
 * list uses one layout, picked by the view type given at construction. onCreateViewHolder ignores
 * the per-item view type and builds the holder for mViewType. It passes that holder the top
 * margin, the click listener and, for ordered items, the amount string. filterData does a
 * case-insensitive text search over Content items. The row-size constructor sizes grid cells from
 * the window, while the other two read the top margin from DefaultSettings instead.
 */
package com.ixlelio.wsutils.a;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.b.OrderLineViewHolder;
import com.ixlelio.wsutils.a.b.OrderViewHolder;
import com.ixlelio.wsutils.a.b.VoucherViewHolder;
import com.ixlelio.wsutils.a.b.ProductGridViewHolder;
import com.ixlelio.wsutils.a.b.OrderEntryViewHolder;
import com.ixlelio.wsutils.objects.Content;

import java.util.ArrayList;

public class ShopAdapter extends com.ixlelio.gntutils.a.BaseRecyclerAdapter {

    private static final String TAG = ShopAdapter.class.getName();

    /**
     * Values for mViewType; any other value gives the voucher list layout.
     */
    public static final int GRID_VIEW = 1;
    public static final int ORDERED = 2;
    public static final int ORDER_HISTORY = 3;
    public static final int ORDER_HISTORY_ITEMS = 4;
    private int mHeight;
    private OnItemClickListener mItemClickListener;

    /**
     * Click callbacks for this adapter's own holders, separate from the base adapter's listener
     * types.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int adapterPosition);

        void onActionClick(View view, int adapterPosition, int actionIcon);
    }

    /**
     * Action codes passed as actionIcon to onActionClick; this class only defines them.
     */
    public static final int ACTION_DELETE = 0;
    public static final int ACTION_ORDER_SIZE = 1;

    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private com.ixlelio.gntutils.DefaultSettings mSettings;
    private int mRowSize;
    /**
     * mTopMargin is the pixel offset read from DefaultSettings; it stays 0 in the row-size
     * constructor.
     */
    private int mTopMargin, mViewType = -1;
    private boolean mHasTopMargin = true;
    private int mWidth;
    private String mAmount;

    /**
     * Each constructor sets mViewType, which fixes the layout of every row.
     */
    public ShopAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, int viewType, boolean hasTopMargin) {
        this.mRowSize = 1;
        this.mTopMargin = 0;

        this.mActivity = activity;
        this.mViewType = viewType;
        this.mHasTopMargin = hasTopMargin;
        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
        // A null settings instance keeps the top margin at 0.
        if (mSettings != null) {
            mTopMargin = mSettings.getTopMargin(mActivity);
        }
    }

    /**
     * This constructor creates mObjects and computes mWidth and mHeight for grid cells; it leaves
     * mSettings null and mTopMargin at 0.
     */
    public ShopAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, int viewType, boolean hasTopMargin, int rowSize) {

        this.mActivity = activity;
        mObjects = new ArrayList<>();
        this.mHasTopMargin = hasTopMargin;
        this.mRowSize = rowSize;
        this.mViewType = viewType;
        resizeViews(mRowSize);
    }

    /**
     * Same as the first constructor, but it also keeps the amount shown by ORDERED rows.
     */
    public ShopAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, int viewType, boolean hasTopMargin, String amount) {
        this.mRowSize = 1;
        this.mTopMargin = 0;

        this.mActivity = activity;
        this.mViewType = viewType;
        this.mHasTopMargin = hasTopMargin;
        this.mAmount = amount;
        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();
        if (mSettings != null) {
            mTopMargin = mSettings.getTopMargin(mActivity);
        }
    }

    private void resizeViews(int rowSize) {

        mRowSize = rowSize;

        DisplayMetrics window_metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(window_metrics);

        // Both sides are divided by rowSize, so a 1080x1920 window with rowSize 2 gives 540x960
        // cells; a rowSize of 0 throws ArithmeticException.
        mWidth = window_metrics.widthPixels / mRowSize;
        mHeight = window_metrics.heightPixels / mRowSize;
    }

    @Override
    public ArrayList<Object> filterData(String query) {

        // Case folding uses the default locale; a null query throws NullPointerException.
        query = query.toLowerCase();

        ArrayList<Object> objects = mObjects;

        final int count = objects.size();
        final ArrayList<Object> filtered_objects = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {

            // Every item must be a Content with a non-null title and subtitle, or the cast or the
            // toLowerCase call throws.
            Content content = (Content) objects.get(i);
            // Example: the query "Tea" becomes "tea" and keeps an item titled "Green Tea". An
            // empty query keeps every item, since every string contains the empty string.
            if (content.getTitle().toLowerCase().contains(query) || content.getSubtitle().toLowerCase().contains(query)) {
                filtered_objects.add(content);
            }
        }

        // A new list is returned and mObjects is left unchanged.
        return filtered_objects;
    }


    @Override
    public com.ixlelio.gntutils.a.a.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Switches on mViewType, not viewType, so every row of one adapter gets the same holder
        // type.
        switch (mViewType){
            case ORDERED:
                View ordered_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ordered_item, parent, false);
                return new OrderEntryViewHolder(ordered_view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener, mAmount);

            case ORDER_HISTORY:
                View order_history_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history, parent, false);
                return new OrderViewHolder(order_history_view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);

            case ORDER_HISTORY_ITEMS:
                View order_history_item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_item, parent, false);
                return new OrderLineViewHolder(order_history_item_view, mActivity, mHasTopMargin, mTopMargin);


            case GRID_VIEW:
                View grid_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_list_item, parent, false);
                // Grid cells use the sizes computed by resizeViews.
                return new ProductGridViewHolder(grid_view, mActivity, mWidth, mHeight, mHasTopMargin, mTopMargin, mItemClickListener);

            default:
                View list_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_list_item, parent, false);
                return new VoucherViewHolder(list_view, mActivity, mHasTopMargin, mTopMargin, mItemClickListener);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Holders take the listener at creation, so set it before any rows are created.
        this.mItemClickListener = onItemClickListener;
    }
}

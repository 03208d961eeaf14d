/*
 * Turns a mixed list of Content and Post items into RecyclerView rows whose layout depends on a
 * display-type string fixed at construction. getItemViewType sorts each item into a header, a
 * sponsored row, or a row style chosen by that string. onCreateViewHolder then inflates the
 * matching layout and builds the holder for that view type. The row count and the two click
 * listeners are handed to each holder when it is created, so a listener set later reaches only
 * holders made afterwards. The item size is worked out once from the window metrics in the
 * constructor.
 */
package com.ixlelio.wsutils.a;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.b.PostHeaderViewHolder;
import com.ixlelio.wsutils.a.b.PostGridViewHolder;
import com.ixlelio.wsutils.a.b.PostCardViewHolder;
import com.ixlelio.wsutils.a.b.PostLinkViewHolder;
import com.ixlelio.wsutils.a.b.TimelinePostViewHolder;
import com.ixlelio.wsutils.a.b.SponsoredPostViewHolder;
import com.ixlelio.wsutils.objects.Content;
import com.ixlelio.wsutils.objects.Post;

import java.util.ArrayList;

public class PostAdapter extends com.ixlelio.gntutils.a.BaseRecyclerAdapter {

    private static final String TAG = PostAdapter.class.getName();

    /**
     * Style flag for timeline
     */
    private static final int TIMELINE = 1;
    /**
     * Style flag for stripes
     */
    private static final int STRIPES = 2;
    /**
     * Style flag for grid
     */
    private static final int GRID = 0;
    /**
     * Search flag *
     */
    public static final int SEARCH_LIST_ENTRY = 5;
    /**
     * Header and sponsor types sit beside the style flags; all six view types (0 to 5) must stay
     * distinct, since onCreateViewHolder switches on them.
     */
    private static final int HEADER = 3;
    private static final int SPONSOR = 4;

    /**
     * Display-type string read by resizeViews and getItemViewType; it must not be null, since a
     * switch on a null String throws NullPointerException.
     */
    private String mDisplayType;
    private com.ixlelio.wsutils.base.WSBaseActivity mActivity;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemActionClickListener mItemActionClickListener;

    /**
     * Columns per row, which the constructor always overwrites; mWidth and mHeight are the item
     * size computed by resizeViews.
     */
    private int mRowSize = 2, mWidth, mHeight;
    private com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener mItemClickListener;
    private boolean mHasTopMargin;
    private com.ixlelio.gntutils.DefaultSettings mSettings;

    public PostAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, String displayListType, int rows, boolean hasTopMargin) {
        mObjects = new ArrayList<>();
        this.mActivity = activity;
        this.mDisplayType = displayListType;
        this.mRowSize = rows;
        this.mHasTopMargin = hasTopMargin;
        this.mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();

        // Must run after mActivity and mDisplayType are set, since it reads both.
        resizeViews(mRowSize);
    }

    private void resizeViews(int rowSize) {

        mRowSize = rowSize;

        DisplayMetrics windowMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(windowMetrics);


        // Example on a 1080x1920 window with rowSize 2: stripes and timeline give 1080x540, and
        // grid gives 540x540. The "withheader" and "search" types fall to the default case and get
        // the full window size.
        switch (mDisplayType) {
            case "wspoststripes":
            case "wsposttimeline":

                mWidth = windowMetrics.widthPixels;
                mHeight = mWidth / mRowSize;

                break;

            case "wspostgrid":

                // A rowSize of 0 makes this integer division throw ArithmeticException, as the
                // division for stripes and timeline does.
                mWidth = windowMetrics.widthPixels / rowSize;
                mHeight = mWidth;

                break;

            default:

                mWidth = windowMetrics.widthPixels;
                mHeight = windowMetrics.heightPixels;
        }
    }

    @Override
    public ArrayList<Object> filterData(String filter) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // Content is checked before the sponsored flag, so a Content item is always a header. Any
        // item that is neither Content nor a sponsored Post gets the style named by mDisplayType.
        Post post = mObjects.get(position) instanceof Post ? (Post) mObjects.get(position) : null;
        if (mObjects.get(position) instanceof Content) {
            return HEADER;
        } else if (post != null && post.isSponsored()) {
            return SPONSOR;
        } else {


            switch (mDisplayType) {
                case "wspostgrid":

                    return GRID;

                case "wspoststripes":

                    return STRIPES;

                case "wsposttimeline":

                    return TIMELINE;

                // The "withheader" types share the plain row styles; their header rows come from
                // Content items in the list.
                case "wspoststripeswithheader":

                    return STRIPES;

                case "wsposttimelinewithheader":

                    return TIMELINE;

                case "search":

                    return SEARCH_LIST_ENTRY;


                default:

                    // Unknown display types render as timeline rows.
                    return TIMELINE;
            }
        }

    }

    @Override
    public com.ixlelio.gntutils.a.a.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // TIMELINE has no case of its own and falls to the default timeline layout, as does any
        // unknown view type.
        switch (viewType) {
            case GRID:

                View grid_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_grid_item, parent, false);
                return new PostGridViewHolder(grid_view, mRowSize, mHasTopMargin, mItemClickListener);

            case STRIPES:

                View stripe_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_stripe_item, parent, false);
                return new PostLinkViewHolder(stripe_view, mRowSize, mHasTopMargin, mItemClickListener);

            case SEARCH_LIST_ENTRY:
                View search_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_item, parent, false);
                return new PostCardViewHolder(search_view, mHasTopMargin, mItemClickListener);

            case HEADER:

                View header_item_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
                return new PostHeaderViewHolder(header_item_view, mActivity, mHasTopMargin, mItemClickListener);

            case SPONSOR:

                View sponsor_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sponsor_timeline_item, parent, false);
                // Sponsored rows take the action listener, not the post click listener.
                return new SponsoredPostViewHolder(sponsor_view, mHasTopMargin, mItemActionClickListener);

            default:

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_timeline_item, parent, false);
                return new TimelinePostViewHolder(view, mRowSize, mHasTopMargin, mItemClickListener);
        }
    }

    public void setOnItemActionClickListener(com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemActionClickListener onItemActionClickListener) {
        this.mItemActionClickListener = onItemActionClickListener;
    }

    public void setOnItemClickListener(com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnPostClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    @Override
    public void onViewRecycled(com.ixlelio.gntutils.a.a.BaseViewHolder holder) {
        super.onViewRecycled(holder);

        // Lets the holder release its own resources once RecyclerView takes the row back for
        // reuse.
        holder.onViewRecycled();
    }
}

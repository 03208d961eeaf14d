/*
 * Extends RecyclerView with an empty view whose visibility follows the adapter's row count, and
 * with a spacing decoration for card lists. setAdapter moves the single data observer from the old
 * adapter to the new one. The observer, setAdapter and setEmptyView all call checkIfEmpty, so the
 * empty view is right whichever of the two is set first.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.Utils;
import com.ixlelio.gntutils.a.SpacingItemDecoration;

/**
 * The app's list. An empty view, once set, shows while the adapter has no rows and hides when
 * rows arrive (the list itself keeps its visibility).
 */
public class GNTRecyclerView extends RecyclerView {
    private static final String TAG = "com.ixlelio.gntutils.widgets.GNTRecyclerView";
    private static final int LARGE_SPACE_DP = 8;

    private View mEmptyView;

    /**
     * Full changes, inserts and removals can change the row count. Range changes and moves keep
     * it, so they are not overridden.
     */
    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public GNTRecyclerView(Context context) {
        super(context);
    }

    public GNTRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer leaves the old adapter first; otherwise that adapter's changes would keep
        // toggling this list's empty view.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * The spacing of card lists: a larger gap between the rows.
     */
    public void addDefaultLargeItemDecoration() {
        int space = Utils.convertDpToPixel(LARGE_SPACE_DP);
        addItemDecoration(new SpacingItemDecoration(0, space));
    }

    private void checkIfEmpty() {
        if (mEmptyView != null) {
            // A null adapter counts as empty, so the empty view shows before any adapter is set.
            // With 0 rows it is VISIBLE, with 1 or more GONE.
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }
}

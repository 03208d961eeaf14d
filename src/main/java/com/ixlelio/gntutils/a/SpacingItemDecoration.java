package com.ixlelio.gntutils.a;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the rows in pixels: horizontal on the left and right of every row, vertical below
 * every row and above the first.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "com.ixlelio.gntutils.a.SpacingItemDecoration";

    private final int mHorizontalSpace;
    private final int mVerticalSpace;

    public SpacingItemDecoration(int horizontalSpace, int verticalSpace) {
        mHorizontalSpace = horizontalSpace;
        mVerticalSpace = verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = mHorizontalSpace;
        outRect.right = mHorizontalSpace;
        outRect.bottom = mVerticalSpace;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mVerticalSpace;
        }
    }
}

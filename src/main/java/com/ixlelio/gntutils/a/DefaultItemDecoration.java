/*
 * Adds a fixed gap under each row of a RecyclerView, sized once in pixels from a dp constant.
 */
package com.ixlelio.gntutils.a;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.Utils;

/**
 * The default spacing of the lists: a small gap below every row.
 */
public class DefaultItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "com.ixlelio.gntutils.a.DefaultItemDecoration";
    private static final int SPACE_DP = 2;

    private final int mSpace;

    public DefaultItemDecoration() {
        // The pixel size is computed once, at construction, and reused for every row.
        mSpace = Utils.convertDpToPixel(SPACE_DP);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mSpace;
    }
}

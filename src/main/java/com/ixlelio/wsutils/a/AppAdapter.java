/*
 * Shows App objects as grid tiles, filters them by display name, and builds every row with the
 * same tile layout and holder. The top-margin flag and the click listener are handed to each
 * holder when it is created.
 */
package com.ixlelio.wsutils.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.b.AppViewHolder;
import com.ixlelio.wsutils.objects.App;

import java.util.ArrayList;

/**
 * Adapter of app lists: every row is a tile (AppViewHolder).
 */
public class AppAdapter extends com.ixlelio.gntutils.a.BaseRecyclerAdapter {
    private static final String TAG = "com.ixlelio.wsutils.a.AppAdapter";

    private final boolean mHasTopMargin;
    private OnAppClickListener mItemClickListener;

    /**
     * Clicks on an app row; the row reports the App itself.
     */
    public interface OnAppClickListener {
        void onItemClick(View view, App app);

        void onActionClick(View view, App app, int action);
    }

    public AppAdapter(com.ixlelio.wsutils.base.WSBaseActivity activity, int viewType, boolean hasTopMargin) {
        mHasTopMargin = hasTopMargin;
    }

    public void setOnItemClickListener(OnAppClickListener listener) {
        // Holders capture the listener when they are created, so call this before rows are built,
        // or earlier tiles keep the old listener.
        mItemClickListener = listener;
    }

    @Override
    public ArrayList<Object> filterData(String pFilter) {
        // Both sides are lowercased, so matching ignores case: "cam" matches "Camera". A null
        // filter throws, and an empty filter matches every App.
        pFilter = pFilter.toLowerCase();
        ArrayList<Object> filtered = new ArrayList<>();
        for (Object object : mObjects) {
            // Items that are not App objects are dropped from the result. A null display name
            // throws.
            if (object instanceof App && ((App) object).getDisplay_name().toLowerCase().contains(pFilter)) {
                filtered.add(object);
            }
        }
        return filtered;
    }

    @Override
    public com.ixlelio.gntutils.a.a.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_grid_item, parent, false);
        // The viewType parameter is ignored, so every row is a tile.
        return new AppViewHolder(itemView, mHasTopMargin, mItemClickListener);
    }

    @Override
    public void onViewRecycled(com.ixlelio.gntutils.a.a.BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // The holder's own cleanup runs after the base adapter's handling.
        holder.onViewRecycled();
    }
}

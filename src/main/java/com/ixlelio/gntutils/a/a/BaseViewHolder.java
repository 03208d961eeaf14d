package com.ixlelio.gntutils.a.a;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row holder of every list of the app. The adapter hands each row its object and position;
 * a holder that holds images or players lets them go in onViewRecycled.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "com.ixlelio.gntutils.a.a.BaseViewHolder";

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows the object of the row at the position.
     */
    public abstract void onBindViewHolder(Object object, int position);

    /**
     * Called by adapters that pass the recycling on to their holders.
     */
    public void onViewRecycled() {
    }
}

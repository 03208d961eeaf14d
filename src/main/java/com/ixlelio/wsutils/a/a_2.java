package com.ixlelio.wsutils.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.a.b.AppViewHolder;
import com.ixlelio.wsutils.a.b.g;
import com.ixlelio.wsutils.objects.App;

import java.util.ArrayList;

/**
 * Adapter of app lists. Every row uses the layout of the view type given to the constructor:
 * APPS_GRID tiles (AppViewHolder) or APP_STRIPES rows with the app's image (g).
 */
public class a_2 extends com.ixlelio.gntutils.a.a_2 {
    public static final int APPS_GRID = 0;
    public static final int APP_STRIPES = 1;

    private static final String TAG = "com.ixlelio.wsutils.a.a";

    private final com.ixlelio.wsutils.base.b_2 mActivity;
    private final int mViewType;
    private final boolean mHasTopMargin;
    private a_3 mItemClickListener;

    /**
     * Clicks on an app row; the row reports the App itself.
     */
    public interface a_3 {
        void onItemClick(View view, App app);

        void onActionClick(View view, App app, int action);
    }

    public a_2(com.ixlelio.wsutils.base.b_2 activity, int viewType, boolean hasTopMargin) {
        mActivity = activity;
        mViewType = viewType;
        mHasTopMargin = hasTopMargin;
    }

    public void setOnItemClickListener(a_3 listener) {
        mItemClickListener = listener;
    }

    @Override
    public ArrayList<Object> filterData(String pFilter) {
        pFilter = pFilter.toLowerCase();
        ArrayList<Object> filtered = new ArrayList<>();
        for (Object object : mObjects) {
            if (object instanceof App && ((App) object).getDisplay_name().toLowerCase().contains(pFilter)) {
                filtered.add(object);
            }
        }
        return filtered;
    }

    @Override
    public com.ixlelio.gntutils.a.a.a_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (mViewType == APP_STRIPES) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_stripe_item, parent, false);
            return new g(itemView, mActivity, mHasTopMargin, mItemClickListener);
        }
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_grid_item, parent, false);
        return new AppViewHolder(itemView, mHasTopMargin, mItemClickListener);
    }

    @Override
    public void onViewRecycled(com.ixlelio.gntutils.a.a.a_2 holder) {
        super.onViewRecycled(holder);
        holder.onViewRecycled();
    }
}

package com.ixlelio.gntutils.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.a.a.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The base of the app's list adapters: it keeps the objects of the rows and hands each row holder
 * its object. Subclasses pick the holder per view type. The list methods do not notify; the caller
 * does that once it has changed the list.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final String TAG = "com.ixlelio.gntutils.a.BaseRecyclerAdapter";

    protected ArrayList<Object> mObjects = new ArrayList<>();
    /**
     * The objects that match the last filter; null while no filter is applied.
     */
    protected ArrayList<Object> mObjectsFiltered;

    /**
     * The objects that match the filter text.
     */
    public abstract ArrayList<Object> filterData(String filter);

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.onBindViewHolder(get(position), position);
    }

    @Override
    public int getItemCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    /**
     * Adapters whose rows report clicks through OnItemClickListener override this.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
    }

    public Object get(int position) {
        return mObjects.get(position);
    }

    public ArrayList<Object> getAll() {
        return mObjects;
    }

    public void add(Object object) {
        mObjects.add(object);
    }

    public void add(int position, Object object) {
        mObjects.add(position, object);
    }

    public void addAll(Collection<?> objects) {
        if (objects != null) {
            mObjects.addAll(objects);
        }
    }

    public void clear() {
        mObjects.clear();
    }

    public Object remove(int position) {
        return mObjects.remove(position);
    }

    public int indexOf(Object object) {
        return mObjects.indexOf(object);
    }

    /**
     * The rows of the first line (position below rowSize) sit below the app bar when hasTopMargin
     * is set; every other row has no top margin.
     */
    public static void setMargin(Activity activity, View itemView, boolean hasTopMargin, int position, int rowSize) {
        setMargin(activity, itemView, hasTopMargin, position, DefaultSettings.getInstance().getTopMargin(activity), rowSize);
    }

    public static void setMargin(Activity activity, View itemView, boolean hasTopMargin, int position, int topMargin, int rowSize) {
        if (hasTopMargin && position < rowSize) {
            setTopMargin(itemView, topMargin);
        } else {
            removeTopMargin(itemView);
        }
    }

    public static void setTopMargin(View itemView, Activity activity) {
        setTopMargin(itemView, DefaultSettings.getInstance().getTopMargin(activity));
    }

    public static void removeTopMargin(View itemView) {
        setTopMargin(itemView, 0);
    }

    private static void setTopMargin(View itemView, int topMargin) {
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
            itemView.setLayoutParams(params);
        }
    }

    /**
     * A click on the action of a row (a sponsored post).
     */
    public interface OnItemActionClickListener {
        void onItemActionClick(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onActionClick(View view, int action, int position);
    }

    /**
     * Clicks of post rows: an action event carries the post id, the action, the position and a
     * text where the action has one (a link, a user name).
     */
    public interface OnPostClickListener {
        void onItemClick(View view, int position);

        void onActionEvent(View view, int id, int action, int position, String text);
    }
}

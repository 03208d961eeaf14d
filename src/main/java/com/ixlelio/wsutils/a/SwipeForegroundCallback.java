/*
 * Drives swipe and drag gestures for ItemTouchHelper on RecyclerView rows. When a
 * ContainerSubscriptionViewHolder or NotificationViewHolder row is swiped, only its foreground
 * view is translated, scaled to the background's width, so the background stays visible beneath
 * it. A finished swipe is passed to OnSwipeListener along with the row's adapter position.
 * onChildDraw also records in the static SWIPE_STATE whether the drag has reached a full screen
 * width to either side.
 */
package com.ixlelio.wsutils.a;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlelio.wsutils.a.b.NotificationViewHolder;

/**
 * Swipe callback that moves only the foreground view of ContainerSubscriptionViewHolder and
 * NotificationViewHolder rows, leaving the background in place.
 */
public class SwipeForegroundCallback extends androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback {

    private Context mContext;
    private static final String TAG = SwipeForegroundCallback.class.getSimpleName();
    /**
     * Set in onChildDraw from the holder being drawn.
     */
    private View mForegroundView;
    private View mBackgroundView;
    private OnSwipeListener mListener;

    /**
     * Static, so it is shared by every instance and every list; the class updates it only from
     * onChildDraw.
     */
    public static int SWIPE_STATE = 0;

    public static final int SWIPE_STATE_MID = 0;
    public static final int SWIPE_STATE_LEFT = 1;
    public static final int SWIPE_STATE_RIGHT = 2;

    public SwipeForegroundCallback(Context context, int dragDirs, int swipeDirs, OnSwipeListener listener) {
        super(dragDirs, swipeDirs);

        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reports every drag move as accepted without changing the adapter's data.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position can be RecyclerView.NO_POSITION (-1) if the row's data changed before the
        // swipe ended.
        mListener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (viewHolder instanceof com.ixlelio.wsutils.a.b.ContainerSubscriptionViewHolder) {
            mForegroundView = ((com.ixlelio.wsutils.a.b.ContainerSubscriptionViewHolder) viewHolder).mViewForeground;
            mBackgroundView = ((com.ixlelio.wsutils.a.b.ContainerSubscriptionViewHolder) viewHolder).mViewBackground;
        } else if (viewHolder instanceof NotificationViewHolder) {
            mForegroundView = ((NotificationViewHolder) viewHolder).mViewForeground;
            mBackgroundView = ((NotificationViewHolder) viewHolder).mViewBackground;
        }


        try {
            // A drag of at least the full screen width to the right sets LEFT, the same distance
            // to the left sets RIGHT, and a return to 0 sets MID. Anything in between keeps the
            // last state.
            if (dX >= mContext.getResources().getDisplayMetrics().widthPixels) {
                if (SWIPE_STATE != SWIPE_STATE_LEFT) {
                    SWIPE_STATE = SWIPE_STATE_LEFT;
                }
            } else if (dX <= -mContext.getResources().getDisplayMetrics().widthPixels) {
                if (SWIPE_STATE != SWIPE_STATE_RIGHT) {
                    SWIPE_STATE = SWIPE_STATE_RIGHT;

                }
            } else if (dX == 0 && SWIPE_STATE != SWIPE_STATE_MID) {
                SWIPE_STATE = SWIPE_STATE_MID;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        float width_ratio = 0;

        try {
            // Screen width divided by the row background's width. For example, 1080 / 540 = 2, so
            // a dX of 400 moves the foreground 200 pixels.
            width_ratio = (float) mContext.getResources().getDisplayMetrics().widthPixels / (float) mBackgroundView.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The translation goes to the foreground view only, not to the whole item.
        getDefaultUIUtil().onDraw(c, recyclerView, mForegroundView, dX / width_ratio, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        RelativeLayout foreground = null;

        if (viewHolder instanceof com.ixlelio.wsutils.a.b.ContainerSubscriptionViewHolder) {
            foreground = ((com.ixlelio.wsutils.a.b.ContainerSubscriptionViewHolder) viewHolder).mViewForeground;
        } else if (viewHolder instanceof NotificationViewHolder) {
            foreground = ((NotificationViewHolder) viewHolder).mViewForeground;
        }

        // Resets the foreground's translation once the gesture ends, so a recycled row is drawn in
        // place.
        getDefaultUIUtil().clearView(foreground);
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        getDefaultUIUtil();
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (viewHolder != null) {
            getDefaultUIUtil();
        }
    }

    public interface OnSwipeListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

}

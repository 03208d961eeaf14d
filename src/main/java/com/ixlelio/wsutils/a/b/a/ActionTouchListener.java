package com.ixlelio.wsutils.a.b.a;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener;

/**
 * Turns touches on a view into fullscreen start (action 5) and stop (action 6) calls for one item
 * position. Returning false leaves the event to the view as well.
 */
public
class ActionTouchListener implements View.OnTouchListener {
    private static final String TAG = "com.ixlelio.wsutils.a.b.a.ActionTouchListener";

    private int  mPosition     = 0;
    private boolean mIsFullscreen = false;
    private long mStart        = 0;
    private boolean mActionUp     = false;
    private OnItemClickListener  mItemClickListener;
    private static final long mThreshold = 250L;
    private final Handler mHandler = new Handler();

    public ActionTouchListener(OnItemClickListener itemClickListener, int position) {
        this.mItemClickListener = itemClickListener;
        this.mPosition = position;
    }

    private void handleCancelling(MotionEvent event, View view) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // NOTE: The finger is out of the view - Stop fullscreen mode (action 6)
            mItemClickListener.onActionClick(view, com.ixlelio.wsutils.a.MessageAdapter.ACTION_IMAGE_HIDE, mPosition);

            mIsFullscreen = false;
            mActionUp = true;
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // NOTE: Starting Timestamp to calculate the time delta on move
            mStart = System.currentTimeMillis();
            // NOTE: false to continue with the MOVE event
            mActionUp = false;
            // NOTE: the checks of an earlier gesture must not act on this one
            mHandler.removeCallbacksAndMessages(null);
        }

        // With no listener, no timer is posted and no action is sent.
        if (mItemClickListener != null) {

            // Every event posts its own delayed check, so a held finger that moves schedules many
            // checks. The mIsFullscreen flag keeps actions 5 and 6 from being sent twice.
            mHandler.postDelayed(() -> {

                // NOTE: Button is long pressed if it is not released after mThreshold time
                if (!mActionUp) {

                    if (!mIsFullscreen) {

                        // NOTE: Start fullscreen mode (action 5)
                        mItemClickListener.onActionClick(view, com.ixlelio.wsutils.a.MessageAdapter.ACTION_IMAGE_SHOW, mPosition);
                    }

                    mIsFullscreen = true;

                // ACTION_UP => Long Press released after threshold => Stop fullscreen
                } else {

                    mActionUp = true;

                    if (mIsFullscreen) {

                        mItemClickListener.onActionClick(view, com.ixlelio.wsutils.a.MessageAdapter.ACTION_IMAGE_HIDE, mPosition);

                        mIsFullscreen = false;
                    }
                }

                // The delayed check re-reads the event it was posted for, so a cancel is handled
                // again after the threshold.
                handleCancelling(event, view);

            }, mThreshold);

            // NOTE: Check if the time delta is longer then the threshold
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {

                // Move events can start fullscreen before the timer fires. For example, a down at
                // 1000 ms and a move at 1300 ms give a delta of 300 > 250.
                if (!mIsFullscreen && System.currentTimeMillis() - mStart > mThreshold) {

                    mItemClickListener.onActionClick(view, com.ixlelio.wsutils.a.MessageAdapter.ACTION_IMAGE_SHOW, mPosition);

                    mIsFullscreen = true;
                }

            // NOTE: ACTION_UP is called before the time threshold is reached => Short press
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // NOTE: Button clicked before the timer task is triggered - Timer should be stopped
                mActionUp = true;

                // NOTE: Fullscreen was started by the delayed task, need to stop
                if (mIsFullscreen) {

                    mItemClickListener.onActionClick(view, com.ixlelio.wsutils.a.MessageAdapter.ACTION_IMAGE_HIDE, mPosition);

                    mIsFullscreen = false;
                }
            }

            handleCancelling(event, view);
        }

        return false;
    }
}

package com.ixlelio.wsutils.a.b.a;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.ixlelio.gntutils.a.BaseRecyclerAdapter.OnItemClickListener;
import com.ixlelio.gntutils.Logger;

/**
 * Touch listener that starts fullscreen mode on a long press and stops it on release.
 * Logs every event and consumes it.
 */

public class LoggingActionTouchListener  implements View.OnTouchListener {
    /**
     * Used as the log tag for every event.
     */
    private static final String TAG = "com.ixlelio.wsutils.a.b.a.LoggingActionTouchListener";

    private int  mPosition     = 0;
    private boolean mIsFullscreen = false;
    private long mStart        = 0;
    private boolean mActionUp     = false;
    private OnItemClickListener  mItemClickListener;
    private static final long mThreshold = 250L;
    private final Handler mHandler = new Handler();

    public LoggingActionTouchListener(OnItemClickListener itemClickListener, int position) {
        this.mItemClickListener = itemClickListener;
        this.mPosition = position;
    }

    /**
     * On cancel, action 6 is always sent, even if fullscreen never started, and both flags are
     * reset.
     */
    private void handleCancelling(MotionEvent event, View view) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // NOTE: The finger is out of the view - Stop fullscreen mode (action 6)
            mItemClickListener.onActionClick(view, com.ixlelio.wsutils.a.MessageAdapter.ACTION_IMAGE_HIDE, mPosition);

            mIsFullscreen = false;
            mActionUp = true;
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Every event is logged before any state changes.
        Logger.i(TAG, "Event: " + motionEvent);

        // Only a down resets the start time and the released flag, so each gesture is timed from
        // its own down.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            // NOTE: Starting Timestamp to calculate the time delta on move
            mStart = System.currentTimeMillis();
            // NOTE: false to continue with the MOVE event
            mActionUp = false;
            // NOTE: the checks of an earlier gesture must not act on this one
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mItemClickListener != null) {

            // One delayed check is posted per event, not per gesture. The flags decide whether it
            // starts or stops fullscreen, so repeated checks stay idempotent.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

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

                    handleCancelling(motionEvent, view);
                }

            }, mThreshold);

            // NOTE: Check if the time delta is longer then the threshold
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                // For example, a down at 0 ms and a move at 260 ms give a delta of 260 > 250, so
                // fullscreen starts at once.
                if (!mIsFullscreen && System.currentTimeMillis() - mStart > mThreshold) {

                    mItemClickListener.onActionClick(view, com.ixlelio.wsutils.a.MessageAdapter.ACTION_IMAGE_SHOW, mPosition);

                    mIsFullscreen = true;
                }

                // NOTE: ACTION_UP is called before the time threshold is reached => Short press
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                // NOTE: Button clicked before the timer task is triggered - Timer should be stopped
                mActionUp = true;

                // NOTE: Fullscreen was started by the delayed task, need to stop
                if (mIsFullscreen) {

                    mItemClickListener.onActionClick(view, com.ixlelio.wsutils.a.MessageAdapter.ACTION_IMAGE_HIDE, mPosition);

                    mIsFullscreen = false;
                }
            }

            handleCancelling(motionEvent, view);
        }

        // Returning true consumes every event, so the view's own click and long-click handling
        // never run.
        return true;
    }
}

/*
 * Turns vertical drags on one view into a swipe-to-dismiss gesture, and reports touches that never
 * became a swipe as clicks. ACTION_DOWN records the start point and opens a VelocityTracker.
 * ACTION_MOVE decides whether the gesture is a vertical swipe and moves and fades the view.
 * ACTION_UP chooses between dismiss, click and snap back, then resets the per-gesture state. A
 * dismissal slides the view up and fades it out, collapses its height to 1 px, calls onDismiss,
 * and then restores the height with the view left fully transparent.
 */
package com.ixlelio.wsutils.fragments.infoview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ixlelio.wsutils.R;

public class WSSwipeDismissTouchListener implements View.OnTouchListener {

    private static final String TAG = WSSwipeDismissTouchListener.class.getName();
    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    /**
     * The system minimum fling velocity scaled by 16. For example, a reported 50 px/s becomes 800
     * px/s, so only fast flicks count as flings.
     */
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mAnimationTime;

    // Fixed properties
    private View mView;
    private Callback mCallback;
    /**
     * Read lazily on the first touch whose stored height is below 2. If the view is not laid out
     * yet, a height of 0 is stored and read again on the next touch.
     */
    private int mViewHeight = 1; // 1 and not 0 to prevent dividing by zero

    // Transient properties
    private float mDownY;
    private float mDownX;
    private boolean mSwiping;
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    private float mTranslationY;
    /**
     * Alpha restored when a swipe is cancelled or snaps back. The constructor overwrites the
     * default with R.dimen.info_view_opacity.
     */
    private float mAlpha = 1.0f;

    private Object mToken;

    private boolean mCanSwipeUp = true;
    /**
     * While false, downward drags are not applied to the view in ACTION_MOVE.
     */
    private boolean mCanSwipeDown = false;

    /**
     * The callback interface used by {@link WSSwipeDismissTouchListener} to inform its client
     * about a dismissal of or a tap on the view for which it was created.
     */
    public interface Callback {
        /**
         * Called to determine whether the view can be dismissed.
         */
        boolean canDismiss(Object token);

        /**
         * Called when the view has been dismissed by a swipe.
         *
         * @param view  The originating {@link View}.
         * @param token The optional token passed to this object's constructor.
         */
        void onDismiss(View view, Object token);

        /**
         * Called when the user has tapped the view without swiping.
         */
        void onClick(View view);
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view.
     *
     * @param view     The view to make dismissable.
     * @param token    An optional token/cookie object to be passed through to the callback.
     * @param callback The callback to trigger when the view is dismissed or tapped.
     */
    public WSSwipeDismissTouchListener(View view, Object token, Callback callback) {

        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // Velocities are compared in pixels per second, matching computeCurrentVelocity(1000)
        // below.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mView = view;
        mAlpha = com.ixlelio.gntutils.Utils.getFloatFromResources(mView.getContext(), R.dimen.info_view_opacity);
        mToken = token;
        mCallback = callback;

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // offset because the view is translated during swipe
        motionEvent.offsetLocation(0, mTranslationY);

        // The height is needed as a divisor for the fade and as the dismiss threshold.
        if (mViewHeight < 2) {
            mViewHeight = mView.getHeight();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                // Without a tracker, the later MOVE, UP and CANCEL events break out early, so
                // neither a swipe nor a click happens. Returning true keeps the gesture's later
                // events coming to this listener.
                if (mCallback.canDismiss(mToken)) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                }
                return true;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }

                // Measured from the raw down position, so it is independent of the view's own
                // translation.
                float deltaY = motionEvent.getRawY() - mDownY;
                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityY = mVelocityTracker.getYVelocity();
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                boolean dismissUp = false, dismissDown = false;
                // A drag longer than half the height dismisses. For example, with a height of 300
                // and deltaY of -200, 200 > 150 sets dismissUp. Integer division makes a height of
                // 301 give a threshold of 150.
                if (Math.abs(deltaY) > mViewHeight / 2 && mSwiping) {
                    dismissDown = deltaY > 0;
                    dismissUp = true;
                } else if (mMinFlingVelocity <= Math.abs(velocityY) && Math.abs(velocityY) <= mMaxFlingVelocity
                        && velocityX < Math.abs(velocityY)
                        && mSwiping) {
                    dismissUp = (velocityY < 0) == (deltaY < 0);
                    dismissDown = mVelocityTracker.getYVelocity() > 0;
                }

                // A downward result never passes this check. Here dismissDown is false, so the
                // view always moves up by its full height.
                if (dismissUp && !dismissDown) {
                    mView.animate()
                            .translationY(dismissDown ? mViewHeight : -mViewHeight)
                            .alpha(0)
                            .setDuration(mAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss();
                                }
                            });
                } else if (!mSwiping) {
                    mCallback.onClick(mView);
                } else {
                    // A swipe that was neither long nor fast enough snaps back to its resting
                    // position and opacity.
                    mView.animate()
                            .translationY(0)
                            .alpha(mAlpha)
                            .setDuration(mAnimationTime)
                            .setListener(null);
                }

                // Resets all per-gesture state so the next ACTION_DOWN starts clean.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationY = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (mVelocityTracker == null) {
                    break;
                }

                // A cancelled gesture also snaps back, but never dismisses or clicks.
                mView.animate()
                        .translationY(0)
                        .alpha(mAlpha)
                        .setDuration(mAnimationTime)
                        .setListener(null);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationY = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                // A swipe begins when vertical travel exceeds the slop and horizontal travel is
                // under half of it. For example, with a slop of 16, dy = -40 and dx = 10 give 40 >
                // 16 and 10 < 20.
                if (Math.abs(deltaY) > mSlop && Math.abs(deltaX) < Math.abs(deltaY) / 2) {
                    mSwiping = true;
                    // The slop is subtracted when translating, so the view does not jump when
                    // swiping starts. With dy = -40 the view moves by -24.
                    mSwipingSlop = (deltaY > 0 ? mSlop : -mSlop);
                    // Stops the parent from intercepting the rest of the gesture, for example to
                    // scroll.
                    mView.getParent().requestDisallowInterceptTouchEvent(true);

                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // Sends the view a cancel event so its own pressed or click handling stops
                    // once the touch turns into a swipe.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    mTranslationY = deltaY;
                    // mTranslationY is already updated here, but the downward drag itself is
                    // ignored and the view does not move.
                    if (!mCanSwipeDown && mTranslationY > 0f)
                        return false;
                    mView.setTranslationY(deltaY - mSwipingSlop);
                    // Alpha drops linearly and reaches 0 at half the height. For example, with a
                    // height of 300, dy = -75 gives 1 - 150/300 = 0.5.
                    mView.setAlpha(Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(deltaY) / mViewHeight)));
                    return true;
                }
                break;
            }
        }
        return false;
    }

    private void performDismiss() {
        // Animate the dismissed view to zero-height and then fire the dismiss callback.

        final ViewGroup.LayoutParams lp = mView.getLayoutParams();
        // The height is captured before collapsing so it can be restored after the callback.
        final int originalHeight = mView.getHeight();

        // Animates the layout height from the current value down to 1 px over the short animation
        // time.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onDismiss runs first. The view is then reset to zero translation and its
                // original height but left at alpha 0, so it keeps its space while invisible.
                mCallback.onDismiss(mView, mToken);
                // Reset view presentation
                mView.setAlpha(0);
                mView.setTranslationY(0);
                lp.height = originalHeight;
                mView.setLayoutParams(lp);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each animation frame applies the new height through the layout params so the
                // parent re-lays the view out.
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                mView.setLayoutParams(lp);
            }
        });

        animator.start();
    }

    public void setCanSwipeDown(boolean canSwipeDown) {
        mCanSwipeDown = canSwipeDown;
    }

    public void setCanSwipeUp(boolean canSwipeUp) {
        mCanSwipeUp = canSwipeUp;
    }
}

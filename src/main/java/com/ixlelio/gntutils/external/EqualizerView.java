/*
 * Draws three bars anchored at the bottom, whose heights are the fractions of the padded height
 * held in mLevels. animateBars gives each bar its own endless linear animator that writes that
 * bar's level and redraws. stopBars cancels them and puts every level back at REST_LEVEL.
 * Detaching from the window calls stopBars, so no animator is left running after the view is gone.
 */
package com.ixlelio.gntutils.external;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three bars that move up and down while a stream plays; at rest they stand at a third of the
 * view's height.
 */
public class EqualizerView extends View {
    private static final String TAG = "com.ixlelio.gntutils.external.EqualizerView";
    private static final int BAR_COUNT = 3;
    private static final float REST_LEVEL = 0.33f;
    /**
     * Base period per bar in milliseconds; each animator runs four times this, so the bars cycle
     * in 1480, 1840 and 1160 ms and drift out of step.
     */
    private static final long[] DURATIONS = {370, 460, 290};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mLevels = new float[BAR_COUNT];
    private final ValueAnimator[] mAnimators = new ValueAnimator[BAR_COUNT];

    public EqualizerView(Context context) {
        super(context);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EqualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(Color.BLACK);
        for (int i = 0; i < BAR_COUNT; i++) {
            mLevels[i] = REST_LEVEL;
        }
    }

    public void setBarColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void animateBars() {
        for (int i = 0; i < BAR_COUNT; i++) {
            // A bar whose animator is still running is kept, so calling this again neither
            // restarts nor doubles its animation.
            if (mAnimators[i] != null && mAnimators[i].isRunning()) {
                continue;
            }
            final int bar = i;
            // Levels pass 0.2, 1, 0.4, 0.9 and back to 0.2, so each repeat starts where the last
            // one ended, without a jump.
            ValueAnimator animator = ValueAnimator.ofFloat(0.2f, 1f, 0.4f, 0.9f, 0.2f);
            animator.setDuration(DURATIONS[i] * 4);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(a -> {
                mLevels[bar] = (float) a.getAnimatedValue();
                invalidate();
            });
            mAnimators[i] = animator;
            animator.start();
        }
    }

    public void stopBars() {
        for (int i = 0; i < BAR_COUNT; i++) {
            if (mAnimators[i] != null) {
                mAnimators[i].cancel();
                mAnimators[i] = null;
            }
            mLevels[i] = REST_LEVEL;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBars();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float slot = width / (float) BAR_COUNT;
        // Each bar takes 60% of its third of the width and is centered in it; for 300 px of
        // content the slots are 100 px and the bars 60 px, starting 20, 120 and 220 px past the
        // left padding.
        float barWidth = slot * 0.6f;
        for (int i = 0; i < BAR_COUNT; i++) {
            float left = getPaddingLeft() + i * slot + (slot - barWidth) / 2f;
            // A level of 1 reaches the top of the content area and 0.33 covers its lower third;
            // the bottom edge is always the bottom of the padded area.
            float top = getPaddingTop() + height * (1f - mLevels[i]);
            canvas.drawRect(left, top, left + barWidth, getPaddingTop() + height, mPaint);
        }
    }
}

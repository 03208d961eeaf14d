/*
 * Draws a horizontally scrolling row of tabs tied to a ViewPager. setViewPager hooks
 * InternalViewPagerListener to the pager, and populateTabStrip builds one child of the inner
 * TabStrip per page. From then on the pager's scroll callbacks pass the position and fraction to
 * TabStrip, which redraws the indicator, and to scrollToTab, which keeps the current tab in view.
 * The tab layout, colours and even distribution are kept in fields and read when tabs are built or
 * drawn, so setCustomTabView rebuilds existing tabs.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The tabs above a ViewPager: one tab per page with the page's title, a line under the selected
 * tab that follows the pager as it scrolls, and a tap on a tab opens its page. The colours come
 * from a TabColorizer when one is set, else from setSelectedIndicatorColors.
 */
public class GNTSlidingTabLayout extends HorizontalScrollView {
    private static final String TAG = "com.ixlelio.gntutils.widgets.GNTSlidingTabLayout";
    /**
     * Margin, in dp, kept to the left of a tab scrolled to, so 24 dp of what lies before it stays
     * visible. It is converted to pixels once, in the constructor.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * The colours of the indicator under a tab and of the divider after it.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final int mTitleOffset;
    private final TabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    /**
     * Null until setViewPager. The tab click lambdas and onAttachedToWindow read it, and
     * populateTabStrip runs only once it is set.
     */
    private ViewPager mViewPager;
    /**
     * A single listener instance, so setViewPager can remove from a previous pager exactly the
     * listener it added.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new InternalViewPagerListener();

    public GNTSlidingTabLayout(Context context) {
        this(context, null);
    }

    public GNTSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GNTSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroll view's width, which the weights of
        // distributeEvenly need to share the full width.
        setFillViewport(true);
        // 24 dp in pixels, e.g. 72 px at density 3; the cast drops any fraction.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        // The strip is the one child that a HorizontalScrollView allows, and every tab goes into
        // it.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Switches the strip to fixed colours and drops any colorizer. An empty argument falls back to
     * white.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * The layout of a tab and the TextView in it that shows the title; tabs already made are made
     * again with it.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        // Without a pager there are no tabs yet; the layout is used when setViewPager builds them
        // later.
        if (mViewPager != null) {
            populateTabStrip();
        }
    }

    /**
     * Makes the tabs of the pager's pages; with distributeEvenly the tabs share the width.
     */
    public void setViewPager(ViewPager viewPager, boolean distributeEvenly) {
        // The listener leaves the old pager first, so a pager that is replaced no longer moves
        // this strip.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mDistributeEvenly = distributeEvenly;
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mPageChangeListener);
            populateTabStrip();
        } else {
            // A null pager leaves no tabs behind.
            mTabStrip.removeAllViews();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        // 16 dp of padding on every side, e.g. 32 px at density 2.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        // Rebuilds from scratch on each call, so repeated calls never leave duplicate tabs.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // Each page gets one tab at the same index. The listener and TabStrip rely on this when
        // they map pager positions to children.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            // With a custom layout the title goes into the view with mTabViewTextViewId. If that
            // id is not found, a layout whose root is a TextView still gets the title through the
            // check below.
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = tabView.findViewById(mTabViewTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            if (mDistributeEvenly) {
                // Width 0 with weight 1 gives each tab an equal share of the strip, e.g. 3 tabs on
                // a 900 px strip get 300 px each.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
                tabView.setLayoutParams(lp);
            }
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            // Copied into a final local because the click lambda needs an effectively final value.
            final int position = i;
            tabView.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            mTabStrip.addView(tabView);
            // Only the tab of the pager's current page starts selected; onPageSelected keeps this
            // in step afterwards.
            tabView.setSelected(i == mViewPager.getCurrentItem());
        }
        // Places the indicator under the current tab with no offset, so it shows before the pager
        // sends any scroll callback.
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When the strip joins a window with a pager already set, it scrolls to the pager's
        // current tab.
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab, moved on by positionOffset pixels, sits mTitleOffset from the left edge;
     * tab 0 at offset 0 goes to its own left edge instead. Indexes out of range are ignored. E.g.
     * a tab at left 400 px with offset 50 px and mTitleOffset 72 px gives scrollX 378.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Passes pager callbacks to the strip. Scroll events move the indicator and the scroll
     * position continuously, and a selection updates the selected state of every tab.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last scroll state reported. onPageSelected moves the indicator itself only while
         * this is idle; otherwise the onPageScrolled calls that come with a scroll move it.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // The pixels of the current tab's width that the pager has passed, e.g. an offset of
            // 0.25 on a 200 px tab gives 50 px, so the strip scrolls in step with the swipe.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Runs in every scroll state, so only the tab of the new page is left selected.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }

    /**
     * The row of tabs; it draws the indicator under the selected tab (blended into the next one
     * while the pager scrolls) and the dividers between the tabs.
     */
    private static class TabStrip extends LinearLayout {
        private static final int INDICATOR_THICKNESS_DIPS = 3;
        private static final int DIVIDER_THICKNESS_DIPS = 1;
        /**
         * The share of the strip's height that each divider takes, centred vertically.
         */
        private static final float DIVIDER_HEIGHT = 0.5f;

        private final int mIndicatorThickness;
        private final Paint mIndicatorPaint = new Paint();
        private final Paint mDividerPaint = new Paint();
        /**
         * White until setSelectedIndicatorColors is called. It is never empty, because that method
         * puts white in place of an empty array, so the modulo in getIndicatorColor never divides
         * by zero.
         */
        private int[] mIndicatorColors = new int[]{Color.WHITE};
        private TabColorizer mCustomTabColorizer;
        private int mSelectedPosition;
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout, as a view group, skips onDraw by default; this turns drawing on so
            // the indicator and the dividers appear.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
            mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        }

        void setSelectedIndicatorColors(int... colors) {
            // Fixed colours and a colorizer exclude each other, and the last one set wins.
            mCustomTabColorizer = null;
            mIndicatorColors = colors.length > 0 ? colors : new int[]{Color.WHITE};
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        private int getIndicatorColor(int position) {
            if (mCustomTabColorizer != null) {
                return mCustomTabColorizer.getIndicatorColor(position);
            }
            // Colours repeat across the tabs: with two colours, tabs 0 and 2 get the first and tab
            // 1 the second.
            return mIndicatorColors[position % mIndicatorColors.length];
        }

        private int getDividerColor(int position) {
            // Without a colorizer the divider colour is 0, fully transparent, so no divider shows.
            return mCustomTabColorizer != null ? mCustomTabColorizer.getDividerColor(position) : 0;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            // mSelectedPosition can be left over from before the tabs were rebuilt, so it is
            // checked against the current child count.
            if (childCount > 0 && mSelectedPosition < childCount) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = getIndicatorColor(mSelectedPosition);
                // While the pager is between two pages, the indicator's colour and edges move
                // toward the next tab. At offset 0, or on the last tab, it sits exactly under the
                // selected one.
                if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                    int nextColor = getIndicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    // E.g. an offset of 0.5 between a tab at left 0 and the next at left 200 gives
                    // left 100.
                    left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
                }
                mIndicatorPaint.setColor(color);
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
            }
            // Centres the divider: with a height of 48 px and DIVIDER_HEIGHT 0.5, the line runs
            // from y 12 to y 36.
            int separatorTop = (int) ((height - height * DIVIDER_HEIGHT) / 2);
            // No divider after the last tab, hence childCount - 1.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(getDividerColor(i));
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + height * DIVIDER_HEIGHT, mDividerPaint);
            }
        }

        /**
         * Mixes each channel, weighting color1 by ratio; alpha is dropped because Color.rgb makes
         * an opaque colour. onDraw passes the next tab's colour as color1, so it takes over as the
         * offset nears 1. E.g. ratio 0.25 between red 200 and red 100 gives 125.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            float inverseRatio = 1f - ratio;
            float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
            float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
            float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}

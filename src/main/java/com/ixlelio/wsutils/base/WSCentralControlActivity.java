/*
 * Base activity that loads the default settings and the display size in onCreate, then offers two
 * helpers for subclasses. setToolBar installs a toolbar with a back arrow that calls onBackPressed
 * and applies theme colors, and adaptStatusBarToView pushes mView below the status bar. Both
 * helpers read mSettings, so they must run after this onCreate; without settings, the status bar
 * styling is skipped and the margin is 0.
 */
package com.ixlelio.wsutils.base;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.widgets.GNTAppBarLayout;
import com.ixlelio.gntutils.widgets.GNTToolbar;
import com.ixlelio.wsutils.R;

public class WSCentralControlActivity extends AppCompatActivity {
    private static final String TAG = WSCentralControlActivity.class.getName();

    protected com.ixlelio.gntutils.DefaultSettings mSettings;

    protected GNTAppBarLayout mAppBarLayout;
    protected TextView      mAppBarTitle;

    protected View   mView;

    protected DisplayMetrics mMetrics;

    protected int mWidth;
    protected int mHeight;

    protected void setToolBar(GNTToolbar toolbar) {
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // NOTE: Sets the back button
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.icon_back, null));
        // The back arrow routes through onBackPressed, so subclasses that override it also control
        // toolbar navigation.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // NOTE: Translucent and colorized status bar if it is shown
        if (mSettings != null) {

            com.ixlelio.gntutils.DefaultSettings.Style style = mSettings.getSettings().getStyle();

            // The window gets a translucent, colorized status bar only above KITKAT (API 19) and
            // only when the settings show the status bar.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && !style.getAppearance().isStatus_bar_hidden()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                ThemeUtils.colorizeStatusBar(this);
            }
        }

        ThemeUtils.setAppBarTitleColor(mAppBarTitle);
        ThemeUtils.setAppBarIconColor(toolbar);
    }

    protected void adaptStatusBarToView() {

            // Unlike the check in setToolBar, this one includes KITKAT itself.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                // Stays 0 without settings or with a hidden status bar, which resets the top
                // margin to 0.
                int statusBarHeight = 0;

                if (mSettings != null) {

                    if (!mSettings.getSettings().getStyle().getAppearance().isStatus_bar_hidden()) {

                        statusBarHeight = com.ixlelio.gntutils.Utils.getStatusBarHeight(this);
                    }
                }

                if (mView != null) {

                    // mView must already have FrameLayout layout params, as it would in a
                    // FrameLayout parent; any other params type makes the cast throw
                    // ClassCastException.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mView.getLayoutParams();
                    lp.setMargins(0, statusBarHeight, 0, 0);
                    mView.setLayoutParams(lp);
                }
            }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = com.ixlelio.gntutils.DefaultSettings.getInstance();

        ThemeUtils.isStatusBarHidden(this);

        // NOTE: Get the Display size
        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mWidth = mMetrics.widthPixels;
        mHeight = mMetrics.heightPixels;

    }

    @Override
    public void onResume() {
        super.onResume();

        ThemeUtils.isStatusBarHidden(this);
    }
}

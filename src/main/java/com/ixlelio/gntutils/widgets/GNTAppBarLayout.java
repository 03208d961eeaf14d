package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The app's app bar, placed in layouts by its class name.
 */
public class GNTAppBarLayout extends AppBarLayout {

    public GNTAppBarLayout(Context context) {
        super(context);
    }

    public GNTAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

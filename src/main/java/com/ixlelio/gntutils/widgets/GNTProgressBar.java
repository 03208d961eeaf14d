package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ProgressBar;

/**
 * The app's progress bar, placed in layouts by its class name.
 */
public class GNTProgressBar extends ProgressBar {

    public GNTProgressBar(Context context) {
        super(context);
    }

    public GNTProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

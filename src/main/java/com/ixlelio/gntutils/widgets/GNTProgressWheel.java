package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * The app's spinning progress wheel, placed in layouts by its class name.
 */
public class GNTProgressWheel extends ProgressWheel {

    public GNTProgressWheel(Context context) {
        super(context);
    }

    public GNTProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

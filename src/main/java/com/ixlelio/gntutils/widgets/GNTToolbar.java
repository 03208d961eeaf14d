package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The app's toolbar, placed in layouts by its class name.
 */
public class GNTToolbar extends Toolbar {

    public GNTToolbar(Context context) {
        super(context);
    }

    public GNTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

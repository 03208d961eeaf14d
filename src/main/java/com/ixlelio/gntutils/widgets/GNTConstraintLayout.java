/*
 * Adds nothing to ConstraintLayout, so layouts can name it by class. The three constructors
 * forward to the matching super constructors for creation in code, XML inflation and a default
 * style attribute.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The app's constraint layout, placed in layouts by its class name.
 */
public class GNTConstraintLayout extends ConstraintLayout {

    public GNTConstraintLayout(Context context) {
        super(context);
    }

    public GNTConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * A row that shows the system's touch feedback while it can be clicked.
 */
public class GNTLinearClickLayout extends LinearLayout {

    public GNTLinearClickLayout(Context context) {
        super(context);
    }

    public GNTLinearClickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTLinearClickLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the touch feedback of selectableItemBackground.
     */
    public void setSelector() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            setBackgroundResource(value.resourceId);
        }
    }

    public void removeSelector() {
        setBackground(null);
    }
}

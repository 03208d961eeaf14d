package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The round add button of lists, placed in layouts by its class name.
 */
public class GNTAddButton extends AppCompatButton {

    public GNTAddButton(Context context) {
        super(context);
    }

    public GNTAddButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTAddButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The login icon of the drawer header, placed in layouts by its class name.
 */
public class GNTLoginIcon extends AppCompatImageView {

    public GNTLoginIcon(Context context) {
        super(context);
    }

    public GNTLoginIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTLoginIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

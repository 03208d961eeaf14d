/*
 * Adds nothing to AppCompatButton, so layouts can name it by class. The three constructors forward
 * to the matching super constructors for code, XML inflation and a default style attribute.
 */
package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, placed in layouts by its class name.
 */
public class GNTButton extends AppCompatButton {

    public GNTButton(Context context) {
        super(context);
    }

    public GNTButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

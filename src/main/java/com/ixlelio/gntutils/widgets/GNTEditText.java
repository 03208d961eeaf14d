package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field, placed in layouts by its class name.
 */
public class GNTEditText extends AppCompatEditText {

    public GNTEditText(Context context) {
        super(context);
    }

    public GNTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GNTEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Lets no more than maxLength characters in; replaces the filters set before.
     */
    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}

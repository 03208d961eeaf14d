/*
 * Applies a fixed Typeface to a run of text for both drawing and measuring, while keeping any bold
 * or italic that the paint's earlier typeface carried. Styles the new face lacks are imitated with
 * fake bold and a skew, so the drawn glyphs and the measured widths stay consistent.
 */
package com.ixlelio.gntutils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class CustomTypefaceSpan extends TypefaceSpan
{
    private final Typeface mTypeFace;

    CustomTypefaceSpan(String family, Typeface typeface)
    {
        super(family);
        mTypeFace = typeface;
    }

    private static void applyTypeFace(Paint paint, Typeface typeFace)
    {
        Typeface oldTypeFace = paint.getTypeface();
        int oldStyle = (oldTypeFace == null) ? 0 : oldTypeFace.getStyle();

        // Getting the bits that aren't supported by the new Typeface
        int missingStyle = oldStyle & ~typeFace.getStyle();

        // Example: an old style of BOLD_ITALIC (3) and a new face of style BOLD (1) give missing =
        // 3 & ~1 = 2, so only the italic skew is faked.
        if ((missingStyle & Typeface.BOLD) != 0)
        {
            paint.setFakeBoldText(true);
        }

        if ((missingStyle & Typeface.ITALIC) != 0)
        {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeFace);
    }

    @Override
    public final void updateDrawState(TextPaint ds)
    {
        applyTypeFace(ds, mTypeFace);
    }

    @Override
    public final void updateMeasureState(TextPaint paint)
    {
        applyTypeFace(paint, mTypeFace);
    }
}

package com.ixlelio.gntutils.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.res.ResourcesCompat;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.ThemeUtils;

/**
 * Icons for a transparent app bar: the icon in the app bar's icon colour on a dark, half
 * transparent circle, so that it stays readable over images.
 */
public class AppBarIcons {
    private static final String TAG = "com.ixlelio.gntutils.widgets.AppBarIcons";

    private final Context mContext;

    public AppBarIcons(Context context) {
        mContext = context;
    }

    public Drawable getLayerDrawable(int drawableId) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ResourcesCompat.getColor(mContext.getResources(), R.color.BlackTransparent44, null));
        Drawable icon = ResourcesCompat.getDrawable(mContext.getResources(), drawableId, null);
        if (icon == null) {
            return circle;
        }
        icon = icon.mutate();
        icon.setColorFilter(ThemeUtils.getAppBarTitleColor(), PorterDuff.Mode.SRC_ATOP);
        return new LayerDrawable(new Drawable[]{circle, icon});
    }
}

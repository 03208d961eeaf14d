package com.ixlelio.gntutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

/**
 * Colours the status bar, the app bar's title and its icons, texts, icons and backgrounds of the
 * lists from the remote style of the current DefaultSettings. The DARK and BLACK schemes put
 * light texts and icons (text_icons_color) on dark backgrounds; LIGHT and WHITE put the text
 * colours on light ones.
 */
public final class ThemeUtils {
    private static final String TAG = "com.ixlelio.gntutils.ThemeUtils";
    private static final float PARALLAX_FACTOR = 0.2f;

    private ThemeUtils() {
    }

    private static DefaultSettings.Style getStyle() {
        return DefaultSettings.getInstance().getSettings().getStyle();
    }

    public static void colorizeStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(getStyle().getColors().getDark_primary_color());
    }

    /**
     * Hides the status bar when the style asks for it and says whether it is hidden.
     */
    public static boolean isStatusBarHidden(Activity activity) {
        boolean hidden = getStyle().getAppearance().isStatus_bar_hidden();
        if (hidden) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return hidden;
    }

    public static int getAppBarTitleColor() {
        return getStyle().getColors().getText_icons_color();
    }

    public static void setAppBarTitleColor(TextView title) {
        if (title != null) {
            title.setTextColor(getAppBarTitleColor());
        }
    }

    public static void setAppBarIconColor(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        int color = getAppBarTitleColor();
        Drawable navigation = toolbar.getNavigationIcon();
        if (navigation != null) {
            navigation.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable overflow = toolbar.getOverflowIcon();
        if (overflow != null) {
            overflow.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Puts the icon on the view (as image of an ImageView, else as background), tinted with the
     * primary colour when colorize is set and in its own colours otherwise.
     */
    public static void setColorizedDrawableWithIcon(View view, Activity activity, Drawable icon, boolean colorize) {
        if (icon == null) {
            return;
        }
        icon = icon.mutate();
        if (colorize) {
            icon.setColorFilter(getStyle().getColors().getPrimary_color(), PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.clearColorFilter();
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(icon);
        } else {
            view.setBackground(icon);
        }
    }

    private static boolean isDarkScheme() {
        DefaultSettings.ColorScheme scheme = getStyle().getAppearance().getColor_scheme();
        return scheme.equals(DefaultSettings.ColorScheme.DARK) || scheme.equals(DefaultSettings.ColorScheme.BLACK);
    }

    /**
     * The colour of the icon next to a button or menu of the app bar.
     */
    public static void setAppBarIconColor(View view) {
        if (view != null && view.getBackground() != null) {
            view.getBackground().mutate().setColorFilter(getAppBarTitleColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void setAppBarIconColor(Context context, MenuItem item) {
        if (item != null && item.getIcon() != null) {
            item.getIcon().mutate().setColorFilter(getAppBarTitleColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The background of the app bar and the bottom bar: the primary colour at the navigation bar's
     * opacity.
     */
    public static int getBackgroundColorsBars(Context context) {
        double opacity = getStyle().getAppearance().getNavigationbar_opacity();
        opacity = Math.max(0, Math.min(1, opacity));
        return ColorUtils.adjustAlpha(getAppBarBackgroundColors(), opacity);
    }

    public static int getAppBarBackgroundColors() {
        return getStyle().getColors().getPrimary_color();
    }

    /**
     * A dark gradient from the top, so that the app bar's icons stay readable over an image.
     */
    public static void setTopGradient(View view) {
        if (view == null) {
            return;
        }
        int dark = ResourcesCompat.getColor(view.getResources(), R.color.BlackTransparentAA, null);
        view.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{dark, Color.TRANSPARENT}));
    }

    public static void colorizeNavigationBarHeader(View header) {
        if (header != null) {
            header.setBackgroundColor(getStyle().getColors().getPrimary_color());
        }
    }

    /**
     * The background of lists and pages.
     */
    public static int getBackgroundColor(Context context) {
        DefaultSettings.ColorScheme scheme = getStyle().getAppearance().getColor_scheme();
        if (scheme.equals(DefaultSettings.ColorScheme.BLACK)) {
            return Color.BLACK;
        } else if (scheme.equals(DefaultSettings.ColorScheme.DARK)) {
            return getStyle().getColors().getDark_primary_color();
        } else if (scheme.equals(DefaultSettings.ColorScheme.WHITE)) {
            return Color.WHITE;
        }
        return ResourcesCompat.getColor(context.getResources(), R.color.BackgroundColor, null);
    }

    /**
     * The background colour, with withOpacity at the opacity of the appearance.
     */
    public static int getBackgroundColor(Context context, boolean withOpacity) {
        int color = getBackgroundColor(context);
        if (withOpacity) {
            double opacity = Math.max(0, Math.min(1, getStyle().getAppearance().getOpacity()));
            color = ColorUtils.adjustAlpha(color, opacity);
        }
        return color;
    }

    public static int getTitleTextColor(Context context) {
        return isDarkScheme() ? getStyle().getColors().getText_icons_color() : getStyle().getColors().getPrimary_text_color();
    }

    private static int getSubTitleTextColor() {
        return isDarkScheme() ? ColorUtils.adjustAlpha(getStyle().getColors().getText_icons_color(), 0.7) : getStyle().getColors().getSecondary_text_color();
    }

    public static void setTitleTextColor(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getTitleTextColor(textView.getContext()));
        }
    }

    public static void setSubTitleTextColor(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getSubTitleTextColor());
        }
    }

    /**
     * Puts the drawable into the view, tinted like the subtitles of the rows.
     */
    public static void setIconColor(ImageView imageView, int drawableId) {
        if (imageView != null) {
            setTintedDrawable(imageView.getContext(), imageView, drawableId, getSubTitleTextColor());
        }
    }

    /**
     * Puts the drawable into the view, tinted with the primary colour (light on dark schemes).
     */
    public static void setProminentIconColor(ImageView imageView, int drawableId) {
        if (imageView != null) {
            setProminentIconColor(imageView.getContext(), imageView, drawableId);
        }
    }

    public static void setProminentIconColor(Context context, ImageView imageView, int drawableId) {
        int color = isDarkScheme() ? getStyle().getColors().getText_icons_color() : getStyle().getColors().getPrimary_color();
        setTintedDrawable(context, imageView, drawableId, color);
    }

    private static void setTintedDrawable(Context context, ImageView imageView, int drawableId, int color) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), drawableId, null);
        if (drawable != null) {
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        imageView.setImageDrawable(drawable);
    }

    /**
     * The view's background shows the pressed drawable while it is pressed, the normal one
     * otherwise.
     */
    public static void setStateListDrawable(View view, int normalId, int pressedId) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed},
                ResourcesCompat.getDrawable(view.getResources(), pressedId, null));
        states.addState(new int[]{},
                ResourcesCompat.getDrawable(view.getResources(), normalId, null));
        view.setBackground(states);
    }

    /**
     * Moves the image a part of the scroll distance, so that it scrolls slower than its row.
     */
    public static void setParallaxEffect(View view, int dy) {
        if (view == null) {
            return;
        }
        float limit = view.getHeight() * PARALLAX_FACTOR;
        float translation = view.getTranslationY() + dy * PARALLAX_FACTOR;
        view.setTranslationY(Math.max(-limit, Math.min(limit, translation)));
    }

    /**
     * Shows the menu item's title in the app's primary font when the style names one; a font
     * that cannot be loaded leaves the title as it is.
     */
    public static void applyFontToMenuItem(Context context, MenuItem item) {
        String font = getStyle().getFonts().getPrimaryFont();
        if (item == null || item.getTitle() == null || font == null || font.isEmpty()) {
            return;
        }
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
            SpannableString title = new SpannableString(item.getTitle());
            title.setSpan(new CustomTypefaceSpan("", typeface), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(title);
        } catch (Exception e) {
            Logger.e(TAG, "No font " + font, e);
        }
    }
}

/*
 * Turns HTML into TextView text whose link spans are swapped for clickable spans that hand the url
 * to a listener, and opens other urls in whatever app handles a view intent. Images are fetched
 * through an HtmlImageGetter bound to the same TextView.
 */
package com.ixlelio.gntutils.m;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.ixlelio.gntutils.HtmlImageGetter;
import com.ixlelio.gntutils.Logger;

/**
 * HTML texts whose links the app opens itself, and links opened in the browser.
 */
public final class HtmlUtils {
    private static final String TAG = "com.ixlelio.gntutils.m.HtmlUtils";

    private HtmlUtils() {
    }

    /**
     * Gets the url of a link the user taps.
     */
    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    /**
     * Shows the HTML in the view (images load into it as they arrive); a tap on a link goes to the
     * listener instead of the browser.
     */
    public static void setTextViewHTML(TextView textView, String html, OnLinkClickListener listener) {
        if (textView == null) {
            return;
        }
        String source = html == null ? "" : html;
        // From Android N the legacy mode flag is passed to keep the older parsing; earlier
        // versions only have the call without flags.
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, new HtmlImageGetter(textView), null)
                : Html.fromHtml(source, new HtmlImageGetter(textView), null);
        // Copied into a builder because the Spanned type gives no way to remove or add spans.
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // Start, end and flags are read before the URLSpan is removed, so the new span covers
            // the same text with the same flags.
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With no listener a tap does nothing; the URLSpan is already gone, so no
                    // browser opens either.
                    if (listener != null) {
                        listener.onLinkClick(url);
                    }
                }
            }, start, end, flags);
        }
        textView.setText(text);
        // Without LinkMovementMethod the clickable spans would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void openInBrowser(Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        // A url that no installed app can view is logged and ignored rather than thrown.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No browser for " + url, e);
        }
    }
}

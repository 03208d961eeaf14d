/*
 * Colors and fills an activity's splash layout from the extras of its launching intent: app_color,
 * app_title and app_style, which is a Style as Gson JSON. A style's primary color comes first and
 * is replaced by black or white when the color scheme says so. Otherwise a parseable app_color is
 * used, and otherwise the AppColor resource. The status bar takes that color and is then hidden.
 * When LocalSettings asks for the local splash screen, it stops before touching any view.
 */
package com.ixlelio.wsutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

public class SplashScreen  {
    private static final String TAG = "com.ixlelio.wsutils.SplashScreen";

    public static void setupSplashScreen(Activity activity) {

        if(activity != null) {
            Intent intent = activity.getIntent();
            // A single space marks that no app_color extra was given. An empty or unparseable
            // extra reaches parseColor, fails, prints a stack trace and keeps the resource color.
            String app_color = " ";
            String app_title = "";

            if (intent.getStringExtra("app_color") != null) {
                app_color = intent.getStringExtra("app_color");
            }

            if (intent.getStringExtra("app_title") != null) {
                app_title = intent.getStringExtra("app_title");
            }

            com.ixlelio.gntutils.DefaultSettings.Style app_style = null;

            if (intent.getStringExtra("app_style") != null) {
                Gson gson = new Gson();
                app_style = gson.fromJson(intent.getStringExtra("app_style"), com.ixlelio.gntutils.DefaultSettings.Style.class);
            }

            // Read from the DefaultSettings singleton even without a style extra. It must be
            // non-null whenever app_style is present, because equals is called on it.
            com.ixlelio.gntutils.DefaultSettings.ColorScheme color_scheme = com.ixlelio.gntutils.DefaultSettings.getInstance().getSettings().getStyle().getAppearance().getColor_scheme();

            int final_app_color = androidx.core.content.ContextCompat.getColor(activity, R.color.AppColor);

            if (app_style != null) {
                final_app_color = app_style.getColors().getPrimary_color();

                // A BLACK or WHITE scheme overrides the style's primary color, so with BLACK the
                // splash is black whatever the style says.
                if (color_scheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.BLACK)) {
                    final_app_color = Color.BLACK;
                } else if (color_scheme.equals(com.ixlelio.gntutils.DefaultSettings.ColorScheme.WHITE)) {
                    final_app_color = Color.WHITE;
                }

            } else if (!app_color.equals(" ")) {
                try {
                    final_app_color = Color.parseColor(app_color);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The status bar color is applied first, and then the bar is hidden with immersive
            // fullscreen flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(final_app_color);
                hideStatusBar(activity);
            }

            if(com.ixlelio.gntutils.LocalSettings.getInstance().isUseLocaleSpashscreen()){
                return;
            }

            activity.findViewById(R.id.splashscreen).setBackgroundColor(final_app_color);

            TextView appTitle = (TextView) activity.findViewById(R.id.app_title);
            // Without an app_title extra, the app_name resource is parsed as HTML; a given title
            // is shown as plain text.
            final CharSequence title = app_title.isEmpty() ? Html.fromHtml(activity.getString(R.string.app_name)) : app_title;
            appTitle.setText(title);
            handleAppImage(activity);
        }
    }

    private static void hideStatusBar(Activity context) {
        context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Loads the app_image drawable into app_startimage through Picasso with no callback. An
     * OutOfMemoryError raised here is printed, and the image view is left as it was.
     */
    private static void handleAppImage(Activity activity){
        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        try {
            Picasso.get().load(R.drawable.app_image).into((ImageView)activity.findViewById(R.id.app_startimage), null);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }
}

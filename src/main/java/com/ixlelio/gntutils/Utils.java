package com.ixlelio.gntutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

/**
 * Small helpers for sizes and screen metrics, texts, images, preferences and the network.
 */
public final class Utils {
    private static final String TAG = "com.ixlelio.gntutils.Utils";

    private Utils() {
    }

    /**
     * The height of the action bar of the context's theme, in pixels.
     */
    public static int getToolbarBarHeight(Context context) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int height = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        return height;
    }

    public static int convertDpToPixel(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int convertPixelsToDp(int px) {
        return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Dp to pixels with the density of the context's display.
     */
    public static int convertToDPI(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float getScreenDensity(Resources res) {
        return res.getDisplayMetrics().density;
    }

    /**
     * The smaller side of the activity's display, in dp.
     */
    public static float getSmallestWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
    }

    /**
     * The height of the status bar above the activity's window, in pixels. For a context that is
     * no activity, the system's status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        if (context instanceof Activity) {
            Rect frame = new Rect();
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            return frame.top;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * A float resource (an item of type dimen with format float).
     */
    public static float getFloatFromResources(Context context, int resId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(resId, value, true);
        return value.getFloat();
    }

    /**
     * The polite text when the remote settings ask for the polite form, else the plain one.
     */
    public static String getPoliteText(Context context, int politeId, int plainId) {
        boolean polite = DefaultSettings.getInstance().getSettings().getWorldShaking().isPoliteForm();
        return context.getString(polite ? politeId : plainId);
    }

    public static Locale getCurrentLocale(Resources res) {
        return res.getConfiguration().locale;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "No package info", e);
            return "";
        }
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Sets the text, an empty one for null; does nothing without a view.
     */
    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text == null ? "" : text);
        }
    }

    public static boolean checkIfStringNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * The drawable of the app with the icon name the remote menus give, 0 when there is none.
     */
    public static int getIcon(String name) {
        if (!checkIfStringNotEmpty(name)) {
            return 0;
        }
        try {
            return R.drawable.class.getField(name).getInt(null);
        } catch (Exception e) {
            Logger.w(TAG, "No drawable named " + name);
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideSoftKeyboard(Activity activity, EditText editText) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && editText != null) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Started from the launcher while the app's task already runs, the activity finishes, so the
     * task comes to the front as the user left it instead of a second start on top of it.
     */
    public static void handleCorrectActivityStack(Activity activity) {
        Intent intent = activity.getIntent();
        if (!activity.isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            Logger.d(TAG, "Launched on top of the running task, finishing");
            activity.finish();
        }
    }

    /**
     * Loads the image into the view at the given size, with a light placeholder while it loads.
     */
    public static void loadImageWithLightPlaceholder(Activity activity, ImageView imageView, String url, int width, int height, Callback callback) {
        RequestCreator request = createRequest(activity, url);
        if (request == null) {
            onEmptyUrl(imageView, callback);
            return;
        }
        if (width > 0 && height > 0) {
            request.resize(width, height).centerCrop();
        }
        request.into(imageView, callback);
    }

    /**
     * Loads the image scaled down to the width (the height follows the image's ratio), with a
     * light placeholder of placeholderSize pixels while it loads.
     */
    public static void loadImageWithLightPlaceholderDeepScale(Activity activity, ImageView imageView, String url, double width, int placeholderSize, Callback callback) {
        imageView.setMinimumHeight(placeholderSize);
        RequestCreator request = createRequest(activity, url);
        if (request == null) {
            onEmptyUrl(imageView, callback);
            return;
        }
        if ((int) width > 0) {
            request.resize((int) width, 0).onlyScaleDown();
        }
        request.into(imageView, callback);
    }

    /**
     * Loads the image; a failed load shows the no_image drawable.
     */
    public static void loadImageWithErrorHandling(Activity activity, ImageView imageView, String url, Callback callback) {
        if (!checkIfStringNotEmpty(url)) {
            onEmptyUrl(imageView, callback);
            return;
        }
        Picasso.get().load(url).error(R.drawable.no_image).into(imageView, callback);
    }

    private static RequestCreator createRequest(Activity activity, String url) {
        if (!checkIfStringNotEmpty(url)) {
            return null;
        }
        int light = ResourcesCompat.getColor(activity.getResources(), R.color.LighterGrey, null);
        return Picasso.get().load(url).placeholder(new ColorDrawable(light));
    }

    private static void onEmptyUrl(ImageView imageView, Callback callback) {
        imageView.setImageDrawable(null);
        if (callback != null) {
            callback.onError(new IllegalArgumentException("No image url"));
        }
    }
}

package com.ixlelio.gntutils.d;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import com.ixlelio.gntutils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times. The server writes them as "yyyy-MM-dd HH:mm:ss".
 */
public final class DateTimeUtils {
    private static final String TAG = "com.ixlelio.gntutils.d.DateTimeUtils";
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateTimeUtils() {
    }

    public static String getCurrentDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Seconds since 1970, as an int (a notification id, a request code).
     */
    public static int getCurrentUnixTime() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * How long ago (or how far ahead) the server time is, as the device says it ("5 minutes
     * ago"); the text as it is when it is no server time.
     */
    public static String getTimeResolvedString(Activity activity, String dateTime) {
        Date date = parse(dateTime);
        if (date == null) {
            return dateTime == null ? "" : dateTime;
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Whether the server time has passed; false when it is no server time.
     */
    public static boolean isOlderThan(Context context, String dateTime) {
        Date date = parse(dateTime);
        return date != null && date.getTime() < System.currentTimeMillis();
    }

    public static Date parse(String dateTime) {
        if (dateTime == null || dateTime.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_PATTERN, Locale.US).parse(dateTime);
        } catch (ParseException e) {
            Logger.w(TAG, "Not a server time: " + dateTime);
            return null;
        }
    }
}

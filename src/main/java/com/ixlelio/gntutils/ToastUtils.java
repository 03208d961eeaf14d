/*
 * Shows toasts from a string resource id or from literal text. The Activity overloads always use
 * LENGTH_LONG, while the Context overloads take the duration from the caller. A null host does
 * nothing, and any exception while building or showing the toast is printed and swallowed, so
 * callers never see a failure.
 */
package com.ixlelio.gntutils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class ToastUtils
{
    private static final String TAG = ToastUtils.class.getSimpleName();

    public static void showToast(Activity activity, int messageResourceId)
    {
        if (activity != null)
        {
            try
            {
                // getString throws for an unknown resource id; the catch below absorbs it.
                Toast.makeText(activity, activity.getString(messageResourceId), Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void showToast(Activity activity, String message)
    {
        if (activity != null)
        {
            try
            {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * length goes straight to Toast.makeText, so pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(final Context context, int messageResourceId, int length)
    {
        if (context != null)
        {
            try
            {
                Toast.makeText(context, context.getString(messageResourceId), length).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static void showToast(final Context context, String message, int length)
    {
        if (context != null)
        {
            try
            {
                Toast.makeText(context, message, length).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}

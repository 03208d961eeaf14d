/*
 * Gives static d, e, i, w and wtf entry points, with optional tag and Throwable overloads, but
 * every body is empty, so no call writes anything anywhere. Callers still build each message
 * string before making the call.
 */
package com.ixlelio.gntutils;

// All logging methods are intentionally no-ops
public class Logger
{
    private static final String TAG = Logger.class.getSimpleName();

    public static void d(String msg)
    {

    }

    public static void d(String tag, String msg)
    {

    }

    public static void d(String msg, Throwable tr)
    {
    }

    public static void e(String msg)
    {
    }

    public static void e(String tag, String msg)
    {
    }

    public static void e(String tag, String msg, Throwable tr)
    {
    }

    public static void e(String msg, Throwable tr)
    {
    }

    public static void i(String msg)
    {
    }

    public static void i(String tag, String msg)
    {
    }

    public static void i(String msg, Throwable tr)
    {
    }

    public static void w(String tag, String msg)
    {
    }

    public static void wtf(String msg)
    {

    }

    public static void wtf(String msg, Throwable tr)
    {

    }

}

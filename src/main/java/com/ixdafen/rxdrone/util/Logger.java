/*
 * Wraps android.util.Log at four levels and writes only while the static enabled flag is true.
 */
package com.ixdafen.rxdrone.util;

import android.util.Log;

/**
 * 日志类
 */
public class Logger {

    /**
     * No method here changes it, so with Java's default of false every call is dropped.
     */
    private static boolean enabled;

    public static void verbose(String tag, String msg) {
        if (enabled)
            Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled)
            Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        if (enabled)
            Log.w(tag, msg);
    }
}

package com.ixdafen.camera.pancam.log;

import android.util.Log;

/**
 * Log of the camera (pancam) classes: each call writes one line to the Android log under the
 * caller's tag.
 */
public class AppLog {

    private AppLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Debug level. */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** Same level as i. */
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}

/*
 * Forwards error, warning and info messages to the native JPancamLog writer, passing level 5, 3 or
 * 1 respectively; a call with a null tag or message is dropped silently.
 */
package com.evsalor.pancam.core.util;

import com.evsalor.pancam.core.jni.JPancamLog;

public class VrLogger {
    public VrLogger() {
    }

    public static void logE(String tag, String msg) {
        if (tag != null && msg != null) {
            JPancamLog.writeLog(5, tag, msg);
        }

    }

    public static void logW(String tag, String msg) {
        if (tag != null && msg != null) {
            JPancamLog.writeLog(3, tag, msg);
        }

    }

    public static void logI(String tag, String msg) {
        if (tag != null && msg != null) {
            JPancamLog.writeLog(1, tag, msg);
        }

    }
}

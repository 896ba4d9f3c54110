/* Stand-in for the camera SDK's native log bridge: writes to the Android log instead. */
package com.evsalor.pancam.core.jni;

import android.util.Log;

public class JPancamLog {
    /** Levels as VrLogger passes them: 1 info, 3 warning, 5 error; anything else is debug. */
    public static void writeLog(int level, String tag, String msg) {
        int priority = level == 1 ? Log.INFO : level == 3 ? Log.WARN : level == 5 ? Log.ERROR : Log.DEBUG;
        Log.println(priority, tag, msg);
    }
}

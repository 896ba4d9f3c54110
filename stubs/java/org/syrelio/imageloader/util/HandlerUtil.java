/* Stand-in for the image-loader library (not served by Maven Central): posts work to the main
 * thread. */
package org.syrelio.imageloader.util;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtil {
    private static Handler handler;

    private HandlerUtil() {
    }

    /** Runs task on the main thread's looper. */
    public static synchronized boolean post(Runnable task) {
        Looper main = Looper.getMainLooper();
        if (handler == null || handler.getLooper() != main) {
            handler = new Handler(main);
        }
        return handler.post(task);
    }
}

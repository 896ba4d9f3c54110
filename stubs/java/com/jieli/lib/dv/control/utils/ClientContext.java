/* Stand-in for the JieLi DV device SDK's ClientContext: runs callbacks on the main thread. */
package com.jieli.lib.dv.control.utils;

import android.os.Handler;
import android.os.Looper;

public final class ClientContext {
    private ClientContext() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

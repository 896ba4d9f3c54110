/*
 * Holds one shared DeviceClient, built lazily from the application context. Releasing it lets the
 * next getClient build a fresh one.
 */
package com.ixdafen.rxdrone.util;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.jieli.lib.dv.control.DeviceClient;

/**
 * 设备控制类对象保持类
 */
public class DeviceClientHolder {

    private static volatile DeviceClient client;

    public static DeviceClient getClient() {
        DeviceClient c = client;
        if (c == null) {
            synchronized (DeviceClientHolder.class) {
                c = client;
                // The second check under the lock stops two threads that both saw null from each
                // building a client; volatile makes the finished object visible to other threads.
                if (c == null) client = c = new DeviceClient(MainApplication.getAppContext(), 0);
            }
        }
        return c;
    }

    public static synchronized void releaseClient() {
        if (client != null) {
            client.release();
            client = null;
        }
    }
}

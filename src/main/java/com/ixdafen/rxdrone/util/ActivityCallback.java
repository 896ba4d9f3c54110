package com.ixdafen.rxdrone.util;

import android.os.Environment;

/**
 * Shared constants of the app's screens and services.
 */
public interface ActivityCallback {

    /**
     * Name prefix of the device's Wi-Fi and Wi-Fi Direct names; stripped from titles.
     */
    String DEVICE_NAME_PREFIX = "RxDrone-";

    /**
     * Root of shared storage. The storage folder chosen by the user is kept relative to it.
     */
    String STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
}

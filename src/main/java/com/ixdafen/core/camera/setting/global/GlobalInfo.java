package com.ixdafen.core.camera.setting.global;

/**
 * Camera settings that hold for the whole app: whether a photo the camera reports as new is
 * copied to the phone at once, and how large (GiB) the phone's camera folder may grow by it.
 */
public class GlobalInfo {
    public static boolean autoDownload;
    public static float maxDownloadSize = 2;
}

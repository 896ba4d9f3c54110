package com.ixdafen.sdk.camera.config.app;

/**
 * How the live screen runs the camera's preview: panoramaMode lets the camera SDK render the
 * stream (the app only sizes it), otherwise the app decodes the frames itself; with
 * dumpStreamEnabled the received stream is also written to files for inspection.
 */
public class PreviewFlags {
    public static boolean panoramaMode;
    public static boolean dumpStreamEnabled;
}

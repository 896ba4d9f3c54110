/* Stand-in for OpenCV's Android loader: loads the native library bundled in the openpnp OpenCV
 * jar instead of an APK's libopencv_java. */
package org.opencv.android;

public class OpenCVLoader {
    private static Boolean loaded;

    /** Loads the native library once; true when it is loaded. */
    public static synchronized boolean initDebug() {
        if (loaded == null) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable t) {
                loaded = false;
            }
        }
        return loaded;
    }
}

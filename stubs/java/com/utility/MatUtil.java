/* Stand-in for the native frame-to-Mat helper: fills a caller's Mat, given by its native address,
 * from an NV21 frame using the openpnp OpenCV Java API. */
package com.utility;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.lang.reflect.Field;

public class MatUtil {
    /**
     * Converts an NV21 frame of width x height to RGBA (CV_8UC4, as Utils.bitmapToMat gives) in
     * the Mat whose nativeObj is matAddr.
     */
    public static void getMat(byte[] nv21, int width, int height, long matAddr) {
        Mat yuv = new Mat(height + height / 2, width, CvType.CV_8UC1);
        yuv.put(0, 0, nv21);
        Mat target = new Mat(matAddr);
        try {
            Imgproc.cvtColor(yuv, target, Imgproc.COLOR_YUV2RGBA_NV21);
        } finally {
            yuv.release();
            disown(target);
        }
    }

    /**
     * A Mat built on an address deletes that native object when it is finalised, although the
     * caller's Mat owns it; clearing the wrapper's address makes its finaliser delete nothing.
     */
    private static void disown(Mat wrapper) {
        try {
            Field field = Mat.class.getField("nativeObj");
            field.setAccessible(true);
            field.setLong(wrapper, 0L);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("cannot release the Mat wrapper", e);
        }
    }
}

/* Stand-in for the panorama library's ProjectionUtils (a plain stand-in: the projection array is
 * left as it is given). */
package com.jalravex.ads.vrlib.utils;

public class ProjectionUtils {
    /** Fills projection with one eye's projection of the side-by-side mode. */
    public static void calculateStereoProjection(int contentWidth, int contentHeight, int viewWidth,
                                                 int viewHeight, int eyeIndex, float[] projection) {
    }
}

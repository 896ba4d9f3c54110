/* Stand-in for the panorama library's ProjectionUtils. */
package com.jalravex.ads.vrlib.utils;

import android.opengl.Matrix;

public class ProjectionUtils {
    /**
     * Projection for one eye of the side-by-side mode: an orthographic view that shows the -1..1
     * quad with the content's aspect ratio, letterboxed in the eye's viewport. The picture has no
     * depth, so both eyes get the same matrix; an unknown size gives the identity.
     */
    public static void calculateStereoProjection(int contentWidth, int contentHeight, int viewWidth,
                                                 int viewHeight, int eyeIndex, float[] projection) {
        if (contentWidth <= 0 || contentHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            Matrix.setIdentityM(projection, 0);
            return;
        }
        float ratio = ((float) viewWidth / viewHeight) / ((float) contentWidth / contentHeight);
        if (ratio > 1f) {
            Matrix.orthoM(projection, 0, -ratio, ratio, -1f, 1f, -1f, 1f);
        } else {
            Matrix.orthoM(projection, 0, -1f, 1f, -1f / ratio, 1f / ratio, -1f, 1f);
        }
    }
}

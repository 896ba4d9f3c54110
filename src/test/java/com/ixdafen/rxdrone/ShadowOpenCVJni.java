/*
 * Stand-in, under Robolectric, for the app's native library libopencvjni (stabilizer, detector,
 * stitcher), which no build here has: the library is not loaded, and Robolectric turns the native
 * methods of the instrumented com.nortavel package into ones that return nothing (0, false, null:
 * no stabilized frame, no detection), except the stitcher's, which this shadow does on the served
 * OpenCV: the added images joined side by side. Registered in robolectric.properties.
 */
package com.ixdafen.rxdrone;

import com.nortavel.openCVJni;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(openCVJni.class)
public class ShadowOpenCVJni {
    private static final List<Mat> images = new ArrayList<>();
    /** Views of the callers' Mats, kept: a collected view would delete the caller's Mat. */
    private static final List<Mat> views = new ArrayList<>();

    /** The class's static block only loads the library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized int addImage(long matAddr, float angle) {
        Mat image = new Mat(matAddr);
        views.add(image);
        images.add(image.clone());
        return 0;
    }

    /**
     * Joins the added images left to right at the first one's height into the Mat at matAddr.
     * 0 on success; 1, as OpenCV's stitcher says "need more images", with fewer than two.
     */
    @Implementation
    protected static synchronized int stitchImageStart(long matAddr, int cylindricalProjection, int type,
                                                       int bundleAdjustment, float fx, float fy) {
        if (images.size() < 2) {
            return 1;
        }
        int height = images.get(0).rows();
        List<Mat> row = new ArrayList<>();
        for (Mat image : images) {
            Mat scaled = new Mat();
            Imgproc.resize(image, scaled, new Size(Math.round(image.cols() * (double) height / image.rows()), height));
            row.add(scaled);
        }
        Mat result = new Mat(matAddr);
        views.add(result);
        Core.hconcat(row, result);
        return 0;
    }

    @Implementation
    protected static synchronized void stitchImageRelease() {
        for (Mat image : images) {
            image.release();
        }
        images.clear();
    }
}

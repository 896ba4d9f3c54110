/*
 * Turns Android bitmaps into 3-channel RGB OpenCV Mats, optionally trimmed and scaled down, and
 * feeds each one with its angle to the native stitcher through openCVJni.addImage. stitch then
 * fetches the combined image into a Mat and converts it to a Bitmap, and release forwards to
 * stitchImageRelease. The frames live only in native state, so the order is addBitmap for each
 * frame, then stitch, then release.
 */
package com.nortavel;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdafen.rxdrone.util.Logger;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 全景
 */

public class ImageStitcher {

    private boolean narrowCrop = false;

    public void addBitmap(Bitmap bitmap, float deltaAngle, boolean cropImage) {
        if (bitmap == null) {
            return;
        }
        Mat image = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC3);
        // bitmapToMat fills image as 4-channel RGBA, which is why both branches below convert with
        // COLOR_RGBA2RGB.
        Utils.bitmapToMat(bitmap, image, true);
        if (image.cols() <= 0 || image.rows() <= 0) {
            return;
        }
        if (image.size().width <= 0 || image.size().height <= 0) {
            return;
        }
        if (image.type() == 0) {
            return;
        }
        Mat rgbMat;
        if (cropImage) {
            int cutWidth = bitmap.getWidth() / 2;
            int cutHeight = bitmap.getHeight() / 8;
            if (narrowCrop) {
                cutWidth = bitmap.getWidth() / 10;
                cutHeight = bitmap.getHeight() / 8;
            }
            // The trim is split evenly between opposite edges: a 2000x1600 bitmap gives cutWidth
            // 1000 and cutHeight 200, so the kept rect starts at (500, 100) and is 1000x1400; with
            // narrowCrop it is 1800x1400 from (100, 100).
            Rect rect = new Rect(cutWidth / 2, cutHeight / 2, bitmap.getWidth() - cutWidth, bitmap.getHeight() - cutHeight);
            // The submat shares image's pixels, so it is released only after cvtColor has copied
            // them into rgbMat.
            Mat newImage = new Mat(image, rect);
            rgbMat = new Mat(newImage.width(), newImage.height(), CvType.CV_8UC3);
            Imgproc.cvtColor(newImage, rgbMat, Imgproc.COLOR_RGBA2RGB);
            newImage.release();
        } else {
            rgbMat = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC3);
            Imgproc.cvtColor(image, rgbMat, Imgproc.COLOR_RGBA2RGB);
        }
        // A bitmap taller than 1500 px is scaled to 80% of the frame kept: an uncropped
        // 2000x1600 becomes 1600x1280.
        if (bitmap.getHeight() > 1500) {
            Size sz = new Size(rgbMat.width() * 0.8f, rgbMat.height() * 0.8f);
            Imgproc.resize(rgbMat, rgbMat, sz);
        }
        openCVJni.addImage(rgbMat.getNativeObjAddr(), deltaAngle);
        rgbMat.release();
        image.release();
        // Only calls that get this far recycle the caller's bitmap; the early returns leave it
        // usable.
        bitmap.recycle();
    }

    public Bitmap stitch(Context context, String outputImageFileName, String strFileName,
                         int cylindricalProjection, int type, int bundleAdjustment) {
        Bitmap stitcherOutputBitmap = null;
        Mat mat = new Mat();

        // Starting at -1 makes an exception from the native call count as a failure below.
        int errorType = -1;
        try {
            errorType = openCVJni.stitchImageStart(mat.getNativeObjAddr(),
                    cylindricalProjection, type, bundleAdjustment, 0.0f, 0.0f);
        } catch (Exception ignored) {
        }
        Logger.debug("全景", "errir type:" + errorType + " ,path:" + outputImageFileName);
        if (errorType != 0) {
            mat.release();
            return null;
        }
        stitcherOutputBitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, stitcherOutputBitmap);
        mat.release();
        return stitcherOutputBitmap;
    }


    public static void release() {
        openCVJni.stitchImageRelease();
    }

    public void setNarrowCrop(boolean narrowCrop) {
        this.narrowCrop = narrowCrop;
    }
}

/* Stand-in for OpenCV's Android Utils: Bitmap <-> Mat copies through Mat.put/get, with the Mat as
 * RGBA (CV_8UC4) like the original. */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /**
     * Reallocates mat as height x width CV_8UC4. Without unPremultiplyAlpha the colour channels
     * come premultiplied by alpha, as a bitmap stores them.
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24;
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            if (!unPremultiplyAlpha && a != 255) {
                r = r * a / 255;
                g = g * a / 255;
                b = b * a / 255;
            }
            rgba[j++] = (byte) r;
            rgba[j++] = (byte) g;
            rgba[j++] = (byte) b;
            rgba[j++] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }

    /**
     * mat must be CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) and as large as the mutable
     * bitmap. Without premultiplyAlpha, RGBA data counts as already premultiplied.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int type = mat.type();
        if (mat.rows() != h || mat.cols() != w) {
            throw new IllegalArgumentException("Mat " + mat.cols() + "x" + mat.rows() + " does not match bitmap " + w + "x" + h);
        }
        if (type != CvType.CV_8UC1 && type != CvType.CV_8UC3 && type != CvType.CV_8UC4) {
            throw new IllegalArgumentException("unsupported Mat type " + CvType.typeToString(type));
        }
        int channels = mat.channels();
        byte[] data = new byte[w * h * channels];
        Mat continuous = mat.isContinuous() ? mat : mat.clone();
        continuous.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0, j = 0; i < pixels.length; i++, j += channels) {
            int r = data[j] & 0xff;
            int g = channels == 1 ? r : data[j + 1] & 0xff;
            int b = channels == 1 ? r : data[j + 2] & 0xff;
            int a = channels == 4 ? data[j + 3] & 0xff : 255;
            if (!premultiplyAlpha && a != 255 && a != 0) {
                r = Math.min(255, r * 255 / a);
                g = Math.min(255, g * 255 / a);
                b = Math.min(255, b * 255 / a);
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}

/* Stand-in for the libyuv wrapper's YuvUtil: the one conversion callers use, in plain Java. */
package com.libyuv.util;

public class YuvUtil {
    /**
     * I420 (Y plane, U plane, V plane) to NV21 (Y plane, then interleaved V/U), chroma planes of
     * ceil(width/2) x ceil(height/2).
     */
    public static void yuvI420ToNV21(byte[] i420, byte[] nv21, int width, int height) {
        int ySize = width * height;
        int chroma = ((width + 1) / 2) * ((height + 1) / 2);
        System.arraycopy(i420, 0, nv21, 0, ySize);
        for (int i = 0; i < chroma; i++) {
            nv21[ySize + 2 * i] = i420[ySize + chroma + i];
            nv21[ySize + 2 * i + 1] = i420[ySize + i];
        }
    }
}

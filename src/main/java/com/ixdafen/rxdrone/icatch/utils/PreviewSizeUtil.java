package com.ixdafen.rxdrone.icatch.utils;

/** The size of the preview stream the camera SDK renders (panorama mode), kept for its views. */
public class PreviewSizeUtil {
    private static int width;
    private static int height;

    public static void setPreviewSize(int previewWidth, int previewHeight) {
        width = previewWidth;
        height = previewHeight;
    }
}

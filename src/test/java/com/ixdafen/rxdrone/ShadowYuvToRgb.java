/*
 * Stand-in, under Robolectric, for RenderScript's YUV-to-RGB intrinsic: Robolectric creates the
 * RenderScript objects but runs no kernel and copies no data, so these shadows do that part, NV21
 * bytes in, ARGB pixels out (BT.601, video range), for YuvToRgbConverter. Registered in
 * robolectric.properties.
 */
package com.ixdafen.rxdrone;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Holds the two nested shadows, which share data: the Allocation shadow keeps the input bytes and
 * output pixels, and the script shadow converts between them.
 */
public final class ShadowYuvToRgb {
    private ShadowYuvToRgb() {
    }

    @Implements(Allocation.class)
    public static class ShadowAllocation {
        /**
         * NV21 input set by copyFrom; pixels is filled only by the script shadow's forEach.
         */
        private byte[] bytes;
        private int[] pixels;

        @Implementation
        protected void copyFrom(byte[] data) {
            // The copy means later writes to the caller's array do not change the frame that is
            // converted.
            bytes = data.clone();
        }

        @Implementation
        protected void copyTo(Bitmap bitmap) {
            // If forEach has not run yet, the bitmap is left as it is.
            if (pixels != null) {
                bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
        }
    }

    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class ShadowScriptIntrinsicYuvToRGB {
        private Allocation input;

        @Implementation
        protected void setInput(Allocation allocation) {
            input = allocation;
        }

        @Implementation
        protected void forEach(Allocation output) {
            Type type = output.getType();
            int w = type.getX();
            int h = type.getY();
            // setInput must come before forEach, or input is null here.
            byte[] nv21 = ((ShadowAllocation) Shadow.extract(input)).bytes;
            int[] argb = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // NV21 stores w*h luma bytes, then one interleaved V,U row per two luma rows,
                    // and one pair per two columns. For example, with w=4, h=2 and pixel (3,1): 8
                    // + 0*4 + 2 = 10.
                    int vu = w * h + (y / 2) * w + (x & ~1);
                    // Fixed-point with 8 fraction bits: 298/256 is about 1.164, which stretches
                    // video-range luma (16..235) to full range.
                    int c = 298 * ((nv21[y * w + x] & 0xFF) - 16);
                    int v = (nv21[vu] & 0xFF) - 128;
                    int u = (nv21[vu + 1] & 0xFF) - 128;
                    // Adding 128 rounds before the shift. For example, Y=235 with U=V=128 gives
                    // c=65262, and (65262+128)>>8 = 255.
                    int r = clamp((c + 409 * v + 128) >> 8);
                    int g = clamp((c - 100 * u - 208 * v + 128) >> 8);
                    int b = clamp((c + 516 * u + 128) >> 8);
                    argb[y * w + x] = 0xFF000000 | r << 16 | g << 8 | b;
                }
            }
            ((ShadowAllocation) Shadow.extract(output)).pixels = argb;
        }

        /**
         * Saturated colours overshoot 0..255, so each channel is clamped before it is packed into
         * ARGB.
         */
        private static int clamp(int value) {
            return Math.max(0, Math.min(255, value));
        }
    }
}

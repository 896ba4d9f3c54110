/*
 * Converts raw YUV frame bytes to ARGB bitmaps with RenderScript's YUV-to-RGB intrinsic, behind a
 * lazily created singleton. init must run before convert, which otherwise returns null. destroy
 * releases the RenderScript objects and returns the converter to that uninitialised state.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

public class YuvToRgbConverter {
    private static YuvToRgbConverter instance;
    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvToRgb;
    private Type.Builder inputTypeBuilder;
    private Type.Builder outputTypeBuilder;
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    private YuvToRgbConverter() {}

    public static YuvToRgbConverter getInstance() {
        if (instance == null) {
            instance = new YuvToRgbConverter();
        }
        return instance;
    }

    /**
     * Only drops the shared reference. The RenderScript resources are freed only if destroy was
     * called first.
     */
    public static void clearInstance() {
        instance = null;
    }

    public void init(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    public void destroy() {
        if (renderScript == null) {
            return;
        }

        // Waits for queued RenderScript work to finish before the allocations are destroyed.
        renderScript.finish();

        if (inputAllocation != null) {
            inputAllocation.destroy();
        }

        if (outputAllocation != null) {
            outputAllocation.destroy();
        }

        renderScript.destroy();

        yuvToRgb.destroy();

        renderScript = null;
        yuvToRgb = null;
        inputTypeBuilder = null;
        outputTypeBuilder = null;
        inputAllocation = null;
        outputAllocation = null;
    }

    public Bitmap convert(byte[] data, int imageWidth, int imageHeight) {
        if (renderScript == null) return null;

        // The allocations are sized from the first call's buffer length and dimensions and then
        // reused, so each later frame must match that size until destroy resets them.
        if (inputTypeBuilder == null) {
            inputTypeBuilder = new Type.Builder(renderScript, Element.U8(renderScript)).setX(data.length);
            inputAllocation = Allocation.createTyped(renderScript, inputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
            outputTypeBuilder = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(imageWidth).setY(imageHeight);
            outputAllocation = Allocation.createTyped(renderScript, outputTypeBuilder.create(), Allocation.USAGE_SCRIPT);
        }
        // The intrinsic reads the byte buffer as NV21 and writes RGBA pixels into the output
        // allocation, which is then copied into a new bitmap on each call.
        inputAllocation.copyFrom(data);
        yuvToRgb.setInput(inputAllocation);
        yuvToRgb.forEach(outputAllocation);

        Bitmap bmpout = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        outputAllocation.copyTo(bmpout);
        return bmpout;
    }
}

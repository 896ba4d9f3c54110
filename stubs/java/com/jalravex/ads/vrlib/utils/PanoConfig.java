/* Stand-in for the panorama library's PanoConfig: the display settings the render passes read. */
package com.jalravex.ads.vrlib.utils;

import android.content.Context;

import com.jalravex.ads.vrlib.constant.PanoMode;

public class PanoConfig {
    protected final Context context;
    protected int panoMode = PanoMode.SINGLE_SCREEN;

    public PanoConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** One of the PanoMode display modes. */
    public int getPanoMode() {
        return panoMode;
    }

    /** Vertical stretch of the single-screen picture. */
    public float getScaleY() {
        return 1f;
    }
}

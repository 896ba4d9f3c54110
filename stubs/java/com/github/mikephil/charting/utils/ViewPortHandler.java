/* Stand-in for MPAndroidChart's ViewPortHandler: the area of the view the chart is drawn in. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    /** The drawing area in view pixels; the chart updates it on every draw. */
    public RectF getContentRect() {
        return contentRect;
    }
}

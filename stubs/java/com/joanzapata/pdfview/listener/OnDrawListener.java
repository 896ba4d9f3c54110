/* Stand-in for android-pdfview's OnDrawListener: lets the app draw over the shown page. */
package com.joanzapata.pdfview.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    /** Called after each page draw; the canvas origin is the page's top-left corner, page 1-based. */
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}

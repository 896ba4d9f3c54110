package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel laid over the video on the flight screen. The code only declares a field of this type, so
 * it is a plain FrameLayout.
 */
public class OverlayPanel extends FrameLayout {

    public OverlayPanel(Context context) {
        super(context);
    }

    public OverlayPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

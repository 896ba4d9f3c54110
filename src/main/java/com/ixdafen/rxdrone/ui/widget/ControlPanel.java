package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A panel holding controls on the flight screen. The code only declares a field of this type, so
 * it is a plain LinearLayout.
 */
public class ControlPanel extends LinearLayout {

    public ControlPanel(Context context) {
        super(context);
    }

    public ControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

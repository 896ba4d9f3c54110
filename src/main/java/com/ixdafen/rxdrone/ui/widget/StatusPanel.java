package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A panel of status views on the flight screen. The one piece using it only pauses it with the
 * screen; nothing else is known of it.
 */
public class StatusPanel extends LinearLayout {

    public StatusPanel(Context context) {
        super(context);
    }

    public StatusPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called when the screen pauses: ends any running animation of the panel and its children. */
    public void onPause() {
        clearAnimation();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }
}

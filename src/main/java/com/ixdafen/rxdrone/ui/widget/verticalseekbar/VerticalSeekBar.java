package com.ixdafen.rxdrone.ui.widget.verticalseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

/**
 * The served vertical seek bar, made to work inside this package's VerticalSeekBarWrapper.
 */
public class VerticalSeekBar extends com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True when the bar is drawn unrotated and relies on its wrapper to turn the whole view, as the
     * served bar does outside the layout editor. False in edit mode, where the bar swaps its own
     * measures and rotates its canvas, so the wrapper must not rotate it again.
     */
    public boolean isRotationMode() {
        return !isInEditMode();
    }

    /**
     * Besides the served behaviour, re-applies the rotation through this package's wrapper, which
     * the served bar does not know.
     */
    @Override
    public void setRotationAngle(int angle) {
        boolean changed = angle != getRotationAngle();
        super.setRotationAngle(angle);
        ViewParent parent = getParent();
        if (changed && isRotationMode() && parent instanceof VerticalSeekBarWrapper) {
            ((VerticalSeekBarWrapper) parent).relayout();
        }
    }
}

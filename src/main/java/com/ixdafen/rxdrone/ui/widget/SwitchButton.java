package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the kyleduo switch: callers use its setCheckedImmediatelyNoEvent, setChecked
 * and setOnCheckedChangeListener as they are.
 */
public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Lets radio buttons act as one exclusive group even when they sit one level down inside
 * LinearLayouts, which RadioGroup does not track itself. addView wires a click listener onto each
 * such button; a click records the button id in checkId, checks it, unchecks every other reachable
 * button and then calls the listener stored here. The listener passed to
 * setOnCheckedChangeListener is kept locally instead of going to RadioGroup, so it fires only from
 * these clicks.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class MultiRadioGroup extends RadioGroup {
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * Id of the most recently clicked wired button; it stays -1 until the first click.
     */
    private int checkId = -1;

    public MultiRadioGroup(Context context) {
        super(context);
    }

    public MultiRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Direct RadioButton children, and RadioButtons already inside a LinearLayout when it is added
     * (one level deep), get wired.
     * Buttons added to that layout later, or nested deeper, are not handled.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) child;
            int childCount = linearLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View innerChild = linearLayout.getChildAt(i);
                if (innerChild instanceof RadioButton) {
                    wireRadioButton((RadioButton) innerChild);
                }
            }
        } else if (child instanceof RadioButton) {
            wireRadioButton((RadioButton) child);
        }
        super.addView(child, index, params);
    }

    public int getCheckId() {
        return checkId;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    /**
     * setOnClickListener replaces any click listener the button already had. Clicking a button
     * that is already checked still fires the listener again with the same id.
     */
    private void wireRadioButton(final RadioButton radioButton) {
        radioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkId = radioButton.getId();
                radioButton.setChecked(true);
                uncheckOthers(radioButton);
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(MultiRadioGroup.this, radioButton.getId());
                }
            }
        });
    }

    /**
     * Walks the same two levels that addView wires: direct RadioButton children and RadioButtons
     * directly inside a LinearLayout child. Buttons nested deeper are left as they are.
     */
    private void uncheckOthers(RadioButton checkedRadioButton) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) child;
                if (radioButton != checkedRadioButton) {
                    radioButton.setChecked(false);
                }
            } else if (child instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) child;
                int innerChildCount = linearLayout.getChildCount();
                for (int j = 0; j < innerChildCount; j++) {
                    View innerChild = linearLayout.getChildAt(j);
                    if (innerChild instanceof RadioButton) {
                        RadioButton radioButton = (RadioButton) innerChild;
                        if (radioButton != checkedRadioButton) {
                            radioButton.setChecked(false);
                        }
                    }
                }
            }
        }
    }
}

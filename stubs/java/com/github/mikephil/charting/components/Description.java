/* Stand-in for MPAndroidChart's Description (a chart's caption). The stand-in chart has no caption
 * text to draw. */
package com.github.mikephil.charting.components;

public class Description {

    public void setEnabled(boolean enabled) {
    }
}

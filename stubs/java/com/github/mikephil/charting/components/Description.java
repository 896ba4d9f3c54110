/* Stand-in for MPAndroidChart's Description (a chart's caption). The stand-in chart has no caption
 * text to draw; the enabled flag is kept. */
package com.github.mikephil.charting.components;

public class Description {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

/* Stand-in for MPAndroidChart's Legend: the row of colour keys and entry names drawn under the
 * stand-in PieChart. */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        this.horizontalAlignment = alignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }
}

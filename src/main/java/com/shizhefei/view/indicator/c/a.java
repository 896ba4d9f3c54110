/*
 * Drives a TextView's colour and size from a float offset: the chained setters store from and to
 * values, and the overridden a(View, int, float) applies them on each call.
 */
package com.shizhefei.view.indicator.c;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import color.interpolate.ColorInterpolator;

public class a implements com.shizhefei.view.indicator.a.e {

    private ColorInterpolator c;
    private float a = -1, b = -1, d = -1;
    private boolean e = false;

    /**
     * Size becomes to + (from - to) * offset, so with from 16 and to 12, offset 0.5 gives 14; this
     * also clears e, so sizes are set in scaled pixels. Pass floats such as 16f, because int
     * arguments pick the colour overload.
     */
    public final a a(float from, float to) {
        e=false;
        this.a = from;
        this.b = to;
        this.d = from - to;
        return this;
    }

    public final a b(Context context, int fromResId, int toResId) {
        final Resources res = context.getResources();
        final float fromSize = res.getDimensionPixelSize(fromResId);
        final float toSize = res.getDimensionPixelSize(toResId);
        a(fromSize, toSize);
        // Set after a(float, float) has cleared it, marking the sizes as raw pixels.
        e=true;
        return this;
    }

    public final a a(Context context, int fromColorResId, int toColorResId) {
        final Resources res = context.getResources();
        final int fromColor = res.getColor(fromColorResId);
        final int toColor = res.getColor(toColorResId);
        a(fromColor, toColor);
        return this;
    }

    public final a a(int fromColor, int toColor) {
        c = new ColorInterpolator(toColor, fromColor, 100);
        return this;
    }

    /**
     * The item view must be a TextView or the cast throws.
     */
    public TextView a(View itemView, int position) {
        return (TextView) itemView;
    }

    @Override
    public void a(View itemView, int position, float positionOffset) {
        TextView textView = a(itemView, position);
        if (c != null) {
            // The offset is truncated to a whole step: 0.375 becomes 37.
            int interpolate = c.interpolate((int) (positionOffset * 100));
            textView.setTextColor(interpolate);
        }
        if (b > 0 && a > 0) {
            if (e) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, b + d * positionOffset);
            } else {
                textView.setTextSize(b + d * positionOffset);
            }
        }
    }

}

/* Stand-in for MPAndroidChart's Easing (animation curves of the chart library): the curves the
 * callers name, as TimeInterpolators. */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public enum EasingOption implements TimeInterpolator {
        Linear,
        /** Quadratic ease in, then ease out. */
        EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            if (this == Linear) {
                return t;
            }
            return t < 0.5f ? 2 * t * t : 1 - (2 - 2 * t) * (2 - 2 * t) / 2;
        }
    }
}

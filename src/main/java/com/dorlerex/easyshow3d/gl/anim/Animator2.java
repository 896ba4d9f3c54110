/*
 * Moves one float from fromValue to toValue over duration milliseconds, driven by tick calls with
 * a timestamp, and writes each value to target through a reflective setter. tick does nothing
 * unless running; a startTime of -1 makes the next tick take its timestamp as the start and call
 * onStart. Once elapsed time exceeds duration it applies the end value, stops and calls onEnd,
 * after which isFinished is true. The listener's onUpdate gets the raw fraction, before
 * interpolation.
 */
package com.dorlerex.easyshow3d.gl.anim;

import android.animation.TimeInterpolator;

import com.dorlerex.easyshow3d.gl.model.Transformable;

import java.lang.reflect.Method;

public class Animator2 {
    AnimatorListener listener = null;
    private boolean running = false;
    private int duration = 1000;
    private long startTime = 0;
    private float fromValue = 0;
    private float toValue = 0;
    private float currentValue = 0;
    Transformable target = null;
    private Method setter = null;
    private TimeInterpolator interpolator = null;

    private void update(float percent) {
        if (listener != null)
            listener.onUpdate(percent);
        if (!running)
            return;
        if (interpolator != null)
            percent = interpolator.getInterpolation(percent);
        // Example: 0 to 90 at an interpolated 0.5 gives 45.
        currentValue = fromValue + percent * (toValue - fromValue);
        setValue(currentValue);
    }

    public boolean isFinished() {
        return startTime > 0 && !running;
    }


    /**
     * The setter gets one boxed float; any failure is printed and the value skipped.
     */
    public void setValue(float value) {
        try {
            if (setter != null && target != null)
                setter.invoke(target, new Object[]{value});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void tick(long tm) {

        if (!running)
            return;
        // -1 marks a start pending until the first tick
        if (startTime == -1) {
            startTime = tm;
            if (listener != null)
                listener.onStart();
        }
        // Example: duration 1000 and 250 ms elapsed give 0.25; exactly 1 is still applied as a
        // normal update, and the end comes on a later tick past 1.
        float percent = ((float) (tm - startTime)) / duration;
        if (percent > 1) {
            update(1);
            running = false;
            if (listener != null)
                listener.onEnd();
            return;
        }
        update(percent);
    }

    public interface AnimatorListener {
        public void onStart();

        public void onEnd();

        public void onUpdate(float value);
    }

}

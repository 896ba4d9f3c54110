/*
 * Pairs a screen point with a time and a length; the constructor builds a new PointF from x and y.
 */
package com.ixdafen.rxdrone.bean;

import android.graphics.PointF;

public class Viewport {
    public PointF point;
    public float time;
    public float length;

    public Viewport(float x, float y, float time, float length) {
        this.point = new PointF();
        this.point.set(x, y);
        this.time = time;
        this.length = length;
    }
}

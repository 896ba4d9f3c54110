package com.ixdafen.rxdrone.bean;

import android.graphics.PointF;

public class Viewport {
    public PointF origin;
    public float width;
    public float height;

    public Viewport(float x, float y, float width, float height) {
        // Each viewport gets its own PointF rather than sharing one.
        this.origin = new PointF();
        this.origin.set(x, y);
        this.width = width;
        this.height = height;
    }
}

/* Stand-in for the camera SDK's GL colour (RGBA, 0..1), used as a session's background. */
package com.evsalor.pancam.customer.type;

public class ICatchGLColor {
    public static final ICatchGLColor BLACK = new ICatchGLColor(0f, 0f, 0f, 1f);

    public final float red;
    public final float green;
    public final float blue;
    public final float alpha;

    public ICatchGLColor(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}

/* Stand-in for the camera SDK's display density (pixels per inch on each axis). */
package com.evsalor.pancam.customer.type;

public class ICatchGLDisplayPPI {
    public final float xdpi;
    public final float ydpi;

    public ICatchGLDisplayPPI(float xdpi, float ydpi) {
        this.xdpi = xdpi;
        this.ydpi = ydpi;
    }
}

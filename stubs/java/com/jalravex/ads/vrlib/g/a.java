/* Stand-in for the panorama library's (minified) hotspot position: g() makes one, a(deg) sets the
 * yaw, b(deg) the pitch, d(units) the height above the horizon. */
package com.jalravex.ads.vrlib.g;

public class a {
    private float yaw;
    private float pitch;
    private float height;

    public static a g() {
        return new a();
    }

    public void a(float yaw) {
        this.yaw = yaw;
    }

    public void b(float pitch) {
        this.pitch = pitch;
    }

    public void d(float height) {
        this.height = height;
    }
}

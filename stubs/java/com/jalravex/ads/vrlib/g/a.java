/* Stand-in for the panorama library's (minified) hotspot position: g() makes one, a(deg) sets the
 * yaw, b(deg) the pitch, d(units) the height above the horizon (a plain stand-in: hotspots are not
 * drawn, so nothing is kept). */
package com.jalravex.ads.vrlib.g;

public class a {

    public static a g() {
        return new a();
    }

    public void a(float yaw) {
    }

    public void b(float pitch) {
    }

    public void d(float height) {
    }
}

/* Stand-in for the panorama library's (minified) filter base, a drawing step of a filter chain (a
 * plain stand-in: nothing is drawn). Names kept from the callers: c() creates the GL objects,
 * a(w, h) sets the output size, b(mode) the render size type, b(w, h) the screen size. */
package com.jalravex.ads.vrlib.f.a;

public abstract class a {

    public void c() {
    }

    public void a(int width, int height) {
    }

    public void b(int displayMode) {
    }

    public void b(int screenWidth, int screenHeight) {
    }
}

/* Stand-in for the panorama library's (minified) filter base, a drawing step of a filter chain (a
 * plain stand-in: nothing is drawn). Names kept from the callers: c() creates the GL objects,
 * a(w, h) sets the output size, b(mode) the render size type, b(w, h) the screen size,
 * a(texture, target) draws. */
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

    /** Draws textureId into target, or into the window when target is null. */
    public void a(int textureId, c_2 target) {
    }
}

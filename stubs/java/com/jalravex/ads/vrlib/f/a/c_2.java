/* Stand-in for the panorama library's (minified) render target, a framebuffer with one texture:
 * e() makes one, a(w, h) allocates it, c() is its texture (a plain stand-in: nothing is allocated,
 * the texture is 0, GL's "no texture"). */
package com.jalravex.ads.vrlib.f.a;

public class c_2 {

    public static c_2 e() {
        return new c_2();
    }

    public void a(int width, int height) {
    }

    public int c() {
        return 0;
    }
}

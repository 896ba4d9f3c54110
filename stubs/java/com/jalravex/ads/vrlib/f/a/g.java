/* Stand-in for the panorama library's (minified) single-screen renderer: c(w, h) is the content
 * size, c(degrees) the roll (a plain stand-in: nothing is drawn). */
package com.jalravex.ads.vrlib.f.a;

import com.jalravex.ads.vrlib.k.h;

public class g extends a {

    public g(h config, int eyeIndex, boolean reverse, boolean useQuaternion) {
    }

    public g(h config, int eyeIndex) {
    }

    public void c(int contentWidth, int contentHeight) {
    }

    public void c(int rollDegrees) {
    }
}

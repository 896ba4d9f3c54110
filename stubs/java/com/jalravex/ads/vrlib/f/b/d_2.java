/* Stand-in for the panorama library's (minified) side-by-side renderer: a(hotspots) gives the
 * hotspots, c(w, h) the content size (a plain stand-in: nothing is drawn). */
package com.jalravex.ads.vrlib.f.b;

import com.jalravex.ads.vrlib.k.h;

import java.util.List;

public class d_2 extends com.jalravex.ads.vrlib.f.a.a {

    public d_2(h config) {
    }

    public void a(List<a> hotspots) {
    }

    public void c(int contentWidth, int contentHeight) {
    }
}

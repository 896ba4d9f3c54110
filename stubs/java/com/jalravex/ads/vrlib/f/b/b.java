/* Stand-in for the panorama library's (minified) touch renderer: the picture seen from a camera
 * turned by yaw a(deg), pitch b(deg) and roll c(deg), with a zoom that i() resets; a(hotspots)
 * gives the hotspots, c(w, h) the content size (a plain stand-in: nothing is drawn). */
package com.jalravex.ads.vrlib.f.b;

import com.jalravex.ads.vrlib.k.h;

import java.util.List;

public class b extends com.jalravex.ads.vrlib.f.a.a {

    public b(h config) {
    }

    public void i() {
    }

    public void a(float yaw) {
    }

    public void b(float pitch) {
    }

    public void c(float roll) {
    }

    public void a(List<a> hotspots) {
    }

    public void c(int contentWidth, int contentHeight) {
    }
}

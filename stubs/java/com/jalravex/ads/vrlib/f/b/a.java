/* Stand-in for the panorama library's (minified) hotspot base: a picture placed in the panorama.
 * The stand-in renderers keep hotspots but do not draw them. */
package com.jalravex.ads.vrlib.f.b;

import android.graphics.Bitmap;

public abstract class a {
    protected com.jalravex.ads.vrlib.g.a position;
    protected Bitmap image;

    /** Where the hotspot sits. */
    public void a(com.jalravex.ads.vrlib.g.a position) {
        this.position = position;
    }

    /** The hotspot's picture. */
    public void a(Bitmap image) {
        this.image = image;
    }
}

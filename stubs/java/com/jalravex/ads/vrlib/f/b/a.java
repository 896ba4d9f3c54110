/* Stand-in for the panorama library's (minified) hotspot base, a picture placed in the panorama: a
 * plain stand-in, as the renderers do not draw hotspots. */
package com.jalravex.ads.vrlib.f.b;

import android.graphics.Bitmap;

public abstract class a {

    /** Where the hotspot sits. */
    public void a(com.jalravex.ads.vrlib.g.a position) {
    }

    /** The hotspot's picture. */
    public void a(Bitmap image) {
    }
}

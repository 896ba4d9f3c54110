/* Stand-in for the panorama library's gesture handler, which binds the renderers that touch input
 * steers. Callers attach it to no view, so it is a plain stand-in. */
package pano.control;

import com.jalravex.ads.vrlib.f.a.g;
import com.jalravex.ads.vrlib.f.b.b;
import com.jalravex.ads.vrlib.f.b.d_2;
import com.jalravex.ads.vrlib.k.h;

public class PanoGestureHandler {

    public PanoGestureHandler(h config, d_2 dualScreen, b touchScreen) {
    }

    public PanoGestureHandler(h config, g singleScreen, d_2 dualScreen, b touchScreen) {
    }
}

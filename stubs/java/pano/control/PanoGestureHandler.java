/* Stand-in for the panorama library's gesture handler, which binds the renderers that touch input
 * steers. Callers attach it to no view, so it only keeps the renderers. */
package pano.control;

import com.jalravex.ads.vrlib.f.a.g;
import com.jalravex.ads.vrlib.f.b.b;
import com.jalravex.ads.vrlib.f.b.d_2;
import com.jalravex.ads.vrlib.k.h;

public class PanoGestureHandler {
    private final h config;
    private final g singleScreen;
    private final d_2 dualScreen;
    private final b touchScreen;

    public PanoGestureHandler(h config, d_2 dualScreen, b touchScreen) {
        this(config, null, dualScreen, touchScreen);
    }

    public PanoGestureHandler(h config, g singleScreen, d_2 dualScreen, b touchScreen) {
        this.config = config;
        this.singleScreen = singleScreen;
        this.dualScreen = dualScreen;
        this.touchScreen = touchScreen;
    }
}

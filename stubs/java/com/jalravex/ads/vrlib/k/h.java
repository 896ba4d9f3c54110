/* Stand-in for the panorama library's (minified) player config: the PanoConfig the renderers share.
 * a() is the context, a(mode) the display mode, a(status) the status, b(mode) the interaction
 * mode (a plain stand-in: only the display mode is kept, as the passes read it). */
package com.jalravex.ads.vrlib.k;

import android.content.Context;

import com.jalravex.ads.vrlib.constant.PanoStatus;
import com.jalravex.ads.vrlib.utils.PanoConfig;

public class h extends PanoConfig {

    public h(Context context) {
        super(context);
    }

    public Context a() {
        return context;
    }

    /** One of the PanoMode display modes. */
    public void a(int panoMode) {
        this.panoMode = panoMode;
    }

    public void a(PanoStatus status) {
    }

    public void b(int interactiveMode) {
    }
}

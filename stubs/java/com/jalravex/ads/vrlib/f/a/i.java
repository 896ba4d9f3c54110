/* Stand-in for the panorama library's (minified) screen presenter, which draws a texture into the
 * window: c(w, h) is the video size, a(texture) draws (a plain stand-in: nothing is drawn). */
package com.jalravex.ads.vrlib.f.a;

import android.content.Context;

public class i extends a {

    public i(Context context) {
    }

    public void c(int videoWidth, int videoHeight) {
    }

    public void a(int textureId) {
    }
}

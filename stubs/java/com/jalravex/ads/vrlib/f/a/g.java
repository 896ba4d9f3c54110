/* Stand-in for the panorama library's (minified) single-screen renderer: a PanoProjectionPass
 * step. c(w, h) is the content size, c(degrees) the roll. */
package com.jalravex.ads.vrlib.f.a;

import com.jalravex.ads.vrlib.k.h;
import com.jalravex.ads.vrlib.render.pass.PanoProjectionPass;

public class g extends a {
    private final PanoProjectionPass pass;

    public g(h config, int eyeIndex, boolean reverse, boolean useQuaternion) {
        this(new PanoProjectionPass(config, eyeIndex, reverse, useQuaternion));
    }

    public g(h config, int eyeIndex) {
        this(new PanoProjectionPass(config, eyeIndex));
    }

    private g(PanoProjectionPass pass) {
        super(pass);
        this.pass = pass;
    }

    public void c(int contentWidth, int contentHeight) {
        pass.setContentSize(contentWidth, contentHeight);
        if (width > 0) {
            pass.onSizeChanged(width, height);
        }
    }

    public void c(int rollDegrees) {
        pass.setRoll(rollDegrees);
    }

    @Override
    protected boolean isScreenRenderer() {
        return true;
    }
}

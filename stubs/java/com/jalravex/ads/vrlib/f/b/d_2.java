/* Stand-in for the panorama library's (minified) side-by-side renderer: a PanoProjectionPass step
 * that draws both eyes when the config's mode is DUAL_SCREEN. a(hotspots) keeps the hotspots,
 * c(w, h) is the content size. */
package com.jalravex.ads.vrlib.f.b;

import com.jalravex.ads.vrlib.k.h;
import com.jalravex.ads.vrlib.render.pass.PanoProjectionPass;

import java.util.ArrayList;
import java.util.List;

public class d_2 extends com.jalravex.ads.vrlib.f.a.a {
    private final PanoProjectionPass pass;
    private final List<a> hotspots = new ArrayList<>();

    public d_2(h config) {
        this(new PanoProjectionPass(config, 0));
    }

    private d_2(PanoProjectionPass pass) {
        super(pass);
        this.pass = pass;
    }

    public void a(List<a> hotspots) {
        this.hotspots.clear();
        this.hotspots.addAll(hotspots);
    }

    public void c(int contentWidth, int contentHeight) {
        pass.setContentSize(contentWidth, contentHeight);
        if (width > 0) {
            pass.onSizeChanged(width, height);
        }
    }

    @Override
    protected boolean isScreenRenderer() {
        return true;
    }
}

/* Stand-in for the panorama library's (minified) screen presenter: a RotatedScreenPass step that
 * draws a texture into the window framebuffer. a(w, h) is the drawn area, b(w, h) the screen,
 * b(type) the render size type, c(w, h) the video size, a(texture) draws. */
package com.jalravex.ads.vrlib.f.a;

import android.content.Context;

import com.jalravex.ads.vrlib.render.pass.RotatedScreenPass;

public class i extends a {
    private final RotatedScreenPass pass;

    public i(Context context) {
        this(new RotatedScreenPass(context));
    }

    private i(RotatedScreenPass pass) {
        super(pass);
        this.pass = pass;
    }

    public void c(int videoWidth, int videoHeight) {
        pass.setVideoSize(videoWidth, videoHeight);
    }

    /** Draws textureId into the window framebuffer. */
    public void a(int textureId) {
        a(textureId, null);
    }
}

/* Stand-in for the panorama library's (minified) filter base: a drawing step of a filter chain,
 * usually running one BasePass. Names kept from the callers: c() creates the GL objects, a(w, h)
 * sets the output size, b(mode) the render size type, b(w, h) the screen size, a(texture, target)
 * draws. */
package com.jalravex.ads.vrlib.f.a;

import android.opengl.GLES20;

import com.jalravex.ads.vrlib.render.pass.BasePass;

public abstract class a {
    private final BasePass pass;
    protected int width;
    protected int height;
    protected int displayMode = -1;
    protected int screenWidth;
    protected int screenHeight;

    protected a() {
        this(null);
    }

    protected a(BasePass pass) {
        this.pass = pass;
    }

    /** Creates the GL objects, on the GL thread. */
    public void c() {
        if (pass != null) {
            pass.init();
        }
    }

    /** Output size. */
    public void a(int width, int height) {
        this.width = width;
        this.height = height;
        if (pass != null) {
            pass.onSizeChanged(width, height);
        }
    }

    /** Render size type (see RotatedScreenPass). */
    public void b(int displayMode) {
        this.displayMode = displayMode;
        if (pass != null) {
            pass.setDisplayMode(displayMode);
        }
    }

    /** Screen size. */
    public void b(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        if (pass != null) {
            pass.setScreenSize(screenWidth, screenHeight);
        }
    }

    /** Draws textureId into target, or into the window framebuffer when target is null. */
    public void a(int textureId, c_2 target) {
        bindTarget(target);
        if (pass != null) {
            pass.draw(textureId);
        }
    }

    /** Frees the GL objects. */
    public void d() {
        if (pass != null) {
            pass.release();
        }
    }

    /** Whether this draws the panorama for a screen mode; a chain holds one such step. */
    protected boolean isScreenRenderer() {
        return false;
    }

    protected static void bindTarget(c_2 target) {
        if (target != null) {
            target.bind();
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }
}

/* Stand-in helper of the panorama library: one GL texture of a given target; b() is its id, as
 * the callers read it. */
package com.jalravex.ads.vrlib.f.a;

import android.opengl.GLES20;

public class j {
    private final int target;
    private int id;

    public j(int target) {
        this.target = target;
    }

    /** Generates the texture with linear filtering and clamped edges, on the GL thread. */
    void create() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        id = ids[0];
        GLES20.glBindTexture(target, id);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /** The texture id, 0 before the owner's c(). */
    public int b() {
        return id;
    }

    int target() {
        return target;
    }

    void release() {
        if (id != 0) {
            GLES20.glDeleteTextures(1, new int[]{id}, 0);
            id = 0;
        }
    }
}

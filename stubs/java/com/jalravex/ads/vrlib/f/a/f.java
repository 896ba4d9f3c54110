/* Stand-in for the panorama library's (minified) SurfaceTexture input step: its external texture,
 * g(), and the texture transform h() that the caller fills from SurfaceTexture.getTransformMatrix
 * (a plain stand-in, like its base). */
package com.jalravex.ads.vrlib.f.a;

import android.content.Context;
import android.opengl.GLES11Ext;

public class f extends a {
    private final j texture = new j(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    private final float[] transform = new float[16];

    public f(Context context) {
    }

    public j g() {
        return texture;
    }

    /** The texture transform, written in place by the caller. */
    public float[] h() {
        return transform;
    }
}

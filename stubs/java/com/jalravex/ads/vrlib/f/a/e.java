/* Stand-in for the panorama library's (minified) bitmap input step, which draws its own 2D
 * texture, g() (a plain stand-in, like its base). */
package com.jalravex.ads.vrlib.f.a;

import android.content.Context;
import android.opengl.GLES20;

public class e extends a {
    private final j texture = new j(GLES20.GL_TEXTURE_2D);

    public e(Context context) {
    }

    public j g() {
        return texture;
    }
}

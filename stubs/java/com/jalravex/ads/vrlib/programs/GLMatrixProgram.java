/* Stand-in for the panorama library's GLMatrixProgram, the program that draws a texture through an
 * MVP matrix (a plain stand-in, like GLShaderProgram). */
package com.jalravex.ads.vrlib.programs;

import android.content.Context;

public class GLMatrixProgram extends GLShaderProgram {

    public GLMatrixProgram(Context context) {
        super(context, null, null);
    }

    public int getMvpMatrixHandle() {
        return -1;
    }
}

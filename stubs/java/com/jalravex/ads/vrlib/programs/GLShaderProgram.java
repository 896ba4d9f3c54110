/* Stand-in for the panorama library's GLShaderProgram, a GLES 2 program built from two shaders (a
 * plain stand-in: no program is compiled, so every handle is -1, as GL gives for a name it does
 * not find). */
package com.jalravex.ads.vrlib.programs;

import android.content.Context;

public class GLShaderProgram {

    public GLShaderProgram(Context context, String vertexShader, String fragmentShader) {
    }

    public void create() {
    }

    public void use() {
    }

    public int getPositionHandle() {
        return -1;
    }

    public int getTextureCoordinateHandle() {
        return -1;
    }

    public int getTextureSamplerHandle() {
        return -1;
    }

    public void destroy() {
    }
}

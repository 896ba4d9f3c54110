/* Stand-in for the panorama library's GLMatrixProgram: the built-in program that draws a texture
 * through an MVP matrix (uniform uMVPMatrix). */
package com.jalravex.ads.vrlib.programs;

import android.content.Context;
import android.opengl.GLES20;

public class GLMatrixProgram extends GLShaderProgram {
    private static final String VERTEX = "uniform mat4 uMVPMatrix;attribute vec4 aPosition;"
            + "attribute vec2 aTextureCoord;varying vec2 vTextureCoord;"
            + "void main(){gl_Position=uMVPMatrix*aPosition;vTextureCoord=aTextureCoord;}";

    private int mvpMatrixHandle;

    public GLMatrixProgram(Context context) {
        super(context, VERTEX, PASS_FRAGMENT);
    }

    @Override
    public void create() {
        super.create();
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
    }

    public int getMvpMatrixHandle() {
        return mvpMatrixHandle;
    }
}

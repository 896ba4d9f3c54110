/* Stand-in for the panorama library's (minified) SurfaceTexture input step: draws its external
 * (OES) texture, g(), through the transform matrix h() that SurfaceTexture.getTransformMatrix
 * fills, into a 2D target at the output size. */
package com.jalravex.ads.vrlib.f.a;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalravex.ads.vrlib.objects.Quad;
import com.jalravex.ads.vrlib.programs.GLShaderProgram;

public class f extends a {
    private static final String VERTEX = "uniform mat4 uTexMatrix;attribute vec4 aPosition;"
            + "attribute vec4 aTextureCoord;varying vec2 vTextureCoord;"
            + "void main(){gl_Position=aPosition;vTextureCoord=(uTexMatrix*aTextureCoord).xy;}";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;varying vec2 vTextureCoord;uniform samplerExternalOES sTexture;"
            + "void main(){gl_FragColor=texture2D(sTexture,vTextureCoord);}";

    private final GLShaderProgram program;
    private final Quad quad = new Quad(true);
    private final j texture = new j(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    private final float[] transform = new float[16];
    private int transformHandle;

    public f(Context context) {
        program = new GLShaderProgram(context, VERTEX, FRAGMENT);
        Matrix.setIdentityM(transform, 0);
    }

    /** The external texture a SurfaceTexture is built on. */
    public j g() {
        return texture;
    }

    /** The texture transform, written in place by the caller before each draw. */
    public float[] h() {
        return transform;
    }

    @Override
    public void c() {
        program.create();
        transformHandle = GLES20.glGetUniformLocation(program.getProgram(), "uTexMatrix");
        texture.create();
    }

    @Override
    public void a(int textureId, c_2 target) {
        bindTarget(target);
        GLES20.glViewport(0, 0, width, height);
        program.use();
        GLES20.glUniformMatrix4fv(transformHandle, 1, false, transform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture.b());
        GLES20.glUniform1i(program.getTextureSamplerHandle(), 0);
        quad.setPositionHandle(program.getPositionHandle());
        quad.setTextureCoordinateHandle(program.getTextureCoordinateHandle());
        quad.draw();
    }

    @Override
    public void d() {
        program.destroy();
        texture.release();
    }
}

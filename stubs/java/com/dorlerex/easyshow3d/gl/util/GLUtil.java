/* Stand-in for the 3D viewer library's GLUtil: the shared projection, camera and model matrices
 * (with a save stack for the model matrix) and the light position that SceneModel draws with. */
package com.dorlerex.easyshow3d.gl.util;

import android.opengl.Matrix;

import java.util.ArrayDeque;

public class GLUtil {
    private static final float[] projection = new float[16];
    private static final float[] view = new float[16];
    private static float[] model = new float[16];
    private static final float[] light = new float[3];
    private static final ArrayDeque<float[]> stack = new ArrayDeque<>();

    static {
        Matrix.setIdentityM(projection, 0);
        Matrix.setIdentityM(view, 0);
        Matrix.setIdentityM(model, 0);
    }

    public static synchronized void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projection, 0, left, right, bottom, top, near, far);
    }

    public static synchronized void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY,
                                           float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(view, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    /** Resets the model matrix. */
    public static synchronized void loadIdentity() {
        model = new float[16];
        Matrix.setIdentityM(model, 0);
    }

    public static synchronized void pushMatrix() {
        stack.push(model.clone());
    }

    /** Restores the model matrix saved by the matching pushMatrix. */
    public static synchronized void popMatrix() {
        model = stack.pop();
    }

    public static synchronized void translate(float x, float y, float z) {
        Matrix.translateM(model, 0, x, y, z);
    }

    public static synchronized void rotate(float degrees, float x, float y, float z) {
        Matrix.rotateM(model, 0, degrees, x, y, z);
    }

    public static synchronized void scale(float x, float y, float z) {
        Matrix.scaleM(model, 0, x, y, z);
    }

    /** Position of the light, in world coordinates. */
    public static synchronized void setPosition(float x, float y, float z) {
        light[0] = x;
        light[1] = y;
        light[2] = z;
    }

    public static synchronized float[] getLightPosition() {
        return light.clone();
    }

    public static synchronized float[] getModelMatrix() {
        return model.clone();
    }

    /** projection x view x model. */
    public static synchronized float[] getMvpMatrix() {
        float[] viewModel = new float[16];
        float[] mvp = new float[16];
        Matrix.multiplyMM(viewModel, 0, view, 0, model, 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, viewModel, 0);
        return mvp;
    }
}

/* Stand-in for the 3D viewer library's GLUtil: the shared projection, camera and model matrices
 * (with a save stack for the model matrix) and the light that SceneModel draws with (a plain
 * stand-in: nothing is drawn, so nothing is kept). */
package com.dorlerex.easyshow3d.gl.util;

public class GLUtil {

    public static void setFrustum(float left, float right, float bottom, float top, float near, float far) {
    }

    public static void lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY,
                              float centerZ, float upX, float upY, float upZ) {
    }

    /** Resets the model matrix. */
    public static void loadIdentity() {
    }

    public static void pushMatrix() {
    }

    /** Restores the model matrix saved by the matching pushMatrix. */
    public static void popMatrix() {
    }

    public static void translate(float x, float y, float z) {
    }

    /** Position of the light, in world coordinates. */
    public static void setPosition(float x, float y, float z) {
    }
}

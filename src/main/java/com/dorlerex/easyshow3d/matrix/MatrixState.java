/*
 * Static matrix state shared by all callers: a projection from a frustum, a view from a look-at,
 * and a model matrix changed in place by translate, scale and rotate, saved and restored through a
 * stack. The eye and a position are also kept as direct native-order float buffers ready to pass
 * to GL. modelMatrix starts null, so loadIdentity must run before any transform or pushMatrix.
 * Each push needs a matching pop; popping an empty stack throws EmptyStackException.
 */
package com.dorlerex.easyshow3d.matrix;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Stack;

public class MatrixState {
    private static float[] projectionMatrix = new float[16];
    private static float[] viewMatrix = new float[16];
    private static float[] modelMatrix;



    public static void setFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
    }

    public static void lookAt(float eyeX, float eyeY, float eyeZ, float centerX,
                              float centerY, float centerZ, float upX, float upY,
                              float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
        // A new direct buffer is built on each call and rewound to 0 so GL reads from the first
        // coordinate.
        float[] eye = new float[]{eyeX, eyeY, eyeZ};
        ByteBuffer eyeByteBuffer = ByteBuffer.allocateDirect(eye.length * Float.BYTES);
        eyeByteBuffer.order(ByteOrder.nativeOrder());
        eyeBuffer = eyeByteBuffer.asFloatBuffer();
        eyeBuffer.put(eye);
        ((Buffer) eyeBuffer).position(0);

    }

    public static FloatBuffer eyeBuffer;


    public static void translate(float x, float y, float z) {
        // translateM, scaleM and rotateM change modelMatrix in place, so calls compound in order.
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }

    public static void scale(float x, float y, float z) {
        Matrix.scaleM(modelMatrix, 0, x, y, z);
    }

    public static void rotate(float a, float x, float y, float z) {
        Matrix.rotateM(modelMatrix, 0, a, x, y, z);
    }

    public static void loadIdentity() {
        modelMatrix = new float[16];
        // a zero-angle rotation yields the identity matrix
        Matrix.setRotateM(modelMatrix, 0, 0.0F, 1.0F, 0.0F, 0.0F);
    }

    public static FloatBuffer positionBuffer;
    public static float[] position = new float[3];

    public static void setPosition(float x, float y, float z) {
        position[0] = x;
        position[1] = y;
        position[2] = z;
        // Same layout as eyeBuffer; the array keeps the raw values alongside.
        ByteBuffer positionByteBuffer = ByteBuffer.allocateDirect(position.length * Float.BYTES);
        positionByteBuffer.order(ByteOrder.nativeOrder());
        positionBuffer = positionByteBuffer.asFloatBuffer();
        positionBuffer.put(position);
        ((Buffer) positionBuffer).position(0);
    }


    public static Stack<float[]> stack = new Stack<>();

    public static void popMatrix() {
        modelMatrix = stack.pop();
    }

    public static void pushMatrix() {
        // Cloning keeps later in-place edits from changing the saved copy.
        stack.push(modelMatrix.clone());
    }

}

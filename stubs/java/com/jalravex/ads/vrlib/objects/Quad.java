/* Stand-in for the panorama library's Quad: a textured square over -1..1 in the XY plane, drawn as
 * a clockwise triangle strip with the attribute handles of the program in use. */
package com.jalravex.ads.vrlib.objects;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Quad {
    private final FloatBuffer positions;
    private final FloatBuffer texCoords;
    private int positionHandle = -1;
    private int texCoordHandle = -1;

    /** @param textured whether texture coordinates are fed */
    public Quad(boolean textured) {
        this(textured, false, false);
    }

    /** @param flipVertical  texture drawn upside down
     *  @param flipHorizontal texture drawn mirrored */
    public Quad(boolean textured, boolean flipVertical, boolean flipHorizontal) {
        positions = buffer(new float[]{-1f, 1f, 0f, 1f, 1f, 0f, -1f, -1f, 0f, 1f, -1f, 0f});
        float l = flipHorizontal ? 1f : 0f;
        float r = 1f - l;
        float t = flipVertical ? 0f : 1f;
        float b = 1f - t;
        texCoords = textured ? buffer(new float[]{l, t, r, t, l, b, r, b}) : null;
    }

    private static FloatBuffer buffer(float[] data) {
        FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(data).position(0);
        return fb;
    }

    public void setPositionHandle(int handle) {
        positionHandle = handle;
    }

    public void setTextureCoordinateHandle(int handle) {
        texCoordHandle = handle;
    }

    public void draw() {
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(positionHandle);
        boolean textured = texCoords != null && texCoordHandle >= 0;
        if (textured) {
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        if (textured) {
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }
    }
}

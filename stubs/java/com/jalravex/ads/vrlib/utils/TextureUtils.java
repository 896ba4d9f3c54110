/* Stand-in for the panorama library's TextureUtils. */
package com.jalravex.ads.vrlib.utils;

import android.opengl.GLES20;

public class TextureUtils {
    /**
     * Binds a 2D texture to a texture unit and points a sampler uniform at it.
     *
     * @param textureUnit GL_TEXTURE0 + unitIndex
     */
    public static void bindTexture(int textureId, int textureUnit, int samplerHandle, int unitIndex) {
        GLES20.glActiveTexture(textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(samplerHandle, unitIndex);
    }
}

/* Stand-in for the panorama library's TextureUtils (a plain stand-in: no GL call is made). */
package com.jalravex.ads.vrlib.utils;

public class TextureUtils {
    /** Binds a 2D texture to a texture unit for a sampler. */
    public static void bindTexture(int textureId, int textureUnit, int samplerHandle, int unitIndex) {
    }
}

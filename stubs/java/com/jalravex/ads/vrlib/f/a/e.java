/* Stand-in for the panorama library's (minified) bitmap input step: draws its own 2D texture,
 * g(), into the target at the output size, after uploading the bitmap handed to it if any. */
package com.jalravex.ads.vrlib.f.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.jalravex.ads.vrlib.objects.Quad;
import com.jalravex.ads.vrlib.programs.GLMatrixProgram;
import com.jalravex.ads.vrlib.utils.TextureUtils;

public class e extends a {
    private final GLMatrixProgram program;
    /** Bitmaps are stored top row first, so they are drawn flipped to come out upright. */
    private final Quad quad = new Quad(true, true, false);
    private final j texture = new j(GLES20.GL_TEXTURE_2D);
    private final float[] identity = new float[16];
    private Bitmap pending;

    public e(Context context) {
        program = new GLMatrixProgram(context);
        Matrix.setIdentityM(identity, 0);
    }

    /** The input texture. */
    public j g() {
        return texture;
    }

    /** The bitmap to upload at the next draw; the caller keeps ownership. */
    void a(Bitmap bitmap) {
        pending = bitmap;
    }

    @Override
    public void c() {
        program.create();
        texture.create();
    }

    @Override
    public void a(int textureId, c_2 target) {
        if (pending != null && !pending.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.b());
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, pending, 0);
        }
        pending = null;
        bindTarget(target);
        GLES20.glViewport(0, 0, width, height);
        program.use();
        GLES20.glUniformMatrix4fv(program.getMvpMatrixHandle(), 1, false, identity, 0);
        TextureUtils.bindTexture(texture.b(), GLES20.GL_TEXTURE0, program.getTextureSamplerHandle(), 0);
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

/*
 * Draws an input texture over a quad that fills the whole surface, using an identity MVP matrix,
 * and can pass that texture to saveImage once per request. The constructor builds the program and
 * quad, and init() creates the program, which must happen before draw(). Each draw() reattaches
 * the quad to the program's handles and uploads the matrix. release() destroys the program.
 */
package com.jalravex.ads.vrlib.render.pass;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalravex.ads.vrlib.objects.Quad;
import com.jalravex.ads.vrlib.programs.GLMatrixProgram;
import com.jalravex.ads.vrlib.utils.TextureUtils;

public class ImageBufferPass extends BasePass {

    protected GLMatrixProgram program;

    private Quad quad;

    protected float[] mvpMatrix = new float[16];

    public ImageBufferPass(Context context) {
        program = new GLMatrixProgram(context);
        quad = new Quad(true);
    }

    @Override
    public void init() {
        program.create();
    }

    @Override
    public void draw(int textureId) {
        prepare();

        program.use();

        // Reset every frame, so the quad's own vertex positions reach the shader untransformed.
        Matrix.setIdentityM(mvpMatrix, 0);

        quad.setPositionHandle(program.getPositionHandle());
        quad.setTextureCoordinateHandle(program.getTextureCoordinateHandle());

        GLES20.glUniformMatrix4fv(program.getMvpMatrixHandle(), 1, false, mvpMatrix, 0);

        TextureUtils.bindTexture(textureId, GLES20.GL_TEXTURE0, program.getTextureSamplerHandle(), 0);

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

        quad.draw();

        // The flag is cleared before saving, so one request produces one saved image however many
        // frames follow.
        if (saveRequested) {
            saveRequested = false;
            saveImage(textureId, surfaceWidth, surfaceHeight, "JPG_BufferPass.JPG");
        }
    }

    @Override
    public void release() {
        program.destroy();
    }

}

/*
 * Runs one fragment shader, given by asset path, with a fixed simple vertex shader, over a texture
 * drawn on a quad filling the surface. prepare() makes the program current and attaches the quad
 * to its attribute handles. draw() calls prepare(), then binds the texture and sets the viewport.
 * init() must create the program before the first draw.
 */
package com.jalravex.ads.vrlib.render.pass;

import android.content.Context;
import android.opengl.GLES20;

import com.jalravex.ads.vrlib.objects.Quad;
import com.jalravex.ads.vrlib.programs.GLShaderProgram;
import com.jalravex.ads.vrlib.utils.TextureUtils;

public class SimpleFilterPass extends BasePass {
    protected Quad quad;

    protected GLShaderProgram fragmentProgram;

    public SimpleFilterPass(Context context, String fragShader) {
        this.fragmentProgram = new GLShaderProgram(context, "filter/vsh/simple.glsl", fragShader);

        quad = new Quad(true);
    }

    @Override
    public void init() {
        fragmentProgram.create();
    }

    @Override
    public void draw(int textureId) {
        prepare();
        // Unlike the matrix-based passes, no MVP uniform is set here; only the texture is bound,
        // after prepare() has made the program current.
        TextureUtils.bindTexture(textureId, GLES20.GL_TEXTURE0, fragmentProgram.getTextureSamplerHandle(), 0);

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        quad.draw();
    }

    @Override
    public void prepare() {
        super.prepare();
        this.fragmentProgram.use();

        quad.setPositionHandle(this.fragmentProgram.getPositionHandle());
        quad.setTextureCoordinateHandle(this.fragmentProgram.getTextureCoordinateHandle());
    }

    @Override
    public void release() {
        fragmentProgram.destroy();
    }

}

/* Stand-in for the panorama library's (minified) touch renderer: draws the picture seen from a
 * camera turned by yaw a(deg), pitch b(deg) and roll c(deg), with a zoom that i() resets.
 * a(hotspots) keeps the hotspots, c(w, h) is the content size. */
package com.jalravex.ads.vrlib.f.b;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalravex.ads.vrlib.k.h;
import com.jalravex.ads.vrlib.objects.Quad;
import com.jalravex.ads.vrlib.programs.GLMatrixProgram;
import com.jalravex.ads.vrlib.render.pass.BasePass;
import com.jalravex.ads.vrlib.utils.TextureUtils;

import java.util.ArrayList;
import java.util.List;

public class b extends com.jalravex.ads.vrlib.f.a.a {
    private final TouchPass pass;
    private final List<a> hotspots = new ArrayList<>();

    public b(h config) {
        this(new TouchPass(new GLMatrixProgram(config.a())));
    }

    private b(TouchPass pass) {
        super(pass);
        this.pass = pass;
    }

    /** Resets the zoom. */
    public void i() {
        pass.zoom = 1f;
    }

    public void a(float yaw) {
        pass.yaw = yaw;
    }

    public void b(float pitch) {
        pass.pitch = pitch;
    }

    public void c(float roll) {
        pass.roll = roll;
    }

    public void a(List<a> hotspots) {
        this.hotspots.clear();
        this.hotspots.addAll(hotspots);
    }

    public void c(int contentWidth, int contentHeight) {
        pass.contentAspect = contentHeight > 0 ? (float) contentWidth / contentHeight : 1f;
    }

    @Override
    protected boolean isScreenRenderer() {
        return true;
    }

    private static class TouchPass extends BasePass {
        private final GLMatrixProgram program;
        private final Quad quad = new Quad(true);
        private final float[] projection = new float[16];
        private final float[] view = new float[16];
        private final float[] model = new float[16];
        private final float[] temp = new float[16];
        private final float[] mvp = new float[16];
        float yaw;
        float pitch;
        float roll;
        float zoom = 1f;
        float contentAspect = 1f;

        TouchPass(GLMatrixProgram program) {
            this.program = program;
            Matrix.setLookAtM(view, 0, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f);
        }

        @Override
        public void init() {
            program.create();
        }

        /** The quad, stretched to the content's aspect, 1 unit in front of a 90 degree / zoom view. */
        @Override
        public void draw(int textureId) {
            prepare();
            float aspect = surfaceHeight > 0 ? (float) surfaceWidth / surfaceHeight : 1f;
            Matrix.perspectiveM(projection, 0, 90f / zoom, aspect, 0.1f, 100f);
            Matrix.setIdentityM(model, 0);
            Matrix.rotateM(model, 0, pitch, 1f, 0f, 0f);
            Matrix.rotateM(model, 0, yaw, 0f, 1f, 0f);
            Matrix.rotateM(model, 0, roll, 0f, 0f, 1f);
            Matrix.scaleM(model, 0, contentAspect, 1f, 1f);
            Matrix.multiplyMM(temp, 0, view, 0, model, 0);
            Matrix.multiplyMM(mvp, 0, projection, 0, temp, 0);
            program.use();
            GLES20.glUniformMatrix4fv(program.getMvpMatrixHandle(), 1, false, mvp, 0);
            TextureUtils.bindTexture(textureId, GLES20.GL_TEXTURE0, program.getTextureSamplerHandle(), 0);
            quad.setPositionHandle(program.getPositionHandle());
            quad.setTextureCoordinateHandle(program.getTextureCoordinateHandle());
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            quad.draw();
        }

        @Override
        public void release() {
            program.destroy();
        }
    }
}

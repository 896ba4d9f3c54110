/*
 * A GLSurfaceView renderer that hands each frame to a LeGLBaseScene with the current time and
 * surface size. On creation it sets a fully transparent clear color, depth testing and face
 * culling, resets the model matrix and sets a position; on each size change it sets the viewport,
 * a frustum matching the aspect ratio and a camera at z=10 looking toward -z. Each frame clears
 * color and depth and enables alpha blending first.
 */
package com.dorlerex.easyshow3d.gl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.dorlerex.easyshow3d.gl.util.GLUtil;
import com.dorlerex.easyshow3d.gl.scene.LeGLBaseScene;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer {
    public LeGLBaseScene scene;
    /**
     * Placeholder size until onSurfaceChanged supplies the real one.
     */
    int viewWidth = 1920;
    int viewHeight = 1280;

    public SceneRenderer(LeGLBaseScene s) {
        scene = s;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long tm = System.currentTimeMillis();
        // Redraw background color
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        scene.drawFrame(tm, viewWidth, viewHeight);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // Example: 1080x1920 gives 0.5625, so the frustum spans x ±0.5625 and y ±1, with near 2
        // and far 1000.
        float ratio = (float) width / height;
        GLUtil.setFrustum(-ratio, ratio, -1, 1, 2, 1000);
        GLUtil.lookAt(0, 0, 10, 0, 0, -1, 0, 1, 0);


    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLUtil.loadIdentity();
        GLUtil.setPosition(0, 0, 60);


    }
}

/* Stand-in for the 3D viewer library's base scene: a GLSurfaceView with a GLES 2 context whose
 * renderer calls drawFrame for every frame. */
package com.dorlerex.easyshow3d.gl.scene;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public abstract class LeGLBaseScene extends GLSurfaceView {

    public LeGLBaseScene(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public LeGLBaseScene(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    /** Draws one frame of width x height at time tm (ms), on the GL thread. */
    public abstract void drawFrame(long tm, int width, int height);

    /** Marks the start of the frame at time tm (ms). */
    protected void onFrame(long tm) {
    }
}

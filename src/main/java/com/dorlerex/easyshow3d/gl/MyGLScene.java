/*
 * A translucent GL surface view that shows a mesh model and lets the user turn it with a
 * one-finger drag and zoom it with a two-finger pinch. Construction installs a renderer that draws
 * only when asked; its first drawFrame call, on the render thread, builds the SceneModel from
 * meshes given earlier through setModel or else loaded from an asset, fits a scale and notifies
 * the callback. Touch handling then keeps scale and angle state here, pushes it into the scene and
 * requests a redraw after each move. The scene stays null until that first frame, so touches are
 * ignored and the setters do nothing to it before then.
 */
package com.dorlerex.easyshow3d.gl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorlerex.easyshow3d.loader.ModelLoader;
import com.dorlerex.easyshow3d.gl.model.SceneModel;
import com.dorlerex.easyshow3d.gl.util.GLUtil;
import com.dorlerex.easyshow3d.gl.scene.LeGLBaseScene;

import java.util.ArrayList;

public class MyGLScene extends LeGLBaseScene {
    private boolean initialized = false;
    /**
     * Default size until onMeasure reports the real one; the rotation math divides by these.
     */
    private float sceneWidth = 720;
    private float sceneHeight = 1280;
    /**
     * Written by the render thread on the first frame and read by touch handling on the UI thread,
     * hence volatile.
     */
    volatile SceneModel scene = null;
    private float scale = 1;
    private float baseScale = 1;
    private float pinchRatio = 1;
    private float startDistance = 0;
    // 0: idle, 1: pinch zoom, 2: rotate
    private int touchMode = 0;
    private float lastX;
    private float lastY;
    // Angles last set about X and Y; a drag turns the model on from them.
    private float angleX;
    private float angleY;
    private boolean modelReady;
    private ModelCallback callback;


    public MyGLScene(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init();
    }

    public MyGLScene(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyGLScene(Context context) {
        super(context);
        init();
    }

    /**
     * Takes the largest bounding-box side from ModelLoader's bounds and, if it is above 15 or
     * below 5, scales it to 8 units (40 gives 0.2, 2 gives 4); sizes from 5 to 15 keep the current
     * scale.
     */
    private void fitScale() {
        float mins = ModelLoader.maxX - ModelLoader.minX;
        if (mins < ModelLoader.maxY - ModelLoader.minY)
            mins = ModelLoader.maxY - ModelLoader.minY;
        if (mins < ModelLoader.maxZ - ModelLoader.minZ)
            mins = ModelLoader.maxZ - ModelLoader.minZ;
        if (mins > 15) {
            scale = 8 / mins;
        } else if (mins < 5) {
            scale = 8 / mins;
        }
    }

    /**
     * Meshes handed in through setModel, or loaded from the asset on the first frame.
     */
    ArrayList<ModelLoader.Mesh> models;

    /**
     * Runs once, from the first drawFrame; a load failure is printed and the SceneModel is still
     * built from whatever models holds.
     */
    private void loadModel() {
        try {
            if (!modelReady)
                models = ModelLoader.load("drone_rx.obj", getResources());
        } catch (Exception e) {
            e.printStackTrace();
        }
        scene = new SceneModel(this, models);
        fitScale();
        // The first pinch starts from the fitted scale.
        baseScale = scale;
        scene.setScale(scale);
        // The callback fires only for meshes loaded here, not for ones supplied through setModel.
        if (callback != null && !modelReady) {
            callback.onModelsLoaded(models);
        }
    }

    /**
     * GLSurfaceView needs the config chooser set before setRenderer and the render mode after it;
     * RGBA8888 with a 16-bit depth buffer, a translucent holder and on-top ordering let the
     * transparent clear show what lies behind the view.
     */
    public void init() {
        modelReady = false;
        SceneRenderer mRenderer = new SceneRenderer(this);
        super.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        super.setZOrderOnTop(true);
        setRenderer(mRenderer);
        super.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);


    }

    private void onReady() {

    }

    public float getSceneHeight() {
        return sceneHeight;
    }

    public float getSceneWidth() {
        return sceneWidth;
    }


    /**
     * Records the measured size so a drag's degrees per pixel follow the real view size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setSceneSize(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * touchMode moves from idle to rotate on a one-finger down and to pinch when a second finger
     * lands far enough away; every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scene == null)
            return true;

        float y = event.getY();
        float x = event.getX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (touchMode == 0) {
                    if (event.getPointerCount() == 1) {
                        touchMode = 2;
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startDistance = pinchDistance(event);
                    // Fingers closer than 50 px don't start a pinch, so a drag already in rotate
                    // mode keeps rotating.
                    if (startDistance >= 50.0f) {
                        touchMode = 1;

                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Scale is the distance ratio times the scale at pinch start, not a running
                // product: start 200 px, now 300 px, base 2 gives 3.
                if (touchMode == 1 && startDistance > 0) {
                    pinchRatio = pinchDistance(event) / startDistance;
                    scale = pinchRatio * baseScale;
                    scene.setScale(scale);
                } else if (touchMode == 2) {
                    scene.beginRotate();
                    // A drag across the whole view turns the model once around.
                    setAngleY(angleY + (x - lastX) * 360 / sceneWidth);
                    // Example: in a 1280-px-high view, a 320-px vertical drag adds 90 degrees
                    // about X.
                    setAngleX(angleX + (y - lastY) * 360 / sceneHeight);
                    scene.endRotate();

                }
                requestRender();
                // The reference point moves on every move, so each event adds only the change
                // since the previous one.
                lastX = x;
                lastY = y;
                break;
            // Ending a pinch makes its final scale the base for the next one and returns to idle,
            // so the remaining finger does not rotate.
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == 1) {
                    touchMode = 0;
                    baseScale = scale;
                    baseScale = scene.getScale();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchMode == 2) {
                    touchMode = 0;
                }
                break;
        }


        return true;
    }

    /**
     * Storing the angle lets later drags continue from it; before the scene exists only the stored
     * value changes.
     */
    public void setAngleX(float angle) {
        angleX = angle;
        if (scene != null)
            scene.setAngleX(angle);
    }

    public void setAngleY(float angle) {
        angleY = angle;
        if (scene != null)
            scene.setAngleY(angle);
    }

    /**
     * Z is not stored, so drags never change it.
     */
    public void setAngleZ(float angle) {
        if (scene != null)
            scene.setAngleZ(angle);
    }

    /**
     * Turns the model to these angles around the X, Y and Z axes.
     */
    public void a(float x, float y, float z) {
        setAngleX(x);
        setAngleY(y);
        setAngleZ(z);
    }

    /**
     * Has effect only before the first frame, since loadModel runs once; it also suppresses the
     * load callback.
     */
    public void setModel(ArrayList<ModelLoader.Mesh> model) {
        models = model;
        modelReady = true;

    }

    public interface ModelCallback {
        public void onModelsLoaded(ArrayList<ModelLoader.Mesh> models);
    }

    /**
     * The callback runs on the render thread, inside the first drawFrame.
     */
    public void setOnModelCallback(ModelCallback cb) {
        callback = cb;
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
    }


    /**
     * Leaves scale and baseScale alone, so the next pinch still starts from the earlier base.
     */
    public void setScale(float scale) {
        if (scene != null)
            scene.setScale(scale);

    }

    public void setSceneSize(float width, float height) {
        sceneWidth = width;
        sceneHeight = height;

    }


    /**
     * Distance between the first two pointers; if the second can't be read, the caught exception
     * leaves unread parts at 0, so a failed first read gives 0.
     */
    private float pinchDistance(MotionEvent event) {

        float x = 0;
        float y = 0;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return (float) Math.sqrt(x * x + y * y);

    }


    public void setTranslation(float x, float y, float z) {
        if (scene != null) {
            scene.setTranslateX(x);
            scene.setTranslateY(y);
            scene.setTranslateZ(z);
        }
    }

    /**
     * Push and pop around the scene's draw keep its transforms from piling up across frames.
     */
    @Override
    public void drawFrame(long tm, int width, int height) {
        super.onFrame(tm);
        if (!initialized) {
            this.loadModel();
            this.onReady();
            initialized = true;
        }
        GLUtil.pushMatrix();
        GLUtil.translate(0, 0, 0);
        scene.draw(tm, width, height);
        GLUtil.popMatrix();
    }
}

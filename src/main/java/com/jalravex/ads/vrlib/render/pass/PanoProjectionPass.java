/*
 * Renders a texture through an MVP matrix built from pitch, yaw, tilt minus roll, zoom, scale and
 * offsets, with the layout chosen each frame by the PanoConfig mode. draw() first calls prepare(),
 * which enables depth testing, makes the program current, attaches the quad to the program's
 * handles, and builds and uploads the matrix for the mode. draw() then binds the texture and sets
 * either one full viewport or two side-by-side viewports. setContentSize() and onSizeChanged()
 * store contentAspect, aspectRatio and widthScale, which later frames read. init() must create the
 * program before the first draw.
 */
package com.jalravex.ads.vrlib.render.pass;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalravex.ads.vrlib.constant.PanoMode;
import com.jalravex.ads.vrlib.objects.Quad;
import com.jalravex.ads.vrlib.programs.GLMatrixProgram;
import com.jalravex.ads.vrlib.utils.PanoConfig;
import com.jalravex.ads.vrlib.utils.ProjectionUtils;
import com.jalravex.ads.vrlib.utils.TextureUtils;

import lib.gl.math.matrix.MatrixHelper;

public class PanoProjectionPass extends BasePass {

    /**
     * Selects the eye passed to ProjectionUtils.calculateStereoProjection, and is read only in
     * dual-screen mode.
     */
    private int eyeIndex;

    /* 程序，可以指定顶点处理函数和片段处理函数 */
    private GLMatrixProgram program;
    /* 画笔 */
    private Quad quad;

    /* 单屏下模型矩阵 */
    private float[] modelMatrix = new float[16];
    /* 单屏下视角矩阵 */
    private float[] viewMatrix = new float[16];
    /* 单屏下投影矩阵 */
    private float[] projectionMatrix = new float[16];
    /* 单屏下模型视图矩阵 */
    private float[] viewModelMatrix = new float[16];
    /* 单屏下模型视图投影矩阵 */
    private float[] mvpMatrix = new float[16];

    private boolean initialized = false;

    /**
     * Whole degrees. It is subtracted from tilt for the model's Z rotation, and in dual-screen
     * mode it rotates the projection by -roll instead.
     */
    private int roll = 0;
    /**
     * Sets the vertical field of view as 2·atan(zoom) in degrees: 1 gives 90°, and the 0.2 floor
     * from adjustZoom gives about 22.6°.
     */
    private float zoom = 1.0f;
    /**
     * Uniform model scale and X/Y model translation, applied in every single-screen mode; 1 and 0
     * leave the model unchanged.
     */
    private float scale = 1.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    /* projection mode, etc, device screen or normal screen */
    private PanoConfig panoConfig;

    /**
     * Model rotation angles in degrees: pitch about X, yaw about Y, tilt about Z. Both
     * constructors start them at 90, 180 and 0.
     */
    private float yaw;
    private float pitch;
    private float tilt;
    /**
     * Width over height of the size last passed to onSizeChanged; it stays 0 until the first call.
     */
    private float aspectRatio;

    private int contentWidth;
    private int contentHeight;
    private float contentAspect; // 视频的比
    private float widthScale;// 视频的宽比屏幕的宽大西比,对比物是 contentAspect


    /**
     * The initialized flag makes repeated init() calls create the program only once.
     */
    @Override
    public void init() {
        if (!initialized) {
            /* 默认初始化程序 */
            initialized = true;
            program.create();
        }
    }

    /**
     * Differs from the two-argument constructor only in passing reverse as the Quad's second flag.
     */
    public PanoProjectionPass(PanoConfig panoConfig, int eyeIndex, boolean reverse, boolean useQuata) {
        this.panoConfig = panoConfig;
        program = new GLMatrixProgram(panoConfig.getContext());
        quad = new Quad(true, reverse, false);
        Matrix.setIdentityM(projectionMatrix, 0);

        this.eyeIndex = eyeIndex;
        this.yaw = 180;
        pitch = 90;
        tilt = 0;
        zoom = 1;

        initMatrices();
    }

    public PanoProjectionPass(PanoConfig panoConfig, int eyeIndex) {
        this.panoConfig = panoConfig;
        program = new GLMatrixProgram(panoConfig.getContext());
        quad = new Quad(true);
        Matrix.setIdentityM(projectionMatrix, 0);

        this.eyeIndex = eyeIndex;
        this.yaw = 180;
        pitch = 90;
        tilt = 0;
        zoom = 1;

        initMatrices();
    }

    /**
     * Every single-screen branch of prepare() replaces this projection each frame. The view set
     * here places the eye one unit along +Y, looking at the origin with +Z up, and all
     * single-screen modes use it.
     */
    private void initMatrices() {
        // 始话模型矩阵
        Matrix.setIdentityM(modelMatrix, 0);
        // 初始化投影矩阵
        Matrix.setIdentityM(projectionMatrix, 0);
        // 初始化视览矩阵
        Matrix.setIdentityM(viewMatrix, 0);

        MatrixHelper.perspective(projectionMatrix,500,aspectRatio,0.01f,500f);
        // 初始化单屏下视角矩阵
        Matrix.setLookAtM(viewMatrix, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1);
    }

    /**
     * prepare() must run first: it makes the program current and uploads the MVP matrix, and
     * glUniformMatrix4fv affects only the current program.
     */
    @Override
    public void draw(int textureId) {
        prepare();

        TextureUtils.bindTexture(textureId, GLES20.GL_TEXTURE0, program.getTextureSamplerHandle(), 0);

        // Dual-screen draws the same quad twice with the same matrix, once into each half of the
        // surface.
        if (panoConfig.getPanoMode() == PanoMode.DUAL_SCREEN) {
            // 双屏模式,左右眼的宽度是屏幕的一半
            GLES20.glViewport(0, 0, surfaceWidth / 2, surfaceHeight);
            quad.draw();
            // The right half takes the remainder, so an odd width loses no column; for example,
            // 1081 splits into 540 and 541.
            GLES20.glViewport(surfaceWidth / 2, 0, surfaceWidth - (surfaceWidth / 2), surfaceHeight);
            quad.draw();

        } else if (panoConfig.getPanoMode() == PanoMode.SINGLE_SCREEN_FIT) {
            // 单屏幕全屏显视，不进行裁剪，等比拉伸
            float scaleHeight = ((float)screenWidth / 2 )/ contentAspect;
             // Each half is screenWidth/2 wide and scaleHeight tall, so it keeps contentAspect,
             // and it is centred vertically. For example, screenWidth 1920 and contentAspect 2
             // give 960×480 halves, and surfaceHeight 1080 places them at y = 300.
             GLES20.glViewport(0,(int)(surfaceHeight - scaleHeight)/2 , screenWidth /2, (int) scaleHeight);
            quad.draw();
            GLES20.glViewport(screenWidth /2,(int)(surfaceHeight - scaleHeight)/2 , screenWidth - (screenWidth / 2), (int) scaleHeight);
            quad.draw();
        }else {
            // 单屏模式,都进行拉伸
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            // Every other mode uses one viewport covering the whole surface.
            quad.draw();
        }



    }

    /**
     * Builds and uploads the MVP for the current mode each frame. The program must already have
     * been created by init().
     */
    @Override
    public void prepare() {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        super.prepare();

        // Per-eye width: half the surface in dual-screen mode. Only the stereo projection uses it.
        int width = surfaceWidth;

        if (panoConfig.getPanoMode() == PanoMode.DUAL_SCREEN) {
            width = surfaceWidth / 2;
        }

        program.use();

        quad.setPositionHandle(program.getPositionHandle());
        quad.setTextureCoordinateHandle(program.getTextureCoordinateHandle());


        float fovy = (float) (2.0f * Math.toDegrees(Math.atan(zoom)));
        if (panoConfig.getPanoMode() == PanoMode.DUAL_SCREEN) {


            // Dual-screen uploads only this projection, rotated by -roll about Z, so yaw, pitch,
            // tilt, zoom, scale and offsets have no effect in this mode.
            ProjectionUtils.calculateStereoProjection(contentWidth, contentHeight, width, surfaceHeight, eyeIndex, projectionMatrix);


            Matrix.rotateM(projectionMatrix, 0, -roll, 0f, 0f, 1f);

            GLES20.glUniformMatrix4fv(program.getMvpMatrixHandle(), 1, false, projectionMatrix, 0);
        } else if (panoConfig.getPanoMode() == PanoMode.SINGLE_SCREEN) {
            // The projection is square here; any vertical stretch comes from
            // panoConfig.getScaleY() applied to the model.
            Matrix.perspectiveM(projectionMatrix, 0, fovy, 1f, 0.1f, 500);

            Matrix.setIdentityM(modelMatrix, 0);

            // rotateM multiplies on the right, so a vertex is translated first, then scaled, then
            // rotated about Z, then Y, and finally X.
            Matrix.rotateM(modelMatrix, 0, pitch, 1f, 0f, 0f);
            Matrix.rotateM(modelMatrix, 0, yaw, 0f, 1f, 0f);
            Matrix.rotateM(modelMatrix, 0, tilt - roll, 0f, 0f, 1f);

            // scale the model
            Matrix.scaleM(modelMatrix, 0, scale, scale, scale);

            Matrix.scaleM(modelMatrix, 0, 1, panoConfig.getScaleY(), 1);

            Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);// translate

            // the matrix for model view
            Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            // the matrix for mvp
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);

            GLES20.glUniformMatrix4fv(program.getMvpMatrixHandle(), 1, false, mvpMatrix, 0);
        }else if(panoConfig.getPanoMode() == PanoMode.SINGLE_SCREEN_FIT){
            // Fit mode uses the surface aspect ratio for the projection and also widens the model
            // along X by the same factor.
            Matrix.perspectiveM(projectionMatrix, 0, fovy, aspectRatio, 0.1f, 500);

            Matrix.setIdentityM(modelMatrix, 0);

            Matrix.rotateM(modelMatrix, 0, pitch, 1f, 0f, 0f);
            Matrix.rotateM(modelMatrix, 0, yaw, 0f, 1f, 0f);
            Matrix.rotateM(modelMatrix, 0, tilt - roll, 0f, 0f, 1f);

            // 进行等比拉伸
            Matrix.scaleM(modelMatrix, 0, aspectRatio, 1, 1);

            // scale the model
            Matrix.scaleM(modelMatrix, 0, scale, scale, scale);

            Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);// translate

            // the matrix for model view
            Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            // the matrix for mvp
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);

            GLES20.glUniformMatrix4fv(program.getMvpMatrixHandle(), 1, false, mvpMatrix, 0);
        }else if(panoConfig.getPanoMode() == PanoMode.SINGLE_SCREEN_HEIGHT_CROP){
            // Height crop uses the content's own aspect for the projection and adds no extra axis
            // stretch.
            Matrix.perspectiveM(projectionMatrix, 0, fovy, contentAspect, 0.1f, 500);

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.rotateM(modelMatrix, 0, pitch, 1f, 0f, 0f);
            Matrix.rotateM(modelMatrix, 0, yaw, 0f, 1f, 0f);
            Matrix.rotateM(modelMatrix, 0, tilt - roll, 0f, 0f, 1f);

            // scale the model
            Matrix.scaleM(modelMatrix, 0, scale, scale, scale);
            Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);// translate

            // the matrix for model view
            Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            // the matrix for mvp
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);

            GLES20.glUniformMatrix4fv(program.getMvpMatrixHandle(), 1, false, mvpMatrix, 0);
        } else if(panoConfig.getPanoMode() == PanoMode.SINGLE_SCREEN_WIDTH_CROP){
            // Width crop keeps a square projection and stretches the model along X by widthScale,
            // which is computed in onSizeChanged.
            Matrix.perspectiveM(projectionMatrix, 0, fovy, 1f, 0.1f, 500);

            Matrix.setIdentityM(modelMatrix, 0);
            Matrix.rotateM(modelMatrix, 0, pitch, 1f, 0f, 0f);
            Matrix.rotateM(modelMatrix, 0, yaw, 0f, 1f, 0f);
            Matrix.rotateM(modelMatrix, 0, tilt - roll, 0f, 0f, 1f);

            // scale the model
            Matrix.scaleM(modelMatrix, 0, scale, scale, scale);
            // 这个需要 设置一个部立的拉伸
            Matrix.scaleM(modelMatrix, 0, widthScale, 1, 1);
            Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);// translate

            // the matrix for model view
            Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            // the matrix for mvp
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);

            GLES20.glUniformMatrix4fv(program.getMvpMatrixHandle(), 1, false, mvpMatrix, 0);
        } else {
            // Any other mode uses a square projection with no axis stretch.
            Matrix.perspectiveM(projectionMatrix, 0, fovy, 1f, 0.1f, 500);

            Matrix.setIdentityM(modelMatrix, 0);

            Matrix.rotateM(modelMatrix, 0, pitch, 1f, 0f, 0f);
            Matrix.rotateM(modelMatrix, 0, yaw, 0f, 1f, 0f);
            Matrix.rotateM(modelMatrix, 0, tilt - roll, 0f, 0f, 1f);

            // scale the model
            Matrix.scaleM(modelMatrix, 0, scale, scale, scale);
            Matrix.translateM(modelMatrix, 0, offsetX, offsetY, 0);// translate

            // the matrix for model view
            Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
            // the matrix for mvp
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);

            GLES20.glUniformMatrix4fv(program.getMvpMatrixHandle(), 1, false, mvpMatrix, 0);
        }

    }

    @Override
    public void release() {
        program.destroy();
    }

    public float getTilt() {
        return tilt;
    }

    /**
     * A factor above 1 lowers zoom and narrows the view; for example, 1.1 takes zoom from 1 to
     * 0.9. Zoom is floored at 0.2 and has no upper bound, but fovy stays below 180° however large
     * zoom grows.
     */
    public void adjustZoom(float scaleFactor) {

        zoom += 1 - scaleFactor;
        zoom = Math.max(0.2f, zoom);
    }

    /**
     * The aspect is computed in float, so a height of 0 gives Infinity, or NaN when both sizes are
     * 0. widthScale is not updated here; it changes only in onSizeChanged.
     */
    public void setContentSize(final int width, final int height) {
        contentWidth = width;
        contentHeight = height;

        contentAspect = (float) contentWidth / contentHeight;
    }

    public void setRoll(int roll) {
        this.roll = roll;
    }

    /**
     * aspectRatio comes from the passed size, but widthScale comes from the inherited screenWidth
     * and screenHeight: long side × content aspect ÷ short side. For example, a 1920×1080 screen
     * in either orientation with 3840×1920 content gives 1920 × 2 ÷ 1080 ≈ 3.56.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        aspectRatio = (float) width / (float) height;
        if (this.screenWidth > this.screenHeight){
            widthScale = (float) this.screenWidth * contentWidth/contentHeight / this.screenHeight;
        }else{
            widthScale = (float) this.screenHeight * contentWidth / contentHeight / this.screenWidth ;
        }

    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }
}

/*
 * Draws a texture on a full quad after clearing to opaque black. The quad is rotated by
 * rotationAngle about the axis (rotationAxisX, rotationAxisY, rotationAxisZ), and the viewport is
 * chosen from the inherited displayMode. All three matrices start as identity; each draw rebuilds
 * the model rotation, combines it as view × projection × model, and uploads the result. init()
 * must create the program before draw(), and setVideoSize() supplies the video size that display
 * mode 8 reads.
 */
package com.jalravex.ads.vrlib.render.pass;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.jalravex.ads.vrlib.constant.PanoMode;
import com.jalravex.ads.vrlib.objects.Quad;
import com.jalravex.ads.vrlib.programs.GLMatrixProgram;
import com.jalravex.ads.vrlib.utils.PanoConfig;
import com.jalravex.ads.vrlib.utils.TextureUtils;

/**
 * Title: 屏幕后期处理类
 */
public class RotatedScreenPass extends BasePass {

    private int rotationAxisX;
    private int rotationAxisZ;
    // 默认绕着Y轴旋进
    private int rotationAxisY = 1;

    /**
     * Read by display mode 8 to decide how far to extend the viewport.
     */
    protected int videoWidth;
    protected int videoHeight;

    /**
     * 模型矩阵
     */
    protected float[] modelMatrix = new float[16];
    /**
     * 投影矩阵
     */
    protected float[] projectionMatrix = new float[16];
    /**
     * 观察矩阵
     */
    protected float[] viewMatrix = new float[16];

    private float rotationAngle = 0; // 默认不旋转
    /**
     * 显示模式
     */
    PanoConfig panoConfig;

    protected GLMatrixProgram program;

    private Quad quad;

    private float[] tempMatrix = new float[16];
    private float[] mvpMatrix = new float[16];

    public RotatedScreenPass(Context context) {
        program = new GLMatrixProgram(context);
        quad = new Quad(true);
        initMatrices();
    }

    /**
     * Resets all three matrices to identity. While view and projection stay identity, the uploaded
     * MVP is just the model rotation.
     */
    public void initMatrices() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    public void init() {
        program.create();
    }

    @Override
    public void draw(int textureId) {
        // prepare() runs before the clear, and the clear wipes both colour and depth each frame.
        prepare();
        // 清除颜色 clearColor(float red, float green, float blue, float alpha)
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        //恢复深度缓存为初始值1
        //清除颜色缓冲区
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);


        program.use();
        // Reset each frame so rotationAngle is applied once rather than accumulating across
        // frames.
        Matrix.setIdentityM(modelMatrix, 0);
        //这里就做我们在程序后期处理所需求做的变换
        Matrix.rotateM(modelMatrix, 0, rotationAngle, rotationAxisX, rotationAxisY, rotationAxisZ);

        if (panoConfig != null) {
            // 不缩放屏显
            if (panoConfig.getPanoMode() != PanoMode.DUAL_SCREEN) {
            }
        }
        // Combined as view × (projection × model); while both of those are identity, the order
        // makes no difference.
        Matrix.multiplyMM(tempMatrix, 0, projectionMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, tempMatrix, 0);

        quad.setPositionHandle(program.getPositionHandle());
        quad.setTextureCoordinateHandle(program.getTextureCoordinateHandle());

        GLES20.glUniformMatrix4fv(program.getMvpMatrixHandle(), 1, false, mvpMatrix, 0);

        // bind input texture to sample in glsl
        TextureUtils.bindTexture(textureId, GLES20.GL_TEXTURE0, program.getTextureSamplerHandle(), 0);

        int width = surfaceWidth;
        int height = surfaceHeight;
        // Mode 9 computes centring offsets and sets a viewport centred on the surface, cropping
        // the overflow.
        if (displayMode == 9) {
            // 裁剪 居中显视
            int wXstart = 0;
            // For example, a screen 1920 wide and a surface 1600 wide give wXstart 160. The
            // viewport then starts at x = -160 with width 1920, so 160 pixels fall outside on each
            // side. Equal sizes give 0 and a plain full viewport.
            if (screenWidth > surfaceWidth) {
                // 需要进行切割
                wXstart = (screenWidth - surfaceWidth) / 2;
            }
            int hYstart = 0;
            if (screenHeight > surfaceHeight) {
                hYstart = (screenHeight - surfaceHeight) / 2;
            }
            GLES20.glViewport(-wXstart, -hYstart, width + 2 * wXstart, height + 2 * hYstart);
        } else if (displayMode == 8) {
            // 拉伸,不裁剪
            int wXstart = 0;
            if (screenWidth < videoWidth) {
                // 需要进行拉伸
                wXstart = (screenWidth - videoWidth) / 2;
            }
            int hYstart = 0;
            if (screenHeight < videoHeight) {
                hYstart = (videoHeight - screenHeight) / 2;
            }
            String debugMeg1 = "onDrawFrame:" + "screenWidth= " + screenWidth + " ,surfaceWidth= " + surfaceWidth;
            String debugMeg2 = "onDrawFrame:" + "screenHeight= " + screenHeight + " ,surfaceHeight= " + surfaceHeight;
            String debugMeg3 = "onDrawFrame:" + "wXstart= " + wXstart + " ,hY= " + hYstart;
            // Extends the viewport below the surface by hYstart while its top edge stays at the
            // surface top, so the quad is stretched taller and its bottom part is cut off. For
            // example, videoHeight 1920 and screenHeight 1080 give hYstart 420 and a viewport
            // starting at y = -420 with height surfaceHeight + 420.
            GLES20.glViewport(0, -hYstart, width, height + hYstart);
        } else if (displayMode == 7) {
            // Mode 7 and every other mode fill the surface exactly.
            GLES20.glViewport(0, 0, width, height);
        } else {
            GLES20.glViewport(0, 0, width, height);
        }

        quad.draw();

    }

    @Override
    public void release() {
        program.destroy();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // atan2 方法可以返回反切值
        double rotation = Math.atan2(width, height);
        // 开平方
        double sqrt = Math.sqrt(width * width + height * height);
    }

}

/*
 * Draws each incoming video frame from an Android SurfaceTexture through a chain of VR rendering
 * stages into an offscreen target, passes that target to a presenter, and can read the result back
 * as RGBA pixels. onInit builds the scene through initScene, creates the SurfaceTexture on a
 * texture id taken from textureSource, and sizes the offscreen target. After that,
 * onFrameAvailable sets a flag, and shouldRender consumes it under the same lock to draw one
 * frame. Size and scale setters store their values and call rebuildFrameBuffer, which recomputes
 * the output size and hands a resize task to fboFilterChain. requestCapture, setRecording and the
 * inherited dirty flag decide whether a drawn frame is read back and passed to the RecordListener.
 */
package com.ixdafen.rxdrone.ui.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.opengl.GLES20;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.Logger;
import com.jalravex.ads.vrlib.constant.PanoMode;
import com.jalravex.ads.vrlib.constant.PanoStatus;
import pano.control.PanoGestureHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoTextureRenderer2 extends GlRenderThread implements SurfaceTexture.OnFrameAvailableListener, VideoRenderer {
    /**
     * Four x,y corner pairs spanning clip space from -1 to 1: bottom-left, bottom-right, top-left,
     * top-right. The constructor sizes its direct buffers as length times 4 bytes per float, which
     * is 32 bytes.
     */
    public static final float[] QUAD_VERTICES = {
            -1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F,
    };
    /**
     * 0 selects the single-screen renderer, 1 the dual-screen renderer and 2 the touch renderer.
     * initScene attaches no renderer for any other value, and after init the value changes through
     * setMode.
     */
    public int displayMode = 0;
    private static float DEFAULT_SCALE = 1F;
    private String vertexShaderSource = "attribute vec4 vPosition;" +
            "attribute vec4 vTexCoordinate;" +
            "uniform mat4 textureTransform;" +
            "varying vec2 v_TexCoordinate;" +
            "void main() {" +
            "   v_TexCoordinate = (textureTransform * vTexCoordinate).xy;" +
            "   gl_Position = vPosition;" +
            "}";
    /**
     * Samples an external OES texture, the texture type a SurfaceTexture fills.
     */
    private String fragmentShaderSource = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;" +
            "uniform samplerExternalOES texture;" +
            "varying vec2 v_TexCoordinate;" +
            "void main () {" +
            "    vec4 color = texture2D(texture, v_TexCoordinate);" +
            "    gl_FragColor = color;" +
            "}";

    /**
     * Receives progress values, read-back pixel buffers and error strings such as "stop" and "not
     * support".
     */
    private RecordListener frameCallback;
    /**
     * Id of the texture that backs surfaceTexture2. A nonzero value tells releaseResources that GL
     * objects still need deleting.
     */
    private int textureId;

    private int programId;
    private int[] textureHandles = new int[1];
    private SurfaceTexture surfaceTexture2;
    /**
     * onFrameAvailable sets this and shouldRender clears it, both under the lock on this. A frame
     * that arrives while drawing waits for the lock and sets it again afterwards, so that frame is
     * drawn on the next pass.
     */
    private boolean frameAvailable = false;
    /**
     * Source video size from setVideoSize. alignRenderingArea uses only the ratio between the two
     * values, and the renderers receive them in initScene and setSurfaceSize.
     */
    private int surfaceWidth = 640;
    private int surfaceHeight = 480;
    /**
     * Passed to presenter.c in the resize task. setTimeOffset sets these, and alignRenderingArea
     * overwrites them.
     */
    private int videoWidth = 1920;
    private int videoHeight = 1080;
    private com.jalravex.ads.vrlib.f.a.a textureSource;
    private com.jalravex.ads.vrlib.f.a.d_2 fboFilterChain;
    private com.jalravex.ads.vrlib.f.a.c_2 offscreenTarget;
    private com.jalravex.ads.vrlib.f.a.i presenter;
    /**
     * Output sizing rule read by alignRenderingArea. 7 (the default) and any unlisted value use
     * the view size, while 8 and 9 keep the source aspect ratio. Only 8 also passes the view size
     * to presenter.b.
     */
    private int scaleType = 7;
    /**
     * When false, initScene creates textureSource and drawFrame latches every frame from
     * surfaceTexture2 before drawing.
     */
    private boolean useDirectTexture;

    /**
     * VR 相关实现
     */
    private com.jalravex.ads.vrlib.f.a.d_2 postFilterChain;
    private com.jalravex.ads.vrlib.f.a.g singleScreenRenderer;
    private com.jalravex.ads.vrlib.f.b.d_2 dualScreenRenderer;
    private com.jalravex.ads.vrlib.f.b.b touchRenderer;
    private List<com.jalravex.ads.vrlib.f.b.a> overlays;
    private com.jalravex.ads.vrlib.k.h vrConfig;

    /**
     * initScene reads vrConfig and the three renderers, so they are built here, before startThread
     * is called last.
     */
    public VideoTextureRenderer2(Context context, SurfaceTexture surface, int width, int height) {
        super(context, surface, width, height);
        //init VR
        vrConfig = new com.jalravex.ads.vrlib.k.h(MainApplication.getInstance().getApplicationContext());
        singleScreenRenderer = new com.jalravex.ads.vrlib.f.a.g(vrConfig, 1);
        dualScreenRenderer = new com.jalravex.ads.vrlib.f.b.d_2(vrConfig);
        touchRenderer = new com.jalravex.ads.vrlib.f.b.b(vrConfig);
        new PanoGestureHandler(this.vrConfig, singleScreenRenderer, dualScreenRenderer, touchRenderer);
        ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.startThread();
    }

    /**
     * Derives outputWidth and outputHeight from the view size (width, height), the source size
     * (surfaceWidth, surfaceHeight) and scaleType, then resets videoWidth and videoHeight to the
     * view width and the matching scaled height.
     */
    private void alignRenderingArea() {
        Logger.info("VideoTextureRenderer", "alignRenderingAreaWithTexture type= " + this.scaleType);
        // Throws only when both widths are zero. If exactly one is zero, the method logs below and
        // leaves the output size unchanged.
        if (this.width == 0 && surfaceWidth == 0) {
            Logger.info("VideoTextureRenderer", "alignRenderingAreaWithTexture mSurfaceWidth == 0 && srcVideoWidth == 0");
            throw new RuntimeException();
        }
        if (this.width != 0) {
            if (surfaceWidth != 0) {
                // With source 640x480: a portrait view of 1080x1920 gives ratio 0.75, so the
                // output is 1080x810. A landscape view of 1920x1080 gives ratio 1.333, so the
                // output is 1440x1080.
                if (this.scaleType == 9) {
                    if (this.height > this.width) {
                        double hwRatio = (double) surfaceHeight / surfaceWidth;
                        this.outputWidth = this.width;
                        this.outputHeight = (int) (hwRatio * (double) this.width);
                    } else {
                        double hwRatio = (double) surfaceWidth / surfaceHeight;
                        this.outputWidth = (int) (hwRatio * (double) this.height);
                        this.outputHeight = this.height;
                    }
                } else if (this.scaleType == 8) {
                    if (this.height > this.width) {
                        double hwRatio = (double) surfaceWidth / surfaceHeight;
                        this.outputHeight = this.height;
                        this.outputWidth = (int) (this.outputHeight * hwRatio);
                    } else {
                        double hwRatio = (double) surfaceWidth / surfaceHeight;
                        this.outputWidth = this.width;
                        this.outputHeight = (int) ((double) this.outputWidth / hwRatio);
                    }
                } else if (this.scaleType == 7) {
                    this.outputWidth = this.width;
                    this.outputHeight = this.height;
                } else {
                    this.outputWidth = this.width;
                    this.outputHeight = this.height;
                }

                this.videoWidth = this.width;
                // Multiplies before dividing so integer division loses less. Example: view width
                // 1080 with a 1920x1080 source gives 1080*1080/1920 = 607. This overwrites
                // whatever setTimeOffset stored.
                this.videoHeight = this.surfaceHeight * this.videoWidth / surfaceWidth;
                return;
            }
        }

        Logger.info("VideoTextureRenderer", "alignRenderingAreaWithTexture mSurfaceWidth == 0 || srcVideoWidth == 0");
    }

    /**
     * Returns without doing anything before initScene has created fboFilterChain. Setters called
     * earlier therefore only store their values, and onInit calls this once the chain exists.
     */
    private void rebuildFrameBuffer() {
        if (this.fboFilterChain == null)
            return;
        this.alignRenderingArea();
        Logger.info("VideoTextureRenderer", "addPreDrawTask fbo");
        // The task builds a new offscreen target and resizes the chain and the presenter from the
        // output fields that alignRenderingArea has just written.
        this.fboFilterChain.a(new Runnable() {
            @Override
            public void run() {
                Logger.info("VideoTextureRenderer", "addPreDrawTask create fbo");
                // Both branches are identical, except that scale type 8 also passes the view size
                // to presenter.b, as onInit does.
                if (scaleType == 8) {
                    offscreenTarget = com.jalravex.ads.vrlib.f.a.c_2.e();
                    offscreenTarget.a(outputWidth, outputHeight);
                    fboFilterChain.a(outputWidth, outputHeight);
                    presenter.c(videoWidth, videoHeight);
                    presenter.a(outputWidth, outputHeight);
                    presenter.b(width, height);
                } else {
                    offscreenTarget = com.jalravex.ads.vrlib.f.a.c_2.e();
                    offscreenTarget.a(outputWidth, outputHeight);
                    fboFilterChain.a(outputWidth, outputHeight);
                    presenter.c(videoWidth, videoHeight);
                    presenter.a(outputWidth, outputHeight);
                }

            }
        });
        Logger.info("VideoTextureRenderer", "alignRenderingAreaWithTexture: " + this.width + " " + this.height + " " + this.outputWidth + " " + this.outputHeight);
    }

    /**
     * Clears to opaque black, sets culling for displayMode, latches the newest frame if needed,
     * and runs the chain into offscreenTarget. It then passes the target's c() value to the
     * presenter and to onProgress.
     */
    private void drawFrame() {
        GLES20.glClearColor(0, 0, 0, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Back-face culling only in side-by-side mode
        if (displayMode == 1) {
            GLES20.glFrontFace(GLES20.GL_CW);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);
        } else {
            GLES20.glFrontFace(GLES20.GL_CW);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);
        }
        if (!useDirectTexture) {
            // updateTexImage latches the newest frame into the texture. The transform matrix must
            // be read after it, because the matrix belongs to the frame just latched.
            surfaceTexture2.updateTexImage();
            // textureSource is a com.jalravex.ads.vrlib.f.a.f only when useDirectTexture is false,
            // which is why this cast sits under the same check.
            surfaceTexture2.getTransformMatrix(((com.jalravex.ads.vrlib.f.a.f) textureSource).h());
        }
        fboFilterChain.a(0, offscreenTarget);
        // Before the first resize task has run there is no target, and in that case neither the
        // presenter nor the callback receives anything.
        if (offscreenTarget!=null) {
            presenter.a(offscreenTarget.c());
            if (frameCallback!=null) {
                frameCallback.onProgress(offscreenTarget.c());
            }
        }
        // Culling ends disabled after every frame, whatever mode is set, so the setting chosen
        // above applies only during this draw.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
    }

    private void releaseResources() {
        if (surfaceTexture2 != null) {
            surfaceTexture2.release();
            surfaceTexture2.setOnFrameAvailableListener(null);
            surfaceTexture2 = null;
        }

        // The program and the texture are deleted together. Resetting textureId to 0 makes a
        // second call skip these deletes.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, textureHandles, 0);
            GLES20.glDeleteProgram(programId);
            textureId = 0;
        }
    }

    /**
     * Returns the computed output size, not the view size held in width and height.
     */
    @Override
    public int getHeight() {
        return this.outputHeight;
    }

    @Override
    public int getWidth() {
        return this.outputWidth;
    }

    /**
     * Acts only while paused is true. It clears paused, so shouldRender stops reading back every
     * frame unless dirty is set, and it reports "not support". captureFrameTimed calls this after
     * a slow readback.
     */
    public void releaseEgl() {
        if (!paused) return;
        paused = false;
        if (frameCallback != null) {
            frameCallback.onError("not support");
        }
    }

    /**
     * Reads the whole output area of the bound framebuffer as RGBA, four bytes packed per int,
     * into outputWidth*outputHeight ints; 1920x1080 gives 2,073,600 ints. shouldRender calls this
     * once per requestCapture while neither paused nor dirty is set.
     */
    public void initEgl() {
        long startTime = System.currentTimeMillis();
        IntBuffer buffer = IntBuffer.allocate(outputWidth * outputHeight);
        GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        if (frameCallback != null) {
            frameCallback.onFrameData(buffer);
        }

    }

    /**
     * Null before onInit and after releaseResources.
     */
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture2;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            frameAvailable = true;
        }
    }

    /**
     * Builds two overlays, the text and image hotspots, creates both filter chains and the
     * presenter, and wires the texture source, the renderer for displayMode and postFilterChain
     * into fboFilterChain, in that order.
     */
    public void initScene() {
        this.overlays = new ArrayList<>();
        this.vrConfig.a(PanoStatus.IDLE);
        this.vrConfig.a(PanoMode.SINGLE_SCREEN);
        this.vrConfig.b(PanoMode.TOUCH);
        List<com.jalravex.ads.vrlib.f.b.a> overlayList = this.overlays;

        com.jalravex.ads.vrlib.f.b.c_2 text = com.jalravex.ads.vrlib.f.b.c_2.a(this.vrConfig.a());
        com.jalravex.ads.vrlib.g.a textOrientation = com.jalravex.ads.vrlib.g.a.g();
        textOrientation.d(15.0F);
        textOrientation.a(90.0F);
        textOrientation.b(-90.0F);
        text.a(textOrientation);
        com.jalravex.ads.vrlib.k.i textStyle = com.jalravex.ads.vrlib.k.i.a();
        textStyle.b(25);
        textStyle.c(Color.parseColor("#FFCE54"));
        textStyle.a(Color.parseColor("#22000000"));
        textStyle.a(Typeface.createFromAsset(this.vrConfig.a().getAssets(), "fonts/font_26.ttf"));
        textStyle.d(55);
        // The text overlay starts with an empty string.
        text.a(textStyle.a(""));

        overlayList.add(text);
        overlayList = this.overlays;
        com.jalravex.ads.vrlib.f.b.c_2 image = com.jalravex.ads.vrlib.f.b.c_2.a(this.vrConfig.a());
        com.jalravex.ads.vrlib.g.a orientation = com.jalravex.ads.vrlib.g.a.g();
        // The image overlay negates the text overlay's first two orientation values (15 and 90
        // become -15 and -90) and keeps -90 for the third.
        orientation.d(-15.0F);
        orientation.a(-90.0F);
        orientation.b(-90.0F);
        image.a(orientation);
        image.a("imgs/hotspot_logo.png");
        overlayList.add(image);

        this.fboFilterChain = new com.jalravex.ads.vrlib.f.a.d_2();
        this.postFilterChain = new com.jalravex.ads.vrlib.f.a.d_2();
        if (!useDirectTexture)
            this.textureSource = new com.jalravex.ads.vrlib.f.a.f(this.vrConfig.a());
        this.fboFilterChain.a(this.textureSource);
        this.dualScreenRenderer.a(this.overlays);
        this.dualScreenRenderer.c(this.surfaceWidth, this.surfaceHeight);
        this.touchRenderer.a(this.overlays);
        this.touchRenderer.c(this.surfaceWidth, this.surfaceHeight);
        this.singleScreenRenderer.c(this.surfaceWidth, this.surfaceHeight);
        if (displayMode == 0)
            this.fboFilterChain.a(this.singleScreenRenderer);
        else if (displayMode == 1)
            this.fboFilterChain.a(dualScreenRenderer);
        else if (displayMode == 2)
            this.fboFilterChain.a(this.touchRenderer);
        // setFilterType later replaces the filter inside postFilterChain, so the outer chain never
        // needs rebuilding to change filters.
        this.postFilterChain.a(new com.jalravex.ads.vrlib.f.a.h(this.vrConfig.a()));
        this.fboFilterChain.a(this.postFilterChain);
        this.presenter = new com.jalravex.ads.vrlib.f.a.i(this.vrConfig.a());
    }

    /**
     * Reads back the output area and times the read. The result decides the frame-rate flag or
     * whether recording stops, and then whether the buffer is delivered.
     */
    public void captureFrameTimed() {
        long start = System.currentTimeMillis();
        IntBuffer buffer = IntBuffer.allocate(outputWidth * outputHeight);
        GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // For a read over 666 ms: with dirty set, this clears dirty, marks the frame rate as not
        // OK and drops the frame. Otherwise it calls releaseEgl. For a faster read with dirty set,
        // it clears dirty, marks the frame rate OK and returns.
        if (System.currentTimeMillis() - start > 666) {
            if (dirty) {
                dirty = false;
                //丢帧
                MainApplication.frameRateOk = false;
                return;
            }
            releaseEgl();
        } else {
            if (dirty) {
                dirty = false;
                MainApplication.frameRateOk = true;
                return;
            }
        }
        // After releaseEgl has cleared paused, a slow frame is still delivered, but only if
        // requestCapture set flag.
        if (frameCallback != null && (flag || paused)) {
            flag = false;
            Logger.info("VideoTextureRender", "mRecording: " + paused);
            frameCallback.onFrameData(buffer);
        }
    }

    /**
     * Needs fboFilterChain, which exists only after initScene. Values other than 0 to 2 change
     * displayMode only.
     */
    @Override
    public void setMode(int mod) {
        displayMode = mod;
        if (mod == 0) {
            vrConfig.a(0);
            fboFilterChain.b(this.singleScreenRenderer);
        } else if (mod == 1) {
            vrConfig.a(1);
            fboFilterChain.b(this.dualScreenRenderer);
        } else if (mod == 2) {
            vrConfig.a(2);
            touchRenderer.i();
            touchRenderer.b(0.0F);
            touchRenderer.a(0.0F);
            touchRenderer.c(0.0F);
            fboFilterChain.b(this.touchRenderer);
        }
    }

    @Override
    public void setViewAngles(float degree, float pitch, float yaw, float sensibility) {
    }

    /**
     * Stores the video size until the next alignRenderingArea replaces it.
     */
    @Override
    public void setTimeOffset(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    protected void onRelease() {
        releaseResources();
        if (frameCallback != null) {
            frameCallback.onError("stop");
        }
    }

    @Override
    protected void onFrameChanged() {

    }

    /**
     * Returns false without drawing when the SurfaceTexture is missing or no new frame has
     * arrived. Drawing and clearing the flag share one lock with onFrameAvailable.
     */
    @Override
    protected boolean shouldRender() {
        synchronized (this) {
            if (surfaceTexture2 == null)
                return false;
            if (!frameAvailable)
                return false;
            drawFrame();
            frameAvailable = false;
        }
        // While recording or dirty, every frame goes through the timed readback. Otherwise only a
        // pending requestCapture triggers a single readback.
        if (paused || dirty) {
            captureFrameTimed();
        } else {
            if (flag) {
                flag = false;
                initEgl();
            }
        }
        return true;
    }

    @Override
    protected void onFrameRendered() {

    }

    @Override
    protected void onInit() {
        // initScene must run first, because it creates fboFilterChain, presenter and
        // textureSource, which the next lines use.
        this.initScene();
        this.fboFilterChain.c();
        this.presenter.c();
        this.textureId = ((com.jalravex.ads.vrlib.f.a.f) textureSource).g().b();
        // updateTexImage in drawFrame fills this texture, the one owned by textureSource.
        this.surfaceTexture2 = new SurfaceTexture(textureId);
        this.surfaceTexture2.setOnFrameAvailableListener(this);
        // The chain now exists, so this call really resizes, unlike calls made before init.
        rebuildFrameBuffer();
        this.presenter.a(this.outputWidth, this.outputHeight);
        if (scaleType == 8) {
            presenter.b(width, height);
        }
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // These fields hold the source size. alignRenderingArea uses them for the aspect ratio.
        this.surfaceWidth = videoWidth;
        this.surfaceHeight = videoHeight;
        if (this.fboFilterChain != null)
            rebuildFrameBuffer();
    }

    @Override
    public void requestCapture() {
        // shouldRender or captureFrameTimed clears this flag when it serves the request.
        flag = true;
    }

    @Override
    public void setOrientation(int orientation) {
        this.singleScreenRenderer.c(orientation);
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (this.singleScreenRenderer != null) {
            this.singleScreenRenderer.c(this.surfaceWidth, this.surfaceHeight);
        }
        rebuildFrameBuffer();
    }

    @Override
    public void setFilterType(final int type) {
        // The type is kept in frameNumber. The task builds the filter for that type, installs it
        // in postFilterChain and then resizes.
        this.frameNumber = type;
        this.fboFilterChain.a(new Runnable() {
            @Override
            public void run() {
                postFilterChain.c(com.jalravex.ads.vrlib.filters.advanced.a.a(frameNumber, vrConfig.a()));
                rebuildFrameBuffer();
            }
        });
    }

    @Override
    public void setFrameCallback(RecordListener callback, boolean force) {
        // force replaces any current listener. Otherwise the callback is set only when none is
        // present.
        if (force) {
            frameCallback = callback;
        } else {
            if (frameCallback == null)
                frameCallback = callback;
        }
    }

    @Override
    public void setScreenMode(int type) {
        // 1 gives dual screen, 2 fit, 3 height crop, 4 width crop, and any other value plain
        // single screen.
        if (type == 1) {
            vrConfig.a(PanoMode.DUAL_SCREEN);
        } else if (type == 2) {
            vrConfig.a(PanoMode.SINGLE_SCREEN_FIT);
        } else if (type == 3) {
            vrConfig.a(PanoMode.SINGLE_SCREEN_HEIGHT_CROP);
        } else if (type == 4) {
            vrConfig.a(PanoMode.SINGLE_SCREEN_WIDTH_CROP);
        } else {
            vrConfig.a(PanoMode.SINGLE_SCREEN);
        }
    }

    @Override
    public void setRecording(boolean recording) {
        // True makes shouldRender read back and deliver every drawn frame through
        // captureFrameTimed.
        this.paused = recording;
    }

    @Override
    public void setSizeChanged() {
        // Does the same as rebuildFrameBuffer, with a different log line.
        if (this.fboFilterChain == null)
            return;
        this.alignRenderingArea();
        this.fboFilterChain.a(new Runnable() {
            @Override
            public void run() {
                Logger.info("VideoTextureRenderer", "setSizeChanged");
                if (scaleType == 8) {
                    offscreenTarget = com.jalravex.ads.vrlib.f.a.c_2.e();
                    offscreenTarget.a(outputWidth, outputHeight);
                    fboFilterChain.a(outputWidth, outputHeight);
                    presenter.c(videoWidth, videoHeight);
                    presenter.a(outputWidth, outputHeight);
                    presenter.b(width, height);
                } else {
                    offscreenTarget = com.jalravex.ads.vrlib.f.a.c_2.e();
                    offscreenTarget.a(outputWidth, outputHeight);
                    fboFilterChain.a(outputWidth, outputHeight);
                    presenter.c(videoWidth, videoHeight);
                    presenter.a(outputWidth, outputHeight);
                }
            }
        });
    }

    @Override
    public void setRenderSizeType(int scaleType) {
        // The next rebuild applies the new rule. Before init, the value is only stored.
        this.scaleType = scaleType;
        this.rebuildFrameBuffer();
    }

}

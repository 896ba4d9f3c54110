/*
 * Draws incoming Bitmap frames through a chain of panorama renderers onto a window surface built
 * from a SurfaceTexture, with all GL work on one background thread that owns the EGL context.
 * startEncoding starts that thread (run), waits on lock until its Looper-backed EglHandler exists,
 * then queues MSG_START_ENCODING so initEgl creates the EGL core and window surface and
 * initRendering builds the scene and filterChain. Producers such as sendBitmapFrame read ready and
 * eglHandler under lock and post messages, which handleMessage dispatches to the private draw
 * methods on that thread. Sizes from setVideoSize, setSurfaceSize and setRenderSizeType feed
 * resolveRenderSize, whose result sizes the overlay and the pixel read-back handed to the
 * RecordListener. stopEncoding queues release and quit, after which run clears running, ready and
 * eglHandler.
 */
package com.ixdafen.rxdrone.ui.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.ixdafen.rxdrone.util.Logger;
import com.jalravex.ads.vrlib.constant.PanoMode;
import com.jalravex.ads.vrlib.constant.PanoStatus;
import pano.control.PanoGestureHandler;
import gl.core.EglCore;
import gl.core.WindowSurface;
import gl.render.TextureRenderer;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders bitmap frames through the panorama filter chain onto a window surface,
 * on a dedicated GL thread driven by {@link EglHandler} messages.
 */
public class VideoTextureRenderer implements Runnable, VideoRenderer {
    private static final String BITMAPRENDERER = "BitmapSurfaceTexture";
    private static final String TAG = "VideoTextureRender";
    /**
     * Also the monitor that startEncoding waits on and run notifies once the handler exists.
     */
    private final Object lock = new Object();               // guards ready/running
    /**
     * Read on the GL thread by setupScene to pick the first renderer and by drawBitmap to choose
     * culling.
     */
    public int mode = MODE_SINGLE;
    /**
     * One-shot flag set by requestCapture; readPixels clears it only when a callback is set.
     */
    private boolean captureRequested;
    private Context context;
    private SurfaceTexture surfaceTexture;
    /**
     * Defaults only; the constructor overwrites both.
     */
    private int surfaceWidth = 1920;
    private int surfaceHeight = 1080;

    /**
     * Used until setVideoSize is called; a zero width makes resolveRenderSize return without
     * changing the resolved size.
     */
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private TextureRenderer frameDrawer;
    private int textureId;

    private boolean recording;
    private RecordListener callback;
    /**
     * Replaced each time a sizing Runnable runs; null until the first one has, which drawBitmap
     * checks.
     */
    private com.jalravex.ads.vrlib.f.a.c_2 renderer;
    private com.jalravex.ads.vrlib.f.a.i overlay;
    private com.jalravex.ads.vrlib.f.a.d_2 filterChain;
    /**
     * True only while the GL thread's looper runs; the send methods drop their request when it is
     * false.
     */
    private boolean ready;                                  // guarded by lock
    private boolean running;                                // guarded by lock
    /**
     * Set inside run and cleared after its loop ends, so it is null before startEncoding and after
     * the thread exits.
     */
    private volatile EglHandler eglHandler;                 // accessed by multiple threads
    private com.jalravex.ads.vrlib.k.h panoManager;
    private com.jalravex.ads.vrlib.f.b.b touchRenderer;
    private com.jalravex.ads.vrlib.f.b.d_2 dualScreenRenderer;
    private com.jalravex.ads.vrlib.f.a.g singleScreenRenderer;
    private EglCore eglCore;
    private WindowSurface windowSurface;
    /**
     * Holds the same texturePass object added to filterChain, which updateTextureId casts back to
     * its concrete type.
     */
    private com.jalravex.ads.vrlib.f.a.a pipeline;
    private com.jalravex.ads.vrlib.f.a.d_2 overlayFilter;
    /**
     * Built in setupScene and passed to both dualScreenRenderer and touchRenderer.
     */
    private List<com.jalravex.ads.vrlib.f.b.a> hotspots;
    /**
     * Zero until resolveRenderSize computes them; getWidth, getHeight, readPixels and the viewport
     * calls use these, not the surface size.
     */
    private int resolvedWidth;
    private int resolvedHeight;
    private int filterType = 0;
    private boolean forceCapture = false;
    /**
     * 9 is RENDER_SIZE_ASPECT_FIT.
     */
    private int renderSizeType = 9;

    /**
     * No GL work happens here; the EGL context, filterChain and overlay are created later on the
     * GL thread, so until then setMode and setFilterType do nothing beyond storing the mode and
     * setSizeChanged only recomputes the resolved size.
     */
    public VideoTextureRenderer(Context context,
                                SurfaceTexture surfaceTexture,
                                int width, int height) {
        this.context = context;
        this.surfaceTexture = surfaceTexture;
        this.surfaceWidth = width;
        this.surfaceHeight = height;

        panoManager = new com.jalravex.ads.vrlib.k.h(context);
        dualScreenRenderer = new com.jalravex.ads.vrlib.f.b.d_2(panoManager);
        touchRenderer = new com.jalravex.ads.vrlib.f.b.b(panoManager);
        // The gesture handler is given panoManager and both renderers; no reference to it is kept
        // here.
        new PanoGestureHandler(panoManager, dualScreenRenderer, touchRenderer);

        Logger.info(BITMAPRENDERER, "-mSurfaceWidth = " + width + " ,mSurfaceHeight= " + height);
    }

    @Override
    public int getHeight() {
        return resolvedHeight;
    }

    @Override
    public int getWidth() {
        return resolvedWidth;
    }

    /**
     * Thread entry point.
     * <p/>
     * The Handler is created on the encoder thread.
     */
    @Override
    public void run() {
        // Looper.prepare must come before the Handler is built so EglHandler binds to this
        // thread's message queue.
        Looper.prepare();
        // Handler creation and the ready flag are published under lock, and notify wakes the
        // startEncoding call blocked in lock.wait.
        synchronized (lock) {
            eglHandler = new EglHandler(this);
            ready = true;
            lock.notify();    // signal startEncoding()
        }
        // Blocks here handling messages until MSG_QUIT quits the looper.
        Looper.loop();

        // Resets the state so a later startEncoding can start a fresh thread and senders stop
        // posting to the dead handler.
        synchronized (lock) {
            running = false;
            ready = false;
            eglHandler = null;
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        // Only stores the size; it takes effect at the next resolveRenderSize, e.g. via
        // setSizeChanged.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void setRenderSizeType(int renderSizeType) {
        this.renderSizeType = renderSizeType;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
        // Before setupScene has run filterChain is null, so only the field changes and setupScene
        // later installs the matching renderer.
        if (filterChain != null) {
            if (mode == MODE_SINGLE) {
                filterChain.b(singleScreenRenderer);
            } else if (mode == MODE_DOUBLE) {
                filterChain.b(dualScreenRenderer);
            } else if (mode == MODE_TOUCH) {
                // The touch branch makes extra calls on panoManager and touchRenderer before
                // handing touchRenderer to filterChain; any mode value other than the three
                // constants leaves filterChain untouched.
                panoManager.a(2);
                touchRenderer.i();

                touchRenderer.b(0.0f);
                touchRenderer.a(0.0f);

                touchRenderer.c(0.0f);

                filterChain.b(touchRenderer);
            }
        }
    }

    /**
     * Asks the encoder thread to refresh the current texture id.  (Call from non-encoder thread.)
     */
    public void requestTextureUpdate(int captureType) {
        EglHandler handler;
        // The handler reference is copied under lock so the ready check and the handler used
        // belong to the same thread lifetime; when not ready the request is dropped.
        synchronized (lock) {
            if (!ready) {
                return;
            }
            handler = eglHandler;
        }
        handler.sendMessage(
                handler.obtainMessage(EglHandler.MSG_UPDATE_TEXTURE_ID, captureType, 0, null));
    }

    /**
     * Returns true if recording has been started.
     */
    public boolean isEncoding() {
        synchronized (lock) {
            return running;
        }
    }

    /**
     * Both widths zero throws; exactly one zero returns and keeps the previous resolved size.
     * Orientation comes from comparing surface height to width, so a square surface takes the
     * landscape branch.
     */
    private void resolveRenderSize() {
        if (surfaceWidth == 0 && videoWidth == 0) {
            Logger.info(BITMAPRENDERER, "alignRenderingAreaWithTexture mSurfaceWidth == 0 && videoWidth == 0");
            throw new RuntimeException();
        }
        if (surfaceWidth == 0 || videoWidth == 0) {
            Logger.info(BITMAPRENDERER, "alignRenderingAreaWithTexture mSurfaceWidth == 0 || videoWidth == 0");
            return;
        }
        if (renderSizeType == RENDER_SIZE_ASPECT_FIT) {
            // Portrait example: surface 1080x1920, video 1280x720 gives ratio 0.5625, width 1080
            // and height (int) 607.5 = 607.
            if (surfaceHeight > surfaceWidth) { // 竖屏
                double ratio = 1.0 * videoHeight / videoWidth;
                resolvedWidth = surfaceWidth;
                resolvedHeight = (int) (surfaceWidth * ratio);
            } else {
                double ratio = 1.0 * videoWidth / videoHeight;
                resolvedWidth = (int) (surfaceHeight * ratio);
                resolvedHeight = surfaceHeight;
            }
        } else if (renderSizeType == RENDER_SIZE_ASPECT_FILL) {
            // Landscape example: surface 1920x1080, video 1280x720 gives ratio 0.5625, width 1920
            // and height 1080; in portrait the height is kept and the width can exceed the
            // surface.
            if (surfaceHeight > surfaceWidth) { // 竖屏
                double ratio = 1.0 * videoWidth / videoHeight;
                resolvedHeight = surfaceHeight;
                resolvedWidth = (int) (surfaceHeight * ratio);
            } else {
                double ratio = 1.0 * videoHeight / videoWidth;
                resolvedWidth = surfaceWidth;
                resolvedHeight = (int) (surfaceWidth * ratio);
            }
        } else if (renderSizeType == RENDER_SIZE_SCALE_TO_FILL) {
            resolvedHeight = surfaceHeight;
            resolvedWidth = surfaceWidth;
        } else if (renderSizeType == RENDER_SIZE_CENTER) {
            // Center uses the video's own size, ignoring the surface.
            resolvedHeight = videoHeight;
            resolvedWidth = videoWidth;
        } else {
            resolvedHeight = surfaceHeight;
            resolvedWidth = surfaceWidth;
        }
        Logger.info(BITMAPRENDERER, "BitmapSurfaceTexture-resolvedWidth = " + resolvedWidth + " ,resolvedHeight= " + resolvedHeight + " ,renderSizeType= " + renderSizeType);
        Logger.info(BITMAPRENDERER, "BitmapSurfaceTexture-srcWidth = " + videoWidth + " ,srcHeight= " + videoHeight);
        Logger.info(BITMAPRENDERER, "BitmapSurfaceTexture-mSurfaceWidth = " + surfaceWidth + " ,mSurfaceHeight= " + surfaceHeight);
    }

    private void initRenderers() {
        // The size is resolved immediately, while the Runnable handed to filterChain reads
        // resolvedWidth/resolvedHeight whenever it runs; filterChain receives the video size and
        // overlay the resolved size.
        resolveRenderSize();

        filterChain.a(new Runnable() {
            @Override
            public void run() {
                renderer = com.jalravex.ads.vrlib.f.a.c_2.e();
                renderer.a(videoWidth, videoHeight);

                filterChain.b(renderSizeType);
                filterChain.b(surfaceWidth, surfaceHeight);
                filterChain.a(videoWidth, videoHeight);

                overlay.b(renderSizeType);
                overlay.b(surfaceWidth, surfaceHeight);
                overlay.a(resolvedWidth, resolvedHeight);
            }
        });
    }

    /**
     * Updates our notion of the "current" texture id.
     */
    private void updateTextureId() {
        // The cast holds because setupScene assigns a texture pass of this type to pipeline;
        // pipeline is null until setupScene runs.
        com.jalravex.ads.vrlib.f.a.e renderPass = (com.jalravex.ads.vrlib.f.a.e) pipeline;
        textureId = renderPass.g().b();
    }

    /**
     * 开始编码
     */
    private void initEgl() {
        // Runs on the GL thread from MSG_START_ENCODING; makeCurrent must precede initRendering
        // because the GL objects built there need a current context.
        eglCore = new EglCore(null, 1);
        Surface surface = new Surface(surfaceTexture);
        windowSurface = new WindowSurface(eglCore, surface, true);
        windowSurface.makeCurrent();

        initRendering();
    }

    /**
     * Releases encoder resources.  May be called after partial / failed initialization.
     */
    private void releaseEncoderState() {
        // Can run whether or not initEgl finished, since releaseEgl checks each resource for null.
        releaseEgl();
    }

    private void releaseEgl() {
        // The window surface is released before the EGL core it was created from.
        if (windowSurface != null) {
            windowSurface.releaseWindow();
            windowSurface = null;
        }

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }

        // Sends "stop" to the listener whenever a callback is set, even if there was nothing to
        // release.
        if (callback != null) {
            callback.onError("stop");
        }
    }

    @Override
    public void requestCapture() {
        // Read on the GL thread at the next drawBitmap.
        captureRequested = true;
    }

    /**
     * Handles encoder state change requests.  The handler is created on the encoder thread.
     */
    class EglHandler extends Handler {
        /**
         * For draw messages arg1 carries captureType, arg2 the millisecond value and obj the frame
         * payload.
         */
        private static final int MSG_START_ENCODING = 0;
        private static final int MSG_STOP_ENCODING = 1;
        private static final int MSG_QUIT = 2;
        private static final int MSG_DRAW_BYTE_FRAME = 3;
        private static final int MSG_UPDATE_TEXTURE_ID = 4;
        private static final int MSG_DRAW_BITMAP_FRAME = 5;
        private static final int MSG_DRAW_BUFFER_FRAME = 6;
        // ----- accessed exclusively by encoder thread -----
        private WeakReference<VideoTextureRenderer> owner;

        /**
         * Holds the renderer weakly, so queued messages do not keep it reachable; once it is
         * collected, handleMessage logs and drops each message.
         */
        public EglHandler(VideoTextureRenderer renderer) {
            this.owner = new WeakReference<>(renderer);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message msg) {
            int what = msg.what;

            VideoTextureRenderer renderer = owner.get();
            if (renderer == null) {
                Logger.warning(BITMAPRENDERER, "EglHandler.handleMessage: encoder is null");
                return;
            }

            Object obj = msg.obj;
            switch (what) {
                case MSG_START_ENCODING:
                    renderer.initEgl();
                    break;

                case MSG_STOP_ENCODING:
                    renderer.releaseEncoderState();
                    break;

                case MSG_UPDATE_TEXTURE_ID:
                    renderer.updateTextureId();
                    break;

                case MSG_QUIT:
                    // Ends Looper.loop in run, which then resets the thread state.
                    Looper.myLooper().quit();
                    break;

                case MSG_DRAW_BYTE_FRAME:
                    renderer.drawByteFrame(msg.arg1, msg.arg2, (byte[]) obj);
                    break;

                case MSG_DRAW_BITMAP_FRAME:
                    renderer.drawBitmap(msg.arg1, msg.arg2, (Bitmap) obj);
                    break;

                case MSG_DRAW_BUFFER_FRAME:
                    renderer.drawBufferFrame(msg.arg1, msg.arg2, (IntBuffer) obj);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Only stores the size; sizes are recomputed at the next setSizeChanged, setFilterType or
        // initRendering.
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    @Override
    public void setSizeChanged() {
        // With filterChain, the size is resolved on the GL thread. Without filterChain, only the
        // resolved fields change.
        if (filterChain == null) {
            resolveRenderSize();
        } else {
            filterChain.a(new Runnable() {
                @Override
                public void run() {
                    // Repeats the sizing work of initRenderers, including replacing renderer.
                    resolveRenderSize();
                    Logger.info(BITMAPRENDERER, "setSizeChanged" + "-srcWidth= " + videoWidth + " ,srcHeight= " + videoHeight);

                    renderer = com.jalravex.ads.vrlib.f.a.c_2.e();
                    renderer.a(videoWidth, videoHeight);

                    filterChain.b(renderSizeType);
                    filterChain.b(surfaceWidth, surfaceHeight);
                    filterChain.a(videoWidth, videoHeight);

                    overlay.b(renderSizeType);
                    overlay.b(surfaceWidth, surfaceHeight);
                    overlay.a(resolvedWidth, resolvedHeight);
                }
            });
        }
    }

    @Override
    public void setOrientation(int degree) {
    }

    @Override
    public void setTimeOffset(int offsetUs, int timeout) {
    }

    @Override
    public void setViewAngles(float px, float py, float pz, float fov) {
    }

    @Override
    public void setScreenMode(int numScreens) {
        // Any value other than MODE_DOUBLE, including MODE_TOUCH, selects single screen; this
        // changes panoManager only, while setMode swaps the renderer in filterChain.
        if (numScreens == MODE_DOUBLE) {
            panoManager.a(PanoMode.DUAL_SCREEN);
        } else {
            panoManager.a(PanoMode.SINGLE_SCREEN);
        }
    }

    @Override
    public void setFrameCallback(RecordListener listener, boolean overwrite) {
        // With overwrite false the listener is stored only when none is set, so the first
        // non-overwriting listener stays.
        if (overwrite) {
            callback = listener;
        } else if (callback == null) {
            callback = listener;
        }
    }

    public void sendBitmapFrame(int captureType, int millis, Bitmap bitmap) {
        EglHandler handler;
        synchronized (lock) {
            if (!ready) {
                return;
            }
            handler = eglHandler;
        }
        // A zero value is logged but the frame is still queued.
        if (millis == 0) {
            Logger.warning(BITMAPRENDERER, "NOTE: got SurfaceTexture with timestamp of zero");
        }
        // Posts captureType as arg1 and millis as arg2, matching drawBitmap's parameter order.
        handler.sendMessage(handler.obtainMessage(EglHandler.MSG_DRAW_BITMAP_FRAME, captureType, millis, bitmap));
    }

    /**
     * Process incoming HandlerMessage to draw a Bitmap frame.
     *
     * @param bmp bitmap frame
     */
    private void drawBitmap(int captureType, int millis, Bitmap bmp) {
        // windowSurface is null before initEgl and after releaseEgl, so frames sent then are
        // skipped.
        if (windowSurface == null) {
            return;
        }
        windowSurface.makeCurrent();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Dual-screen mode draws with back faces culled and clockwise front faces; other modes
        // draw with culling off.
        if (mode == MODE_DOUBLE) {
            GLES20.glFrontFace(GLES20.GL_CW);
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);
        } else {
            GLES20.glFrontFace(GLES20.GL_CW);
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        }
        filterChain.a(0, renderer, bmp);

        // renderer is null until the first sizing Runnable has run, so overlay and progress
        // updates are skipped until then.
        if (renderer != null) {
            overlay.a(renderer.c());
            if (callback != null) {
                callback.onProgress(renderer.c());
            }
        }

        // Culling is switched off again so it does not stay enabled for later draws on this
        // context.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        // recording reads every frame; captureRequested reads one frame per requestCapture.
        if (captureRequested || recording || forceCapture) {
            readPixels();
        }

        // The cast applies to millis before multiplying, so the product is computed in long:
        // millis 33 and captureType 1 give 33000000.
        long timestamp = (long) millis * captureType * 1000000;

        // set the pts
        windowSurface.setPresentationTime(timestamp);
        windowSurface.isValid();
    }

    public void readPixels() {
        // One int per RGBA pixel, read from the bottom-left origin: a 1920x1080 resolved size
        // allocates 2073600 ints.
        IntBuffer buffer = IntBuffer.allocate(resolvedWidth * resolvedHeight);
        GLES20.glReadPixels(0, 0, resolvedWidth, resolvedHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        if (callback != null) {
            Logger.info(TAG, "mRecording: " + recording);
            // With no callback the flag stays set, so frames keep being read until a listener is
            // registered.
            captureRequested = false;
            callback.onFrameData(buffer);
        }
    }

    @Override
    public void setFilterType(int type) {
        // Before setupScene the call is ignored and filterType keeps its old value.
        if (filterChain != null) {
            filterType = type;
            filterChain.a(new Runnable() {
                @Override
                public void run() {
                    // Swaps the content of overlayFilter, then initRenderers posts another sizing
                    // Runnable so the chain is resized after the change.
                    overlayFilter.c(com.jalravex.ads.vrlib.filters.advanced.a.a(filterType, panoManager.a()));
                    initRenderers();
                }
            });
        }
    }

    private void setupScene() {

        hotspots = new ArrayList<>();

        // Runs on the GL thread from initRendering, after the context is current, and sets
        // panoManager's starting states before any renderer is built.
        panoManager.a(PanoStatus.IDLE);
        panoManager.a(PanoMode.SINGLE_SCREEN);
        panoManager.b(PanoMode.TOUCH);

        // Text hotspot: position, label style and font asset are set, with an empty label string.
        com.jalravex.ads.vrlib.f.b.c_2 textHotspot = com.jalravex.ads.vrlib.f.b.c_2.a(panoManager.a());
        com.jalravex.ads.vrlib.g.a textPosition = com.jalravex.ads.vrlib.g.a.g();
        textPosition.d(15.0f);
        textPosition.a(90.0f);
        textPosition.b(-90.0f);
        textHotspot.a(textPosition);
        com.jalravex.ads.vrlib.k.i label = com.jalravex.ads.vrlib.k.i.a();
        label.b(25);
        label.c(Color.parseColor("#FFCE54"));
        label.a(Color.parseColor("#22000000"));
        label.a(Typeface.createFromAsset(panoManager.a().getAssets(), "fonts/font_26.ttf"));
        label.d(55);
        textHotspot.a(label.a(""));
        hotspots.add(textHotspot);

        // Logo hotspot drawn from an image asset.
        com.jalravex.ads.vrlib.f.b.c_2 logoHotspot = com.jalravex.ads.vrlib.f.b.c_2.a(panoManager.a());
        com.jalravex.ads.vrlib.g.a logoPosition = com.jalravex.ads.vrlib.g.a.g();
        logoPosition.d(-15.0f);
        logoPosition.a(-90.0f);
        logoPosition.b(-90.0f);
        logoHotspot.a(logoPosition);
        logoHotspot.a("imgs/hotspot_logo.png");
        hotspots.add(logoHotspot);

        // create filter just after GLContext
        filterChain = new com.jalravex.ads.vrlib.f.a.d_2();
        overlayFilter = new com.jalravex.ads.vrlib.f.a.d_2();
        com.jalravex.ads.vrlib.f.a.e texturePass = new com.jalravex.ads.vrlib.f.a.e(panoManager.a());
        // The texture pass goes first in filterChain, then the mode renderer, then overlayFilter;
        // overlay is kept outside the chain.
        pipeline = texturePass;
        filterChain.a(texturePass);

        dualScreenRenderer.a(hotspots);
        // Both pano renderers are sized to the surface, while singleScreenRenderer is given the
        // video size.
        dualScreenRenderer.c(surfaceWidth, surfaceHeight);

        touchRenderer.a(hotspots);
        touchRenderer.c(surfaceWidth, surfaceHeight);

        singleScreenRenderer = new com.jalravex.ads.vrlib.f.a.g(panoManager, 1, false, true);
        singleScreenRenderer.c(videoWidth, videoHeight);

        // A mode value other than the three constants adds no renderer at this step.
        if (mode == MODE_SINGLE) {
            filterChain.a(singleScreenRenderer);
        } else if (mode == MODE_DOUBLE) {
            filterChain.a(dualScreenRenderer);
        } else if (mode == MODE_TOUCH) {
            filterChain.a(touchRenderer);
        }

        overlayFilter.a(new com.jalravex.ads.vrlib.f.a.h(panoManager.a()));
        filterChain.a(overlayFilter);
        overlay = new com.jalravex.ads.vrlib.f.a.i(panoManager.a());
    }

    public EGLContext getEglContext() {
        // Returns null before initEgl and after releaseEgl.
        if (eglCore != null) {
            return eglCore.getEglContext();
        }
        return null;
    }

    /**
     * Builds the scene and filter chain on the current GL context and sizes the output.
     */
    protected void initRendering() {
        // setupScene must run first because it creates filterChain and overlay, which the
        // following calls dereference.
        setupScene();
        filterChain.c();
        overlay.c();
        initRenderers();
        // Overlay sizes are also set directly here, besides the sizing Runnable posted by
        // initRenderers.
        overlay.a(resolvedWidth, resolvedHeight);
        overlay.b(surfaceWidth, surfaceHeight);
    }

    /**
     * Process incoming HandlerMessage to draw a frame from raw bytes.
     */
    private void drawByteFrame(int captureType, int millis, byte[] data) {
        // Clears to white and limits the viewport to the resolved size; the timestamp uses the
        // same formula as drawBitmap.
        windowSurface.makeCurrent();
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, resolvedWidth, resolvedHeight);
        frameDrawer.drawBytes(textureId, data);
        windowSurface.setPresentationTime((long) millis * captureType * 1000000L);
        windowSurface.isValid();
    }

    /**
     * Process incoming HandlerMessage to draw a frame from a pixel buffer.
     */
    private void drawBufferFrame(int captureType, int millis, IntBuffer buffer) {
        windowSurface.makeCurrent();
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The buffer is drawn with the resolved size, so it must hold resolvedWidth *
        // resolvedHeight pixels.
        GLES20.glViewport(0, 0, resolvedWidth, resolvedHeight);
        frameDrawer.drawBuffer(textureId, resolvedWidth, resolvedHeight, buffer);
        windowSurface.setPresentationTime((long) millis * captureType * 1000000L);
        windowSurface.isValid();
    }

    /**
     * Starts recording.
     */
    public void startEncoding() {
        synchronized (lock) {
            // A second call while the thread runs only logs and returns.
            if (running) {
                Logger.warning(BITMAPRENDERER, "Encoder thread already running");
                return;
            }
            running = true;
            new Thread(this, "CameraRecordEncoder").start();
            // Looping on ready guards against spurious wakeups; an interrupt is printed and
            // waiting continues.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }

        // Safe to read eglHandler outside lock here because the wait loop only exits after run has
        // set it.
        eglHandler.sendMessage(eglHandler.obtainMessage(EglHandler.MSG_START_ENCODING));
    }

    /**
     * Stops recording.
     */
    public void stopEncoding() {
        // Stop is queued before quit so releaseEncoderState runs before the looper ends; with no
        // thread running nothing is sent.
        if (eglHandler != null) {
            eglHandler.sendMessage(eglHandler.obtainMessage(EglHandler.MSG_STOP_ENCODING));
            eglHandler.sendMessage(eglHandler.obtainMessage(EglHandler.MSG_QUIT));
            // We don't know when these will actually finish (or even start).  We don't want to
            // delay the UI thread though, so we return immediately.
        }
    }
}

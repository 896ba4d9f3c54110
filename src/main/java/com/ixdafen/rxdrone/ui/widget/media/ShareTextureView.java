/*
 * Draws a GL texture owned by another EGL context onto this view's surface. startEgl creates a
 * dedicated HandlerThread and posts initGl. initGl builds a context sharing the caller's, so its
 * texture ids are valid here, wraps the SurfaceTexture in an EGL window surface and links the
 * shader program; if no SurfaceTexture exists yet, the context waits in pendingContext until
 * onSurfaceTextureAvailable. Callers set the texture id and viewport size from any thread, and
 * each requestRender posts one draw to the GL thread. stopEgl posts releaseGl and quits the
 * thread, and destroying the surface also waits for that thread to end.
 */
package com.ixdafen.rxdrone.ui.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A TextureView that shows a texture of another renderer: its own EGL context shares that
 * renderer's context, so the texture id the renderer reports (RecordListener.onProgress) can be
 * drawn here, e.g. as a small mirror of the main video. All GL work runs on one thread of its
 * own. The pieces use two names for each step; both are kept.
 */
public class ShareTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                    + "}\n";
    /** x, y, s, t of a full-view strip. */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};

    /**
     * Written by callers on any thread and read by draw on the GL thread, hence volatile; 0 means
     * no texture and makes draw skip the frame.
     */
    private volatile int textureId;
    private volatile int viewWidth;
    private volatile int viewHeight;
    /**
     * Set under the lock in startEgl and cleared in stopEgl, but read without the lock by
     * isEglStarted.
     */
    private volatile boolean eglStarted;
    /**
     * Context kept by startEgl when no SurfaceTexture exists yet; onSurfaceTextureAvailable starts
     * with it, and stopEgl drops it. Guarded by this object's lock.
     */
    private EGLContext pendingContext;

    /**
     * Created on each start and cleared by stopEgl; a null glHandler makes requestRender do
     * nothing.
     */
    private HandlerThread glThread;
    private Handler glHandler;
    /**
     * EGL and GL state from here on is touched only by tasks posted to glHandler (initGl, draw,
     * releaseGl), so it needs no locking; the NO_ values mark what releaseGl must skip.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Surface windowSurface;
    /**
     * 0 until initGl succeeds, and again after a failed link or a release; draw skips while it is
     * 0.
     */
    private int program;
    private FloatBuffer quad;

    public ShareTextureView(Context context) {
        this(context, null);
    }

    public ShareTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own SurfaceTexture so a deferred startEgl can proceed and the GL
        // thread is stopped before the surface goes away.
        setSurfaceTextureListener(this);
    }

    /** The GL_TEXTURE_2D id, in the shared context, that the next frame draws. */
    public void setTextureID(int id) {
        textureId = id;
    }

    /** The viewport size in pixels; 0 uses the view's size at drawing time. */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /** Same as setViewSize. */
    public void setRenderSize(int width, int height) {
        setViewSize(width, height);
    }

    /**
     * Starts the GL thread with a context sharing sharedContext. Without a surface yet, it
     * starts when the surface comes.
     */
    public synchronized void startEgl(EGLContext sharedContext) {
        // A second start while running, or a null context, is ignored; stopEgl must come first to
        // switch contexts.
        if (eglStarted || sharedContext == null) {
            return;
        }
        // Null until the TextureView is attached and its surface exists.
        SurfaceTexture texture = getSurfaceTexture();
        if (texture == null) {
            pendingContext = sharedContext;
            return;
        }
        pendingContext = null;
        eglStarted = true;
        glThread = new HandlerThread("ShareTextureView");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
        // The SurfaceTexture is captured here, so initGl binds to the surface present at start
        // time.
        glHandler.post(() -> initGl(sharedContext, texture));
    }

    /** Same as startEgl. */
    public void setEglContext(EGLContext sharedContext) {
        startEgl(sharedContext);
    }

    public boolean isEglStarted() {
        return eglStarted;
    }

    /** Same as isEglStarted. */
    public boolean isReady() {
        return isEglStarted();
    }

    /** Draws the current texture once, on the GL thread; ignored before startEgl. */
    public synchronized void requestRender() {
        // Each call queues a separate draw message on the GL thread.
        if (glHandler != null) {
            glHandler.post(this::draw);
        }
    }

    /** Same as requestRender. */
    public void drawFrame() {
        requestRender();
    }

    /** Releases the GL context and ends its thread; startEgl may be called again later. */
    public synchronized void stopEgl() {
        pendingContext = null;
        if (glHandler != null) {
            // releaseGl is posted before quitSafely, which still runs messages already queued, so
            // pending draws and then the release run before the looper ends.
            glHandler.post(this::releaseGl);
            glThread.quitSafely();
            // Clearing the handler stops later requestRender calls from posting to the quitting
            // thread.
            glHandler = null;
            glThread = null;
        }
        eglStarted = false;
    }

    /** Same as stopEgl. */
    public void stop() {
        stopEgl();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        EGLContext context;
        synchronized (this) {
            // Read under the lock because startEgl and stopEgl write it; startEgl then takes the
            // lock itself.
            context = pendingContext;
        }
        if (context != null) {
            startEgl(context);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        HandlerThread thread;
        synchronized (this) {
            // Taken before stopEgl, which clears glThread.
            thread = glThread;
        }
        stopEgl();
        if (thread != null) {
            try {
                // Waits until releaseGl has run, so the EGL surface built on this SurfaceTexture
                // is gone before returning true lets the view release the texture.
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the method still returns true without waiting
                // further.
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    private void initGl(EGLContext sharedContext, SurfaceTexture texture) {
        // Any early return below leaves program at 0, so draw does nothing until a restart.
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            return;
        }
        // Asks for one RGB888 config usable with OpenGL ES 2.0, matching the client version
        // requested for the context.
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return;
        }
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // Passing sharedContext puts this context in the other renderer's share group, which makes
        // its texture ids valid here.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], sharedContext, contextAttribs, 0);
        // Wraps the view's SurfaceTexture as a window, so frames swapped on eglSurface appear in
        // this TextureView.
        windowSurface = new Surface(texture);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], windowSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
                || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            return;
        }
        program = buildProgram();
        // 4 bytes per float; glVertexAttribPointer reads client memory, which needs a direct
        // buffer in native byte order.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
    }

    private void draw() {
        // Skips until initGl has built the program and a texture id has been set.
        if (program == 0 || textureId == 0) {
            return;
        }
        // A 0 size from setViewSize falls back to the view's current size, e.g. 0x0 on a 640x360
        // view gives a 640x360 viewport.
        int width = viewWidth > 0 ? viewWidth : getWidth();
        int height = viewHeight > 0 ? viewHeight : getHeight();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Both attributes read one buffer with a 16-byte stride (4 floats of 4 bytes): positions
        // start at float 0 and texture coordinates at float 2, so the second vertex yields (1, -1)
        // and (1, 0).
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        // Four strip vertices make two triangles covering the viewport, with texture coordinate
        // (0,0) at the bottom left.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    private void releaseGl() {
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // The program is deleted while the context is still current, before it is unbound below.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Unbinds before destroying the surface and context so neither is left current on this
        // thread.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            eglContext = EGL14.EGL_NO_CONTEXT;
        }
        // Resetting the display makes a second releaseGl return at the first check.
        EGL14.eglTerminate(eglDisplay);
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }

    /**
     * Returns 0 on a failed link; compile status is not read, so a shader that fails to compile
     * shows up here as a link failure.
     */
    private static int buildProgram() {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}

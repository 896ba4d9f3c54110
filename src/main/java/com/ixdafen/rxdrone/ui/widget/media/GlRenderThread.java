/*
 * Base Runnable that runs a render loop on its own thread. It creates an EGL display, an OpenGL ES
 * 2 context and a window surface over the given SurfaceTexture, then wakes about every 20 ms and
 * asks the subclass whether to render. Buffers are swapped only when the subclass says yes.
 * Subclass hooks run in a fixed order: onInit after EGL setup, onFrameChanged when frameNumber has
 * moved, shouldRender and onFrameRendered on each pass, and onRelease before EGL teardown. Static
 * running and owner fields record which instance started its loop last. stopLoop ends the loop,
 * and run then cleans up on the render thread.
 */
package com.ixdafen.rxdrone.ui.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLUtils;
import android.view.Surface;

public abstract class GlRenderThread implements Runnable
{
    /**
     * Static, so it is shared by all instances; only the instance that set it last (owner)
     * clears it.
     */
    private static boolean running;
    private static GlRenderThread owner;
    protected final SurfaceTexture surfaceTexture;
    protected int width;
    protected int height;
    protected int outputWidth;
    protected int outputHeight;
    protected int frameNumber = 0;
    protected boolean paused = false;
    protected boolean dirty = true;
    protected boolean flag = false;
    /**
     * Volatile because stopLoop and finalize clear it from other threads while run keeps reading
     * it on the render thread.
     */
    private volatile boolean looping;
    /**
     * Last frameNumber seen by the loop. A subclass raises frameNumber to get one onFrameChanged
     * call on the next pass.
     */
    private int lastFrame;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private Surface surface;
    /**
     * Key/value list asking for an OpenGL ES 2 context; EGL_NONE ends the list.
     */
    int[] contextAttribs = new int[]{
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL14.EGL_NONE};

    int[] surfaceAttribs = new int[]{
            EGL14.EGL_NONE};

    /**
     * Asks for 8-bit RGBA, ES 2 rendering and window surfaces, with EGL_RECORDABLE_ANDROID so the
     * surface can feed a video encoder; only the first matching config is used.
     */
    int[] configAttribs = new int[]{
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
            EGLExt.EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE};

    public GlRenderThread(Context context, SurfaceTexture surfaceTexture, int width, int height)
    {
        new Runnable()
        {
            @Override
            public void run()
            {

            }
        };
        lastFrame = 0;
        this.surfaceTexture = surfaceTexture;
        this.width = width;
        this.height = height;
        looping = true;
    }

    /**
     * Runs on the render thread after onRelease. The surface is unbound before it is destroyed,
     * then the Surface wrapper, the context and the display are released. Each handle is reset to
     * its EGL_NO_* value, so a second call skips it. The static flags are cleared only if this
     * instance is still the owner, so an older instance cannot clear a newer one's running state.
     */
    private void releaseEgl()
    {
        if (eglSurface != EGL14.EGL_NO_SURFACE)
        {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }

        if (surface != null)
        {
            surface.release();
            surface = null;
        }

        if (eglContext != EGL14.EGL_NO_CONTEXT)
        {
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            eglContext = EGL14.EGL_NO_CONTEXT;
        }

        if (eglDisplay != EGL14.EGL_NO_DISPLAY)
        {
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = EGL14.EGL_NO_DISPLAY;

        }


        synchronized (GlRenderThread.class)
        {
            if (owner == this)
            {
                running = false;
                owner = null;
            }
        }
    }

    /**
     * Return codes are not checked here. makeCurrent at the end binds the new context to the
     * calling thread, so onInit can issue GL calls.
     */
    private void initEgl()
    {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] versions = new int[2];
        EGL14.eglInitialize(eglDisplay, versions, 0, versions, 1);

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, configs.length, numConfigs, 0);

        // EGL_NO_CONTEXT as the share argument means this context shares nothing with another
        // context.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        surface = new Surface(surfaceTexture);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, surfaceAttribs, 0);
        makeCurrent();

    }

    /**
     * Null until run has reached initEgl, and EGL_NO_CONTEXT after releaseEgl.
     */
    public EGLContext getEglContext()
    {
        return eglContext;
    }

    /**
     * Reads the shared static flag, so it is true while any instance's loop is marked running, not
     * only this one's.
     */
    public boolean isReady()
    {
        return running;
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        looping = false;
    }

    /**
     * Failures are caught and printed, so callers, including the loop, always continue as if the
     * call had worked.
     */
    public void makeCurrent()
    {
        try
        {
            if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE)
            {
                throw new RuntimeException("GL error:" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            }

            if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
            {
                throw new RuntimeException("GL Make current Error" + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Clears the shared flag only for the owner. The loop exits after its current pass, which can
     * include a sleep of up to 20 ms, and EGL is released later on the render thread.
     */
    public void stopLoop()
    {
        synchronized (GlRenderThread.class)
        {
            if (owner == this)
            {
                running = false;
            }
        }
        looping = false;
    }

    /**
     * Both branches start a new thread on this instance. The only difference is a 100 ms pause
     * when the shared flag says some loop is already running.
     */
    public void startThread()
    {

        if (running)
        {
            try
            {
                Thread.sleep(100);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            new Thread(this).start();
        } else
        {
            new Thread(this).start();
        }
    }

    protected abstract boolean shouldRender();

    protected abstract void onInit();

    protected abstract void onRelease();

    protected abstract void onFrameChanged();

    protected abstract void onFrameRendered();

    @Override
    public void run()
    {
        // EGL must be current before onInit, because the subclass creates its GL objects there.
        initEgl();
        onInit();
        // The instance becomes owner only after init has finished, so isReady stays false while
        // setup is still running.
        synchronized (GlRenderThread.class)
        {
            owner = this;
            running = true;
        }
        while (looping)
        {
            long timeStart = System.currentTimeMillis();
            if (lastFrame != frameNumber)
            {
                onFrameChanged();
                lastFrame = frameNumber;

            }

            // The context is rebound on every pass before any rendering.
            makeCurrent();
            if (shouldRender())
            {

                EGL14.eglSwapBuffers(eglDisplay, eglSurface);
                onFrameRendered();
            }
            long timeEnd = System.currentTimeMillis();
            // Aims for 20 ms per pass. If the work took 8 ms the loop sleeps 12 ms; at 20 ms or
            // more it does not sleep.
            long gap = 20 - (timeEnd - timeStart);
            if (gap > 0)
            {
                try
                {
                    Thread.sleep(gap);
                } catch (InterruptedException e)
                {
                    // An interrupt skips the rest of the pause and goes straight back to the
                    // looping check.
                    continue;
                }
            }


        }
        // onRelease runs while the context is still current, so the subclass can delete its GL
        // objects before releaseEgl destroys the context.
        onRelease();
        releaseEgl();

    }

}

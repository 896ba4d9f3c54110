/*
 * Draws frames into an output Surface or SurfaceTexture on a dedicated looper thread, using an EGL
 * context shared with another renderer. startRecording or startThread spawns the thread, blocks
 * until its Handler exists, then posts a start message. That message builds EglCore and
 * WindowSurface and sets up the renderer. Later, requestDraw and requestDisplayMode post messages
 * that the thread handles one at a time. Each draw clears the buffer, renders with the current
 * display mode and stamps a presentation time from the frame index. stopThread posts stop and then
 * quit, so EGL is torn down before the loop ends. The drawing size is resolved from the surface
 * size, the video size and renderSizeType.
 */
package com.ixdafen.rxdrone.ui.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.ixdafen.rxdrone.util.Logger;
import com.jalravex.ads.vrlib.constant.PanoMode;
import com.jalravex.ads.vrlib.constant.PanoStatus;

import gl.core.EglCore;
import gl.core.WindowSurface;

import java.lang.ref.WeakReference;

public class SurfaceTextureRecorder implements Runnable, VideoRenderer {

	/**
	 * Built in every constructor; initRenderer sets its states and passes its a() result to the
	 * renderer.
	 */
	private com.jalravex.ads.vrlib.k.h panoConfig;

	//The lock Object.
	private final Object lock = new Object();
	// Encoder states.
	private volatile RecordHandler handler;
	/**
	 * running and ready are guarded by lock, and ready is what starting threads wait on.
	 */
	private boolean running;
	private boolean ready;

	private Context context;
	private SurfaceTexture surfaceTexture;
	private Surface surface;
	private EglCore eglCore;
	private WindowSurface windowSurface;
	/**
	 * The defaults are replaced by every constructor.
	 */
	private int surfaceWidth = 1920;
	private int surfaceHeight = 1080;

	private com.jalravex.ads.vrlib.f.a.i renderer;
	/**
	 * Used by alignRenderingArea until setVideoSize supplies the real size.
	 */
	private int videoWidth = 1280, videoHeight = 720;

	private RecordListener listener;

	private int displayMode;

	/**
	 * Frames per second used for timestamps. The default of 25 gives 40 ms between frames.
	 */
	int frameRate = 25;
	/**
	 * Starts at 1, so the first frame's timestamp is one frame period, not zero.
	 */
	int frameIndex = 1;
	/**
	 * The default 7 stretches the drawing area to the surface size.
	 */
	private int renderSizeType = 7;
	/**
	 * Field initializers run before the constructor body, so these start at 1920x1080 whatever
	 * size is passed in, until alignRenderingArea runs.
	 */
	private int resolvedWidth = surfaceWidth;
	private int resolvedHeight = surfaceHeight;
	// 1 enables back-face culling while drawing
	public int renderMode = 0;

	/**
	 * For a SurfaceTexture target; handleStartRecording wraps it in a WindowSurface.
	 */
	public SurfaceTextureRecorder(Context context, SurfaceTexture surfaceTexture, int surfaceWidth, int surfaceHeight) {
		this.context = context;
		this.surfaceTexture = surfaceTexture;
		this.surfaceWidth = surfaceWidth;
		this.surfaceHeight = surfaceHeight;
		panoConfig = new com.jalravex.ads.vrlib.k.h(context);
		Logger.info("ShareGLSurfaceTexture", "-mSurfaceWidth = " + surfaceWidth + " ," + "mSurfaceHeight=" + " " + surfaceHeight);
	}


	/**
	 * For a Surface target such as an encoder input, with the default frame rate.
	 */
	public SurfaceTextureRecorder(Context context, Surface surface, int surfaceWidth, int surfaceHeight) {
		this.context = context;
		this.surface = surface;
		this.surfaceWidth = surfaceWidth;
		this.surfaceHeight = surfaceHeight;
		panoConfig = new com.jalravex.ads.vrlib.k.h(context);
		frameIndex = 1;
		Logger.info("ShareGLSurfaceTexture", "-mSurfaceWidth = " + surfaceWidth + " ," + "mSurfaceHeight=" + " " + surfaceHeight);
	}

	/**
	 * Same as the Surface constructor but also sets the frame rate used for timestamps;
	 * RecordingController uses this one.
	 */
	public SurfaceTextureRecorder(Context context, Surface surface, int surfaceWidth, int surfaceHeight, int frameRate) {
		this.context = context;
		this.surface = surface;
		this.surfaceWidth = surfaceWidth;
		this.surfaceHeight = surfaceHeight;
		this.frameRate = frameRate;
		panoConfig = new com.jalravex.ads.vrlib.k.h(context);
		frameIndex = 1;
		Logger.info("ShareGLSurfaceTexture", "-mSurfaceWidth = " + surfaceWidth + " ," + "mSurfaceHeight=" + " " + surfaceHeight);
	}


	/**
	 * Adjust the rendering area.
	 * <p>
	 * Resolves the drawing size from the surface size, the video size and the render size type.
	 */
	private void alignRenderingArea() {
		// Both widths being zero is an error. If only one is zero, the previous resolved size is
		// kept.
		if (surfaceWidth == 0 && videoWidth == 0) {
			Logger.info("ShareGLSurfaceTexture", "alignRenderingAreaWithTexture mSurfaceWidth == 0 && videoWidth == 0");
			throw new RuntimeException();
		}
		if (surfaceWidth == 0 || videoWidth == 0) {
			Logger.info("ShareGLSurfaceTexture", "alignRenderingAreaWithTexture mSurfaceWidth == 0 || videoWidth == 0");
			return;
		}

		// 9 and 8 keep the video aspect ratio, 7 stretches to the surface, 6 uses the video size
		if (renderSizeType == 9) {
			// Type 9 fits the video aspect to one surface side. A portrait 1080x1920 surface with
			// 1280x720 video gives width 1080 and height (int)(1080 × 0.5625) = 607. A landscape
			// 1000x500 surface with 640x480 video gives height 500 and width (int)(500 × 1.333…) =
			// 666.
			if (surfaceHeight > surfaceWidth) {
				double scale = (double)videoHeight / (double)videoWidth;
				resolvedWidth = surfaceWidth;
				resolvedHeight = (int)(surfaceWidth * scale);

			} else {
				double scale = (double)videoWidth / (double)videoHeight;
				resolvedWidth = (int)(surfaceHeight * scale);
				resolvedHeight = surfaceHeight;
			}

		} else if (renderSizeType == 8) {
			// Type 8 always scales by video width over height. A landscape 1000x500 surface with
			// 640x480 video gives width 1333 and height 1000, because the height takes the surface
			// width.
			if (surfaceHeight > surfaceWidth) {
				double scale = (double)videoWidth / (double)videoHeight;
				resolvedWidth = (int)(surfaceHeight * scale);
				resolvedHeight = surfaceHeight;
			} else {
				double scale = (double)videoWidth / (double)videoHeight;
				resolvedWidth = (int)(surfaceWidth * scale);
				resolvedHeight = surfaceWidth;
			}
		} else if (renderSizeType == 7) {
			resolvedWidth = surfaceWidth;
			resolvedHeight = surfaceHeight;
		} else if (renderSizeType == 6) {
			resolvedWidth = videoWidth;
			resolvedHeight = videoHeight;
		} else {
			resolvedWidth = surfaceWidth;
			resolvedHeight = surfaceHeight;
		}

		Logger.info("ShareGLSurfaceTexture", "ShareGLSurfaceTexture-resolvedWidth = " + resolvedWidth + " ," + "resolvedHeight= " + resolvedHeight + " ," +
				"renderSizeType" +
				"= " + renderSizeType);
		Logger.info("ShareGLSurfaceTexture", "ShareGLSurfaceTexture-srcWidth = " + videoWidth + " ," + "srcHeight= " + videoHeight);
		Logger.info("ShareGLSurfaceTexture", "ShareGLSurfaceTexture-mSurfaceWidth = " + surfaceWidth + " ," + "mSurfaceHeight=" + " " + surfaceHeight);

	}

	/**
	 * Needs a renderer to exist. It recomputes the area first, then passes the resolved size, the
	 * type and the surface size to the renderer.
	 */
	private void applyRenderConfig() {
		alignRenderingArea();
		renderer.a(resolvedWidth, resolvedHeight);
		renderer.b(renderSizeType);
		renderer.b(surfaceWidth, surfaceHeight);
	}

	/**
	 * Runs on the recorder thread for each draw message. It does nothing before
	 * handleStartRecording has created the window surface. The surface is made current before the
	 * renderer check.
	 */
	private void drawFrame() {
		if (windowSurface == null) {
			return;
		}
		windowSurface.makeCurrent();
		if (renderer == null) {
			return;
		}

		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Mode 1 treats clockwise triangles as front faces and culls back faces; any other mode
		// draws both sides.
		if (renderMode == 1) {
			GLES20.glFrontFace(GLES20.GL_CW);
			GLES20.glEnable(GLES20.GL_CULL_FACE);

			GLES20.glCullFace(GLES20.GL_BACK);
		} else {
			GLES20.glFrontFace(GLES20.GL_CW);
			GLES20.glDisable(GLES20.GL_CULL_FACE);
		}
		renderer.a(displayMode);
		// Culling is switched off after the draw, so later GL work on this context starts without
		// it.
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		// The timestamp comes from the frame counter, not the clock, so frames are evenly spaced
		// even when draws arrive unevenly; at 30 fps, frame 3 gets 100,000,000 ns.
		windowSurface.setPresentationTime(frameTimestamp(frameIndex++));
		windowSurface.isValid();
	}

	private void handleStopRecording() {
		Logger.info("ShareGLSurfaceTexture", "handleStopRecording");
		releaseRecorder();
	}


	/**
	 * The window surface is released before the EglCore that owns it. Nulling both makes later
	 * draw messages no-ops.
	 */
	private void releaseRecorder() {
		if (windowSurface != null) {
			windowSurface.releaseWindow();
			windowSurface = null;
		}
		if (eglCore != null) {
			eglCore.release();
			eglCore = null;
		}
	}

	/**
	 * Runs on the caller's thread and only recomputes the resolved size. The renderer gets sizes
	 * in setupRenderer. It throws if both the surface width and the video width are zero.
	 */
	@Override
	public void setSurfaceSize(int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;

		setSizeChanged();
	}

	/**
	 * Takes effect at the next alignment, for example setSurfaceSize or setupRenderer.
	 */
	@Override
	public void setRenderSizeType(int type) {
		renderSizeType = type;
	}


	/**
	 * 1 selects DUAL_SCREEN and any other value selects SINGLE_SCREEN. initRenderer resets it to
	 * SINGLE_SCREEN, so a call before recording starts is overwritten.
	 */
	@Override
	public void setScreenMode(int screenMode) {
		if (screenMode == 1) {
			panoConfig.a(PanoMode.DUAL_SCREEN);
		} else {
			panoConfig.a(PanoMode.SINGLE_SCREEN);

		}

	}

	/**
	 * With once true the listener always replaces the current one. Otherwise it is stored only
	 * when none is set yet.
	 */
	@Override
	public void setFrameCallback(RecordListener listener, boolean once) {
		if (once) {
			this.listener = listener;
		} else {
			if (this.listener == null) {
				this.listener = listener;
			}
		}
	}

	@Override
	public void setFilterType(int type) {

	}

	@Override
	public void setOrientation(int orientation) {

	}


	/**
	 * Use a new display mode.
	 *
	 * @param displayMode
	 */
	public void requestDisplayMode(int displayMode) {
		// Dropped silently until the recorder thread is ready. The mode travels in arg1 and is
		// applied on that thread.
		synchronized (lock) {
			if (!ready) {
				return;
			}
		}
		Handler handler = this.handler;
		handler.sendMessage(handler.obtainMessage(RecordHandler.MSG_UPDATE_DISPLAY_MODE, displayMode, 0, null));
	}

	/**
	 * Asks the recorder thread to draw and submit a frame.
	 */
	public void requestDraw() {
		// Dropped silently until the recorder thread is ready. Each call produces at most one
		// drawFrame on the recorder thread.
		synchronized (lock) {
			if (!ready) {
				return;
			}
		}
		Handler handler = this.handler;
		handler.sendMessage(handler.obtainMessage(RecordHandler.MSG_DRAW_FRAME));
	}

	public boolean isRunning() {
		synchronized (lock) {
			return running;
		}
	}

	/**
	 * lock.wait releases the lock, so run can take it, set ready and notify. The loop guards
	 * against spurious wakeups. The start message carries no shared context.
	 */
	public void startThread() {
		synchronized (lock) {
			if (running) {
				Logger.warning("ShareGLSurfaceTexture", "Encoder thread already running");
				return;
			}
			running = true;
			new Thread(this, "CameraRecorder").start();
			while (!ready) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		Handler handler = this.handler;
		handler.sendMessage(handler.obtainMessage(RecordHandler.MSG_START_RECORDING));

	}

	/**
	 * Starts the recorder thread and sets up recording with the shared EGL context.
	 *
	 * @param eglContext the EGL context to share
	 */
	public void startRecording(EGLContext eglContext) {
		// Same start-up as startThread, but the start message carries the context to share. Only
		// the first call while running has any effect.
		synchronized (lock) {
			if (running) {
				Logger.warning("ShareGLSurfaceTexture", "Encoder thread already running");
				return;
			}
			running = true;
			new Thread(this, "CameraRecorder").start();
			while (!ready) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
		Handler handler = this.handler;
		handler.sendMessage(handler.obtainMessage(RecordHandler.MSG_START_RECORDING, 0, 0, eglContext));
	}

	/**
	 * Height resolved by the last alignment, not the surface height.
	 */
	@Override
	public int getHeight() {
		return resolvedHeight;
	}

	@Override
	public int getWidth() {
		return resolvedWidth;
	}

	/**
	 * Stop is posted before quit, so EGL objects are released on the recorder thread before its
	 * looper ends. Without a handler, nothing happens.
	 */
	public void stopThread() {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(RecordHandler.MSG_STOP_RECORDING));
			handler.sendMessage(handler.obtainMessage(RecordHandler.MSG_QUIT));
		}
	}

	/**
	 * Encoder thread entry point.  Establishes Looper/Handler and waits for messages.
	 * <p>
	 *
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// Establish a Looper for this thread, and define a Handler for it.
		Looper.prepare();
		// The handler is created and ready is set under the lock, then the thread blocked in
		// startThread or startRecording is woken.
		synchronized (lock) {
			handler = new RecordHandler(this);
			ready = true;
			lock.notify();
		}

		// Blocks here, handling messages, until MSG_QUIT calls quit.
		Looper.loop();

		// Flags are reset under the lock so a later start call can spawn a fresh thread.
		synchronized (lock) {
			running = false;
			ready = false;
			handler = null;
		}
	}


	/**
	 * Holds the recorder weakly, so queued messages do not keep it alive; once it is collected,
	 * messages are logged and dropped.
	 */
	static class RecordHandler extends Handler {
		public static final int MSG_START_RECORDING = 0;
		public static final int MSG_STOP_RECORDING = 1;
		public static final int MSG_QUIT = 2;
		public static final int MSG_UPDATE_DISPLAY_MODE = 3;
		public static final int MSG_DRAW_FRAME = 4;
		private WeakReference<SurfaceTextureRecorder> weakEncoder;

		public RecordHandler(SurfaceTextureRecorder encoder) {
			weakEncoder = new WeakReference<SurfaceTextureRecorder>(encoder);
		}

		@Override  // runs on encoder thread
		public void handleMessage(Message msg) {
			int what = msg.what;

			SurfaceTextureRecorder encoder = weakEncoder.get();
			if (encoder == null) {
				Logger.warning("ShareGLSurfaceTexture", "EglHandler.handleMessage: encoder is null");
				return;
			}

			Object obj = msg.obj;
			switch (what) {
				case RecordHandler.MSG_START_RECORDING:
					encoder.handleStartRecording((EGLContext)obj);
					break;
				case RecordHandler.MSG_STOP_RECORDING:
					encoder.handleStopRecording();
					break;
				case RecordHandler.MSG_QUIT:
					// quit lets the current message finish and then ends the loop, after which run
					// resets the remaining flags.
					Looper.myLooper().quit();
					encoder.running = false;
					break;
				// The mode is only stored here and is used on the next draw.
				case MSG_UPDATE_DISPLAY_MODE:
					encoder.setDisplayMode(msg.arg1);
					break;
				case MSG_DRAW_FRAME:
					encoder.drawFrame();
					break;
			}
		}
	}

	/**
	 * Does not realign; the new size is used at the next alignment.
	 */
	@Override
	public void setVideoSize(int videoWidth, int videoHeight) {
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
	}

	/**
	 * 1 enables back-face culling in drawFrame; any other value disables it.
	 */
	@Override
	public void setMode(int mode) {
		renderMode = mode;
	}

	@Override
	public void setViewAngles(float hViewAngle, float vViewAngle, float maxPolarAngle, float pixelDensity) {

	}


	@Override
	public void setRecording(boolean recording) {

	}

	@Override
	public void requestCapture() {

	}

	@Override
	public void setTimeOffset(int startTime, int duration) {

	}

	@Override
	public void setSizeChanged() {
		alignRenderingArea();

	}

	/**
	 * Runs on the recorder thread. A Surface target takes priority over a SurfaceTexture. If
	 * neither is set, no EGL surface is created, but the renderer is still set up.
	 */
	private void handleStartRecording(EGLContext sharedEglContext) {
		Logger.info("ShareGLSurfaceTexture", "handleStartRecording ");
		if (surface != null) {
			eglCore = new EglCore(sharedEglContext, 1);
			windowSurface = new WindowSurface(eglCore, surface, true);
			windowSurface.makeCurrent();
		} else if (surfaceTexture != null) {
			eglCore = new EglCore(sharedEglContext, 1);
			windowSurface = new WindowSurface(eglCore, surfaceTexture);
			windowSurface.makeCurrent();
		}

		setupRenderer();
	}

	/**
	 * Initialize the renderer and apply the render size.
	 */
	protected void setupRenderer() {
		// The renderer is created first, then c() is called, then applyRenderConfig passes the
		// sizes. The resolved and surface sizes are then passed again with a and b.
		initRenderer();
		renderer.c();
		applyRenderConfig();

		renderer.a(resolvedWidth, resolvedHeight);
		renderer.b(surfaceWidth, surfaceHeight);
	}

	/**
	 * Resets panoConfig's states each time, then builds a new renderer from panoConfig.a().
	 */
	public void initRenderer() {
		panoConfig.a(PanoStatus.IDLE);
		panoConfig.a(PanoMode.SINGLE_SCREEN);
		panoConfig.b(PanoMode.TOUCH);
		renderer = new com.jalravex.ads.vrlib.f.a.i(panoConfig.a());
	}

	/**
	 * Generates the presentation time for frame N, in nanoseconds.
	 */
	private long frameTimestamp(int frameIndex) {
		// Multiplies before dividing in long arithmetic to keep precision; at 25 fps, frame 1
		// gives 40,000,000 ns. A frame rate of 0 throws ArithmeticException.
		return 1000000000L * frameIndex / frameRate;
	}


	/**
	 * Called only from the handler, so the field is written on the recorder thread that reads it
	 * in drawFrame.
	 */
	private void setDisplayMode(int mode) {
		displayMode = mode;
	}

}

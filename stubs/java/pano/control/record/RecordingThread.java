/* Stand-in for the panorama library's RecordingThread: records frames read back from the preview
 * (RGBA pixel buffers) into an MP4 on its own GL thread, drawing each onto a MediaEncoder's input
 * surface. */
package pano.control.record;

import android.content.Context;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import gl.core.EglCore;
import gl.core.WindowSurface;
import gl.render.TextureRenderer;
import pano.control.PanoListener;

import java.nio.IntBuffer;

public class RecordingThread implements Runnable {
    private static final int MSG_START = 0;
    private static final int MSG_TEXTURE = 1;
    private static final int MSG_FRAME = 2;
    private static final int MSG_STOP = 3;

    /** What and where to record. */
    public static class EncoderConfig {
        final String outputPath;
        final int surfaceWidth;
        final int surfaceHeight;
        final int videoWidth;
        final int videoHeight;
        final int bitRate;
        final boolean flipVertical;
        final EGLContext sharedContext;
        final Context context;

        /**
         * @param surfaceWidth  size of the queued pixel buffers
         * @param videoWidth    size of the recorded video
         * @param flipVertical  record the buffers upside down
         * @param sharedContext GL context to share textures with, or null
         */
        public EncoderConfig(String outputPath, int surfaceWidth, int surfaceHeight, int videoWidth,
                             int videoHeight, int bitRate, boolean flipVertical,
                             EGLContext sharedContext, Context context) {
            this.outputPath = outputPath;
            this.surfaceWidth = surfaceWidth;
            this.surfaceHeight = surfaceHeight;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.bitRate = bitRate;
            this.flipVertical = flipVertical;
            this.sharedContext = sharedContext;
            this.context = context;
        }
    }

    private final Object lock = new Object();
    private volatile Handler handler;
    private volatile boolean running;
    private volatile PanoListener listener;

    // Owned by the recording thread.
    private EncoderConfig config;
    private MediaEncoder encoder;
    private EglCore eglCore;
    private WindowSurface surface;
    private TextureRenderer renderer;
    private int textureId;

    public void setListener(PanoListener listener) {
        this.listener = listener;
    }

    /** True from startRecording until the recording stops or fails. */
    public boolean isRunning() {
        return running;
    }

    /** Starts the thread and the encoder; ignored while recording. */
    public void startRecording(EncoderConfig config) {
        synchronized (lock) {
            if (running) {
                return;
            }
            running = true;
            handler = null;
            new Thread(this, "RecordingThread").start();
            while (handler == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        send(MSG_START, 0, 0, config);
    }

    /** Creates the texture that frames are uploaded into; 0 generates a new one. */
    public void queueTextureCreate(int textureId) {
        send(MSG_TEXTURE, textureId, 0, null);
    }

    /**
     * Records one frame of surfaceWidth x surfaceHeight RGBA pixels (glReadPixels order) at
     * frameIndex * frameIntervalMs.
     */
    public void queueBuffer(int frameIntervalMs, int frameIndex, IntBuffer pixels) {
        send(MSG_FRAME, frameIntervalMs, frameIndex, pixels);
    }

    /** Same as queueBuffer. */
    public void queueBufferAndBitmap(int frameIntervalMs, int frameIndex, IntBuffer pixels) {
        queueBuffer(frameIntervalMs, frameIndex, pixels);
    }

    /** Finishes the file after the queued frames; the listener then gets onFinished. */
    public void stopRecording() {
        send(MSG_STOP, 0, 0, null);
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        Handler h = handler;
        if (h != null && running) {
            h.sendMessage(h.obtainMessage(what, arg1, arg2, obj));
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handle(msg);
                }
            };
            lock.notifyAll();
        }
        Looper.loop();
    }

    private void handle(Message msg) {
        try {
            switch (msg.what) {
                case MSG_START:
                    start((EncoderConfig) msg.obj);
                    break;
                case MSG_TEXTURE:
                    textureId = msg.arg1 != 0 ? msg.arg1 : createTexture();
                    break;
                case MSG_FRAME:
                    drawFrame(msg.arg1, msg.arg2, (IntBuffer) msg.obj);
                    break;
                case MSG_STOP:
                    finish();
                    PanoListener l = listener;
                    if (l != null) {
                        l.onFinished(config.outputPath);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            finish();
            PanoListener l = listener;
            if (l != null) {
                l.onError();
            }
        }
    }

    private void start(EncoderConfig config) throws java.io.IOException {
        this.config = config;
        encoder = new MediaEncoder(config.videoWidth, config.videoHeight, config.bitRate, config.outputPath);
        eglCore = new EglCore(config.sharedContext, EglCore.FLAG_RECORDABLE);
        surface = new WindowSurface(eglCore, encoder.getInputSurface(), false);
        surface.makeCurrent();
        renderer = new TextureRenderer(config.flipVertical);
    }

    private static int createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        return ids[0];
    }

    private void drawFrame(int frameIntervalMs, int frameIndex, IntBuffer pixels) {
        if (surface == null) {
            return;
        }
        surface.makeCurrent();
        if (textureId == 0) {
            textureId = createTexture();
        }
        GLES20.glViewport(0, 0, config.videoWidth, config.videoHeight);
        renderer.drawBuffer(textureId, config.surfaceWidth, config.surfaceHeight, pixels);
        surface.setPresentationTime((long) frameIndex * frameIntervalMs * 1000000L);
        surface.isValid();
        encoder.drainEncoder(false);
    }

    /** Frees everything and ends the thread; safe to call more than once. */
    private void finish() {
        running = false;
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (surface != null) {
            surface.releaseWindow();
            surface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }
    }
}

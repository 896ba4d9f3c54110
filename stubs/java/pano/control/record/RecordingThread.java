/* Stand-in for the panorama library's RecordingThread, which records the frames queued to it
 * (RGBA pixel buffers) into an MP4 on its own GL thread (a plain stand-in: no frame is encoded;
 * the file is made, empty, when the recording starts). It runs from startRecording until
 * stopRecording, which tells the listener the recording's path. */
package pano.control.record;

import android.content.Context;
import android.opengl.EGLContext;

import pano.control.PanoListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

public class RecordingThread {

    /** What and where to record. */
    public static class EncoderConfig {
        final String outputPath;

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
        }
    }

    private volatile boolean running;
    private volatile PanoListener listener;
    private String outputPath;

    public void setListener(PanoListener listener) {
        this.listener = listener;
    }

    /** True from startRecording until the recording stops or fails. */
    public boolean isRunning() {
        return running;
    }

    /** Starts a recording into config's file; ignored while recording. */
    public void startRecording(EncoderConfig config) {
        if (running) {
            return;
        }
        try {
            new FileOutputStream(config.outputPath).close();
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        outputPath = config.outputPath;
        running = true;
    }

    /** Creates the texture that frames are uploaded into; 0 generates a new one. */
    public void queueTextureCreate(int textureId) {
    }

    /** Records one frame of RGBA pixels (glReadPixels order) at frameIndex * frameIntervalMs. */
    public void queueBuffer(int frameIntervalMs, int frameIndex, IntBuffer pixels) {
    }

    /** Same as queueBuffer. */
    public void queueBufferAndBitmap(int frameIntervalMs, int frameIndex, IntBuffer pixels) {
    }

    /** Finishes the file; the listener then gets onFinished. */
    public void stopRecording() {
        if (running) {
            running = false;
            if (listener != null) {
                listener.onFinished(outputPath);
            }
        }
    }
}

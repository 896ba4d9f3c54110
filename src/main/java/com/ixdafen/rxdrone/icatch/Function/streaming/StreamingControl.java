package com.ixdafen.rxdrone.icatch.Function.streaming;

import com.ixdafen.camera.pancam.log.AppLog;
import com.ixdafen.pancam.playback.FrameSource;
import com.ixdafen.pancam.playback.PreviewStreamController;
import com.ixdafen.rxdrone.icatch.data.type.Tristate;
import com.ixdafen.rxdrone.ui.widget.VideoDecoder;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.type.ICatchStreamParam;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

/**
 * The flight screen's preview stream when the app decodes it itself: SDK rendering is turned off,
 * and once the camera streams, the app's VideoDecoder pulls the frames from the FrameSource.
 */
public class StreamingControl {

    private static final String TAG = "StreamingControl";

    private final PreviewStreamController preview;
    private VideoDecoder decoder;
    private FrameSource frameSource;
    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    public StreamingControl(PreviewStreamController preview) {
        this.preview = preview;
    }

    /**
     * Turns SDK rendering off, after which getFrameSource hands out the stream's frames. Only the
     * first successful call does anything; start calls it too.
     */
    public synchronized void prepare() {
        if (frameSource == null) {
            ICatchIStreamProvider provider = preview.disableRender();
            if (provider != null) {
                frameSource = new FrameSource(provider);
            }
        }
    }

    /** The decoder that start feeds; null leaves decoding to the caller. */
    public synchronized void setVideoDecoder(VideoDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Asks the camera to stream param. When it does (NORMAL), the video size becomes the
     * stream's (param's until the camera reports a format) and the decoder, if set, starts
     * pulling frames.
     */
    public synchronized Tristate start(ICatchStreamParam param, boolean enableAudio) {
        Tristate result = preview.startStream(param, enableAudio);
        if (result != Tristate.NORMAL) {
            return result;
        }
        prepare();
        videoWidth = param.getWidth();
        videoHeight = param.getHeight();
        ICatchVideoFormat format = frameSource == null ? null : frameSource.getVideoFormat();
        if (format != null) {
            videoWidth = format.getVideoW();
            videoHeight = format.getVideoH();
        }
        if (decoder != null && frameSource != null) {
            decoder.initDecoder();
            decoder.setVideoSize(videoWidth, videoHeight);
            decoder.setFrameSource(frameSource);
            decoder.startDecoding(true);
        }
        AppLog.i(TAG, "start " + param + " -> " + result + " " + videoWidth + "x" + videoHeight);
        return result;
    }

    /** Stops the decoder and the camera's stream; false when no stream ran or the camera failed. */
    public synchronized boolean stop() {
        if (decoder != null) {
            decoder.stop();
        }
        return preview.stopStream();
    }

    public boolean isStreaming() {
        return preview.isStreaming();
    }

    /** The size, in pixels, of the view the pictures are shown in. */
    public synchronized void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /** Same as setSurfaceSize. */
    public void setViewSize(int width, int height) {
        setSurfaceSize(width, height);
    }

    /** Width of the running stream, 0 before the first start. */
    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** The stream's frames, null before prepare or start succeeded. */
    public FrameSource getFrameSource() {
        return frameSource;
    }
}

/*
 * Base for the video and photo recorders. The player listener from getPlayerListener feeds each
 * audio and video packet into the subclass's writeData and calls stop() on state 5.
 * recordListener, which the video recorders register on their wrappers, turns wrapper events into
 * StatusListener calls. Every status callback, including notifyStart and notifyError, is posted
 * through ClientContext.post and reads the listener only when it runs. Subclasses share
 * outputPath, config, captureListener and app through package-private fields.
 */
package com.ixdafen.media.recording;

import com.ixdafen.callback.BitmapListener;
import com.ixdafen.callback.StatusListener;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.Logger;
import com.jieli.lib.dv.control.player.IPlayerListener;
import com.jieli.lib.dv.control.player.OnRecordListener;
import com.jieli.lib.dv.control.player.Stream;
import com.jieli.lib.dv.control.utils.ClientContext;

public abstract class StreamRecorder {

    private StatusListener recordStateListener = null;
    BitmapListener captureListener = null;

    /**
     * getClass() yields the subclass name, so log lines show which recorder wrote them.
     */
    protected String logTag = this.getClass().getSimpleName();
    String outputPath;
    /**
     * Read and cleared by MovRecorder when it builds its file name; AviRecorder does not read it.
     */
    protected String customPath;
    private Stream stream;
    /**
     * Set by the video recorders' constructors; the photo recorders leave it null.
     */
    VideoConfig config;

    StreamRecorder(Stream stream) {
        this.stream = stream;
    }

    public abstract void start();

    public abstract boolean stop();

    public abstract boolean writeData(int type, byte[] data);

    public abstract String getOutputPath();

    public void setCustomPath(String path) {
        customPath = path;
    }

    private final IPlayerListener playerListener = new IPlayerListener() {
        @Override
        public void onAudio(int cmd, int rev, byte[] data, long presentationTimeUs, long sequenceNumber) {
            // Packets reach writeData whatever their kind; each subclass filters by cmd itself,
            // and the photo recorders keep only cmd 2 or cmd 3.
            if (!writeData(cmd, data)) {
                Logger.debug(logTag, "Write audio failed");
            }
        }

        @Override
        public void onVideo(int cmd, int rev, byte[] data, long presentationTimeUs, long sequenceNumber) {
            if (!writeData(cmd, data)) {
                Logger.debug(logTag, "Write video failed");
            }
        }

        @Override
        public void onError(int what, String msg) {
            Logger.debug(logTag, "code=" + what + ", message=" + msg);
        }

        @Override
        public void onStateChanged(int state) {
            Logger.debug(logTag, "IPlayerListener onStateChanged:" + state);
            // Only state 5 triggers stop(); other states are only logged.
            if (state == 5) {
                stop();
            }
        }
    };

    public IPlayerListener getPlayerListener() {
        return playerListener;
    }

    public void setOnRecordStateListener(StatusListener listener) {
        this.recordStateListener = listener;
    }

    void notifyStart() {
        ClientContext.post(new Runnable() {
            @Override
            public void run() {
                if (recordStateListener != null) {
                    recordStateListener.onStart();
                }
            }
        });
    }

    void notifyError(final String msg) {
        ClientContext.post(new Runnable() {
            @Override
            public void run() {
                if (recordStateListener != null) {
                    recordStateListener.onError(msg);
                }
            }
        });
    }

    /**
     * Handed to the AVI and MOV wrappers through setOnRecordListener.
     */
    final OnRecordListener recordListener = new OnRecordListener() {
        @Override
        public void onError(int what, String s) {
            Logger.debug(logTag, "Code " + what + ", msg:" + s);
            notifyError(s);
        }

        @Override
        public void onStateChanged(int state, final String output) {
            Logger.debug(logTag, "state=" + state + ", " + output);
            // State 3 maps to onStop and state 2 to onResult with the wrapper's output string;
            // other states are only logged.
            switch (state) {
                case 3:
                    ClientContext.post(new Runnable() {
                        @Override
                        public void run() {
                            if (recordStateListener != null)
                                recordStateListener.onStop();
                        }
                    });
                    break;
                case 2:
                    ClientContext.post(new Runnable() {
                        @Override
                        public void run() {
                            if (recordStateListener != null)
                                recordStateListener.onResult(output);
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Taken once per instance at construction; the photo recorders use its screen size and pass it
     * to saveBitmap.
     */
    MainApplication app = MainApplication.getInstance();

    /**
     * Settings for a video recorder, where each setter returns the same instance so calls chain,
     * as in create().setFormat(1).setFrameRate(30). Format defaults to -1, which RecorderFactory
     * rejects, and type 1 feeds file naming. Frame rate defaults to 0, which AviRecorder rejects.
     */
    public static class VideoConfig {
        boolean isLive = false;
        boolean isLoop = false;
        int type = 1;
        boolean isFrontCamera = true;
        int format = -1;
        int frameRate;
        int sampleRate;
        int mSurfaceWidth;
        int mSurfaceHeight;

        public static VideoConfig create() {
            return new VideoConfig();
        }

        public VideoConfig setFormat(int format) {
            this.format = format;
            return this;
        }


        public VideoConfig setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public VideoConfig setLive(boolean live) {
            isLive = live;
            return this;
        }

        public VideoConfig setLoop(boolean loop) {
            isLoop = loop;
            return this;
        }

        public VideoConfig setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public VideoConfig setType(int type) {
            this.type = type;
            return this;
        }

        public VideoConfig setFrontCamera(boolean frontCamera) {
            isFrontCamera = frontCamera;
            return this;
        }

        public VideoConfig setSurfaceWidth(int surfaceWidth) {
            mSurfaceWidth = surfaceWidth;
            return this;
        }

        public VideoConfig setSurfaceHeight(int surfaceHeight) {
            mSurfaceHeight = surfaceHeight;
            return this;
        }

        @Override
        public String toString() {
            return "VideoConfig{" +
                    "isLive=" + isLive +
                    ", isLoop=" + isLoop +
                    ", type=" + type +
                    ", isFrontCamera=" + isFrontCamera +
                    ", format=" + format +
                    ", frameRate=" + frameRate +
                    ", sampleRate=" + sampleRate +
                    ", mSurfaceWidth=" + mSurfaceWidth +
                    ", mSurfaceHeight=" + mSurfaceHeight +
                    '}';
        }


    }

}

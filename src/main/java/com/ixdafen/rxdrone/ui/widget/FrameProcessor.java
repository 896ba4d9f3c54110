package com.ixdafen.rxdrone.ui.widget;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Hands video frames to a callback on a thread of its own, one at a time: a frame that arrives
 * while the previous one is still being handled is dropped, so a slow callback never backs up the
 * decoder. The one piece using it calls only process; the callback is what the processing is.
 */
public class FrameProcessor {

    public interface Callback {
        /** Runs on the processor's thread with a frame passed to process. */
        void onFrame(byte[] frame);
    }

    private final Callback callback;
    private final Handler handler;
    private volatile boolean busy;

    public FrameProcessor(Callback callback) {
        this.callback = callback;
        HandlerThread thread = new HandlerThread("FrameProcessor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Queues the frame unless one is still being handled; the array is not copied. */
    public void process(final byte[] frame) {
        if (busy) {
            return;
        }
        busy = true;
        handler.post(() -> {
            try {
                callback.onFrame(frame);
            } finally {
                busy = false;
            }
        });
    }

    /** Ends the thread once the frame in hand is done; later frames are dropped. */
    public void release() {
        busy = true;
        handler.getLooper().quitSafely();
    }
}

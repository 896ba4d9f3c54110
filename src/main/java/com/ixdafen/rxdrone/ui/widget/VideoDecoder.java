/*
 * Decodes compressed video frames into NV21 byte arrays passed to a ValueCallback. Frames come
 * either from the queue fed by enqueueFrame or from a FrameSource read directly, chosen on each
 * startDecoding call. startDecoding creates the native codec through initDecoder when needed and
 * starts a thread tagged with a new generation number. That thread decodes, and at exit tears down
 * the codec, only while its generation is still current, holding the object lock, so a newer run
 * keeps ownership of the codec. After each initDecoder, frames are dropped until a key frame
 * arrives.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixdafen.callback2.ValueCallback;
import com.ixdafen.pancam.playback.FrameSource;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;
import com.libyuv.util.YuvUtil;
import com.utility.WF_VCodec;

import java.util.concurrent.LinkedBlockingQueue;

public class VideoDecoder {

    private ICatchVideoFormat videoFormat;
    private FrameSource frameSource;
    private ValueCallback<byte[]> decodeCallback;

    private int width;
    private int height;

    private volatile boolean running = false;
    private volatile boolean stopRequested = false;
    private volatile boolean initialized = false;
    /**
     * Set by initDecoder and cleared by the first frame whose type matches the key-frame value, so
     * decoding always starts at such a frame.
     */
    private boolean awaitingKeyFrame = true;
    private volatile boolean useFrameSource = false;
    /**
     * Raised on each start. A thread whose runId no longer matches stops decoding and skips the
     * teardown at exit.
     */
    private volatile int generation = 0;

    /**
     * Capacity 25. put in enqueueFrame blocks the producer while the queue is full.
     */
    private LinkedBlockingQueue<byte[]> frameQueue;

    /**
     * One-element arrays act as out-parameters for the native calls: WFVC_Create fills the handle
     * and WFVC_Decode fills the decoded width and height.
     */
    int[] decoderHandle = new int[1];
    int[] bufferLength = new int[1];
    int[] yuvLength = new int[1];
    int[] decodedWidth = new int[1];
    int[] decodedHeight = new int[1];


    @SuppressLint("NewApi")
    public VideoDecoder(Context context) {
        System.currentTimeMillis();
        if (frameQueue == null) {
            frameQueue = new LinkedBlockingQueue<>(25);
        }
    }

    public void setDetectorCallBack(ValueCallback<byte[]> callback) {
        this.decodeCallback = callback;
    }

    /**
     * stopRequested is set only while a run is active. Otherwise it is cleared, so a flag left
     * over cannot end the next run at once, because startDecoding skips initDecoder while the
     * codec still exists.
     */
    public void requestStop() {
        if (running) {
            stopRequested = true;
        } else {
            stopRequested = false;
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The loop ends at its next check and queued frames are dropped. The thread tears down the
     * codec as it exits, unless decoding was restarted.
     */
    public void stop() {
        running = false;
        frameQueue.clear();
    }

    /**
     * Wall-clock milliseconds of the last successful FrameSource read. Queued frames do not update
     * it.
     */
    long lastFrameTime;

    /**
     * Called only by the worker while it holds the object lock and its generation is current.
     */
    private void decodeFrame(byte[] buffer) {

        if (buffer == null) {
            return;
        }

        if (awaitingKeyFrame) {
            boolean isKeyFrame = LanguageUtil.getFrameType(buffer) == 41377;
            if (!isKeyFrame) {
                return;
            } else {
                awaitingKeyFrame = false;
            }
        }

        // Fresh arrays are made for each frame, so the callback receives its own array. The NV21
        // conversion uses the size reported by the decoder, not the width and height fields.
        byte[] decodedData = new byte[3110400];
        byte[] yuvBytes = new byte[3110400];
        WF_VCodec.WFVC_Decode(decoderHandle[0], buffer, buffer.length, decodedData, bufferLength
                , null, null, null, null, decodedWidth, decodedHeight);
        YuvUtil.yuvI420ToNV21(decodedData, yuvBytes, decodedWidth[0], decodedHeight[0]);
        ValueCallback<byte[]> callback = this.decodeCallback;
        if (callback != null) {
            callback.onValue(yuvBytes);
        }
    }

    /**
     * startDecoding runs this when the codec is gone. An exiting thread destroys the codec and
     * clears initialized unless a newer run has taken it over. WFVC_Init runs before WFVC_Create.
     */
    public synchronized void initDecoder() {
        bufferLength[0] = 3110400;    // decode buffer max len;
        yuvLength[0] = 6220800;

        // Clears any pending stop so the thread started next does not leave on its first check.
        stopRequested = false;

        if (!initialized) {
            decoderHandle[0] = -1;
            WF_VCodec.WFVC_Init();
            WF_VCodec.WFVC_Create(decoderHandle);
            initialized = true;
        }

        // Reset even when the codec already existed, so each initDecoder makes decoding wait for a
        // key frame.
        awaitingKeyFrame = true;
    }

    /**
     * When a key frame arrives with more than four frames backed up, the backlog is dropped so
     * decoding picks up from the new key frame.
     */
    public void enqueueFrame(byte[] frame) {
        if (LanguageUtil.getFrameType(frame) == 41377) {
            if (frameQueue.size() > 4) {
                frameQueue.clear();
            }
        }
        try {
            frameQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The size is taken from the source's format. If that is null, the earlier width and height
     * stay. A source must be set before startDecoding(true).
     */
    public void setFrameSource(FrameSource vf) {
        this.frameSource = vf;
        videoFormat = frameSource.getVideoFormat();
        if (videoFormat != null) {
            width = videoFormat.getVideoW();
            height = videoFormat.getVideoH();
        }
    }

    /**
     * Read once when the worker starts to size its read buffer, so a change takes effect only on
     * the next run.
     */
    public void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void startDecoding(boolean useFrameSource) {
        if (running) {
            return;
        }
        if (!initialized) {
            initDecoder();
        }
        this.useFrameSource = useFrameSource;
        running = true;
        // The run's identity is captured here. Every later check compares it with generation.
        final int runId = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info("FFmpegDecodeThread", "Decoder Thread:" + Thread.currentThread().getId());

                // Sized at two bytes per pixel: 1280x720 gives 1843200 bytes. In queue mode this
                // variable is replaced by each polled array.
                byte[] frame = new byte[width * height * 2];

                ICatchFrameBuffer buffer = null;
                while (running && generation == runId) {
                    if (stopRequested) {
                        stopRequested = false;
                        running = false;
                        break;
                    }
                    boolean got = false;
                    if (VideoDecoder.this.useFrameSource) {
                        // The FrameSource buffer is made once per thread and wraps frame, so each
                        // read fills the same array.
                        if (buffer == null) {
                            buffer = new ICatchFrameBuffer(width * height * 2);
                            buffer.setBuffer(frame);
                        }
                        try {
                            got = frameSource.readFrame(buffer);
                            // A read that returns false waits 2 ms and retries, and leaves early
                            // if a stop was requested.
                            if (!got) {
                                if (stopRequested) {
                                    stopRequested = false;
                                    break;
                                }
                                try {
                                    Thread.sleep(2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            lastFrameTime = System.currentTimeMillis();
                        } catch (IchTryAgainException e) {
                            e.printStackTrace();
                            if (stopRequested) {
                                stopRequested = false;
                                break;
                            }
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (stopRequested) {
                                stopRequested = false;
                                break;
                            }
                            continue;
                        }

                        if (buffer == null || buffer.getFrameSize() <= 0) {
                            if (stopRequested) {
                                stopRequested = false;
                                break;
                            }
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        if (!got) {
                            if (stopRequested) {
                                stopRequested = false;
                                break;

                            }
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                    } else {
                        if (frameQueue.isEmpty()) {
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        } else {
                            frame = frameQueue.poll();
                            got = true;
                        }
                    }

                    if (got) {
                        // The lock and generation check stop a superseded thread from decoding
                        // with a codec that a newer run now owns.
                        synchronized (VideoDecoder.this) {
                            if (generation == runId) {
                                decodeFrame(frame);
                            }
                        }
                    }

                    // Checked after each frame, so a requestStop during decoding ends the run
                    // before the next frame is read.
                    if (stopRequested) {
                        stopRequested = false;
                        running = false;
                        break;
                    }
                }

                // This runs however the loop ends, including after stop(), unless a newer run has
                // taken over the codec. initDecoder is needed again before the next start.
                synchronized (VideoDecoder.this) {
                    // Only the current generation tears down the codec, so an old thread exiting
                    // late does not destroy a codec a newer run is using.
                    if (generation == runId) {
                        initialized = false;
                        WF_VCodec.WFVC_Destroy(decoderHandle);
                        WF_VCodec.WFVC_Uninit();
                        frameQueue.clear();
                    }
                }
            }
        }).start();
    }
}

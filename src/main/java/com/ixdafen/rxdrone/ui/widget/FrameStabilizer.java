/*
 * Turns a stream of frame buffers into OpenCV Mats on a background thread and can stabilize them
 * through native openCVJni calls before passing them to a FrameListener. Producers call
 * enqueueFrame to feed a small bounded queue. The worker started by startStabilizing polls that
 * queue, decodes each buffer according to decodeMode, and either forwards the Mat directly or
 * pairs it with the previous frame for stabilization. setFrameSize is expected before
 * startStabilizing, and decode mode 1 relies on an initialised YuvToRgbConverter singleton.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdafen.rxdrone.util.Logger;
import com.nortavel.openCVJni;

import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class FrameStabilizer {

    private LinkedBlockingQueue<byte[]> frameQueue;
    private LinkedBlockingQueue<Bitmap> bitmapQueue;
    private volatile boolean running = false;
    /**
     * The thread currently allowed to run the loop. An older worker that finds a different thread
     * here exits, so a stop followed quickly by a new start leaves one loop running.
     */
    private volatile Thread worker;
    private boolean stabilizationEnabled = false;
    private boolean resizeEnabled = false;
    private int decodeMode = 0;
    private FrameListener listener;

    private int frameWidth;
    private int frameHeight;

    Mat previousFrame;
    Mat currentFrame;

    @SuppressLint("NewApi")
    public FrameStabilizer(Context context, int decodeMode, FrameListener listener) {
        this.decodeMode = decodeMode;
        if (frameQueue == null)
            frameQueue = new LinkedBlockingQueue<>(5);
        if (bitmapQueue == null)
            bitmapQueue = new LinkedBlockingQueue<>(5);
        this.listener = listener;
    }

    /**
     * The worker sees the cleared flag on its next loop check, so a frame already being processed
     * is still finished and delivered.
     */
    public void stop() {
        running = false;
        frameQueue.clear();
    }

    public synchronized void startStabilizing() {
        if(running){
            return;
        }
        running = true;
        Thread frameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info("StabImageThread", "Decoder Thread:" + Thread.currentThread().getId());
                previousFrame = null;
                while (running && worker == Thread.currentThread()) {
                    byte[] frameData;
                    Mat frame = null;
                    // The Mat is allocated before the queue is checked, so every early exit below
                    // releases it to avoid leaking native memory. For a decodeMode other than 0 or
                    // 1 nothing is decoded and this blank Mat goes on down the loop.
                    frame =(new Mat(frameWidth, frameHeight, CvType.CV_8UC3));
                    if (decodeMode == 0) {
                        if (frameQueue.isEmpty()) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            frame.release();
                            continue;
                        }
                        frameData = frameQueue.poll();

                        if (frameData == null) {
                            frame.release();
                            continue;
                        }

                        // Mode 0 treats the buffer as a compressed image that BitmapFactory can
                        // decode, and a null result skips the frame.
                        Bitmap bmp = BitmapFactory.decodeByteArray(frameData, 0, frameData.length);
                        if (bmp == null) {
                            frame.release();
                            continue;
                        }

                        Utils.bitmapToMat(bmp, frame, false);
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    } else if (decodeMode == 1) {
                        if (frameQueue.isEmpty()) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            frame.release();
                            continue;
                        }
                        frameData = frameQueue.poll();

                        if (frameData == null) {
                            frame.release();
                            continue;
                        }

                        // Mode 1 treats the buffer as raw YUV of frameWidth by frameHeight. A null
                        // bitmap also comes back when the converter has not been initialised.
                        Bitmap bmp = YuvToRgbConverter.getInstance().convert(frameData, frameWidth, frameHeight);
                        if (bmp == null) {
                            frame.release();
                            continue;
                        }

                        Utils.bitmapToMat(bmp, frame, false);
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                    // Without stabilization the listener gets each decoded Mat. The loop keeps no
                    // reference to a Mat it has handed over and does not release it.
                    if (!stabilizationEnabled) {
                        if (listener != null) {
                            listener.onFrame(frame);
                        }
                        continue;
                    }
                    // The first frame after stabilization starts only seeds previousFrame and
                    // produces no output.
                    if (previousFrame == null) {
                        previousFrame = frame;
                        continue;
                    }
                    currentFrame = frame;
                    Mat frameOut = new Mat(frameWidth, frameHeight, CvType.CV_8UC3);
                    if(resizeEnabled) {
                        // This is re-initialised on every stabilized frame while resizing is on,
                        // with one eighth of frameWidth, for example 160 for a frame 1280 wide.
                        openCVJni.initStab(frameWidth / 8);
                    }
                    openCVJni.stabResize(resizeEnabled);
                    boolean ok = false;
                    if (currentFrame != null && previousFrame != null) {
                        ok = openCVJni.stabImage(previousFrame.getNativeObjAddr(), currentFrame.getNativeObjAddr(), frameOut.getNativeObjAddr());
                    }
                    // Slides the window: the old reference frame is released and the current one
                    // becomes the reference for the next pair, whether or not stabilization
                    // succeeded. A failed or empty result is dropped without output.
                    previousFrame.release();
                    previousFrame = currentFrame;
                    if (!ok || frameOut.empty()) {
                        frameOut.release();
                        continue;
                    }
                    if (listener != null) {
                        listener.onFrame(frameOut);
                    }
                }
            }
        });
        worker = frameThread;
        frameThread.start();
    }

    /**
     * Keeps latency low by discarding backlog. With 4 or 5 frames queued, the queue is emptied
     * first, so the new frame waits alone rather than behind stale ones.
     */
    public void enqueueFrame(byte[] data) {
        if (frameQueue.size() > 3)
            frameQueue.clear();
        try {
            frameQueue.put(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setResizeEnabled(boolean enabled) {
        this.resizeEnabled = enabled;
    }

    public void setFrameSize(int w, int h) {
        this.frameWidth = w;
        this.frameHeight = h;
    }

    public boolean isRunning() {
        return running;
    }

    public void setStabilizationEnabled(boolean enabled) {
        this.stabilizationEnabled = enabled;
    }

    public interface FrameListener {
        void onFrame(Mat frame);
    }
}

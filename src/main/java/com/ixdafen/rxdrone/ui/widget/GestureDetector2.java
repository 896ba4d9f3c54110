/*
 * Runs frame analysis on one worker thread. Callers push camera frames into small bounded queues
 * through offerBitmap or offerFrame. The worker, started by startDetection, takes frames only from
 * the queue that matches source and handles each one according to mode. Depending on mode, it
 * turns gesture engine results into scaled rectangles, callbacks or broadcasts, parses the native
 * face and palm detector's result string into rectangles, or turns native stabilisation results
 * into stable and unstable notifications with a sound. setMode prepares the engine or model before
 * switching. stop clears the queues and releases the stabiliser under the same lock the worker
 * holds while calling it.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.nortavel.openCVJni;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.utility.MatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * 手势检测
 */
public class GestureDetector2 {

    /**
     * All flags below are written by caller threads and read by the single worker thread started
     * in startDetection. Each loop iteration reads mode and source again, so a change takes effect on the
     * next frame.
     */
    private volatile boolean running = false;
    /**
     * setCallbackEnabled always clears gestureTriggerEnabled, and setGestureTriggerEnabled(true)
     * clears this flag, so the two are never left on together by the setters.
     */
    private boolean callbackEnabled = false;
    private boolean gestureTriggerEnabled = false;
    private boolean triggerAllowed = true;
    /**
     * Shared by the type 1, 2 and 3 branches, so a run sends at most one broadcast in total,
     * whichever gesture fires first.
     */
    private boolean triggered = false;

    private Context context;
    private DetectorCallback callback;
    // 0: gesture engine, 1/2: face and palm detection, 3: obstacle stabilisation
    private volatile int mode = 1;
    // 0: bitmap frames, 1: raw byte frames
    private int source = 0;

    /**
     * Capacity 3. The offer methods clear a queue once it holds more than two frames, so the
     * worker works on recent frames and put does not wait on a full queue.
     */
    private LinkedBlockingQueue<byte[]> byteFrameQueue = new LinkedBlockingQueue<>(3);
    private LinkedBlockingQueue<Bitmap> bitmapFrameQueue = new LinkedBlockingQueue<>(3);

    /**
     * Detector coordinates are multiplied by these to get view coordinates, and touchAt divides by
     * them to go back. With widthRatio 2, detector x 100 becomes 200.
     */
    private float widthRatio = 1;
    private float heightRatio = 1;

    private ZHThinkjoyGesture gestureEngine;

    /**
     * The same list instance is handed to onGestureRects and is cleared again on a later frame, so
     * a callback that keeps the rectangles must copy them.
     */
    private List<Rect> rects = new ArrayList<Rect>();
    private List<GestureInfo> gestures = new ArrayList<GestureInfo>();
    /**
     * Used only for raw byte frames (source 1), by gestureDetect and MatUtil.getMat, so it must be
     * set before such frames are offered.
     */
    private int previewWidth;
    private int previewHeight;

    /**
     * A value of 0 means no detection yet, and isWithinWindow treats 0 as inside the window, so
     * the first detection counts.
     */
    private long lastPhotoTime = 0;
    /**
     * Type 1 and type 2 detections both stamp this, so either one keeps the 400 ms window open for
     * the other.
     */
    private long lastVideoTime = 0;

    @SuppressLint("NewApi")
    public GestureDetector2(Context context, int source) {
        this.context = context;
        this.source = source;
        if (byteFrameQueue == null) {
            byteFrameQueue = new LinkedBlockingQueue<>(3);
        }
        if (bitmapFrameQueue == null) {
            bitmapFrameQueue = new LinkedBlockingQueue<>(3);
        }
    }

    /**
     * The engine is created and initialised once and then reused. The mode 0 worker calls
     * gestureDetect on it directly, so setMode(0) has to run before frames are handled in that
     * mode.
     */
    private void initGestureEngine() {
        if (gestureEngine == null) {
            gestureEngine = ZHThinkjoyGesture.getInstance(context);
            gestureEngine.init();
        }
    }

    public boolean isCallbackEnabled() {
        return callbackEnabled;
    }

    public boolean inGestureMode() {
        return mode == 0;
    }

    public boolean isGestureTriggerEnabled() {
        return gestureTriggerEnabled;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The worker leaves its loop at the next check of running. The release is taken under stabLock
     * so it cannot overlap a biZhangStabMat call, and the worker checks running again inside that
     * lock before the next call.
     */
    public void stop() {
        running = false;
        byteFrameQueue.clear();
        bitmapFrameQueue.clear();
        synchronized (stabLock) {
            openCVJni.biZhangStabRelease();
        }
    }

    /**
     * These count consecutive stable and unstable results in mode 3. Neither startDetection nor stop
     * resets them, so a new run continues the previous streaks.
     */
    int stableFrameCount;
    int unstableFrameCount;

    /**
     * This is taken from SystemClock.elapsedRealtime, so compare it only with values from
     * that clock.
     */
    long lastAvoidTime;

    /**
     * Guards the native stabiliser so processing a frame and releasing the stabiliser never run at
     * the same time.
     */
    private final Object stabLock = new Object();
    /**
     * A start after a stop replaces this reference, so an older thread that is still finishing a
     * frame fails the loop test and exits instead of running alongside the new one.
     */
    private volatile Thread worker;

    /**
     * Starts the worker thread. running becomes true before that thread starts, so a following
     * stop always ends it. triggered is reset so this run may send one broadcast
     * again.
     */
    public void startDetection() {
        // A second call while running does nothing, so biZhangInit and the triggered reset happen
        // once per run.
        if (running) {
            return;
        }
        triggered = false;
        // biZhangInit runs on the calling thread, before the worker starts, on every startDetection.
        openCVJni.biZhangInit(2, 1.22, 0.15, 0.6, false);

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info("DetectorThread", "Decoder Thread:" + Thread.currentThread().getId());

                // These counters are local to each worker thread and start at zero every run,
                // while lastPhotoTime and lastVideoTime are fields and keep their values across
                // runs.
                int photoCount = 0;
                int videoCount = 0;
                int videoCount2 = 0;
                while (running && worker == Thread.currentThread()) {

                    long startDecode = System.currentTimeMillis();
                    if (mode == 0) {
                        // The list is reused, and gestureDetect fills it, so it is emptied first
                        // to drop the previous frame's results.
                        gestures.clear();
                        if (source == 0) {
                            Logger.info("DetectorThread", "bitmapFrameList= " + bitmapFrameQueue.size());
                            // With no frame queued, the worker sleeps 10 ms and loops, so mode and
                            // running are read again before the next poll.
                            if (bitmapFrameQueue.isEmpty()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            // poll can still return null if stop cleared the queue after the
                            // isEmpty check.
                            Bitmap bitmap = bitmapFrameQueue.poll();
                            if (bitmap == null) {
                                continue;
                            }
                            gestureEngine.gestureDetect(bitmap, gestures);
                        } else if (source == 1) {
                            if (byteFrameQueue.isEmpty()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            byte[] frameBuff = byteFrameQueue.poll();
                            gestureEngine.gestureDetect(frameBuff, 1, previewWidth, previewHeight, gestures);
                        }

                        if (gestures.size() > 0) {
                            // rects is cleared only when the engine found something, so on an
                            // empty frame the last list given to onGestureRects is not touched.
                            rects.clear();
                            for (int i = 0; i < gestures.size(); i++) {
                                GestureInfo info = gestures.get(i);
                                Logger.info("DetectorThread", "info.type= " + info.type);
                                // Types 0 and 4 only report their rectangle in callback mode.
                                // Types 1, 2 and 3 also drive the trigger counters. Any other type
                                // resets all three counters.
                                switch (info.type) {
                                    case 0: {
                                        Rect rect = new Rect();
                                        // Point [0] gives left and top and point [1] gives right
                                        // and bottom, each scaled and then truncated. Points
                                        // (50,40) and (150,140) with both ratios at 2 give
                                        // Rect(100,80,300,280).
                                        rect.set((int) (info.gestureRectangle[0].x * widthRatio)
                                                , (int) (info.gestureRectangle[0].y * heightRatio)
                                                , (int) (info.gestureRectangle[1].x * widthRatio)
                                                , (int) (info.gestureRectangle[1].y * heightRatio));
                                        if (callbackEnabled && callback != null) {
                                            callback.onGestureRect(rect);
                                        }
                                        break;
                                    }
                                    case 1: {
                                        Rect rect = new Rect();
                                        rect.set((int) (info.gestureRectangle[0].x * widthRatio)
                                                , (int) (info.gestureRectangle[0].y * heightRatio)
                                                , (int) (info.gestureRectangle[1].x * widthRatio)
                                                , (int) (info.gestureRectangle[1].y * heightRatio));
                                        // Unlike types 2 and 3, type 1 adds its rectangle to rects
                                        // whatever the flags are.
                                        rects.add(rect);
                                        if (callbackEnabled) {
                                            if (callback != null) {
                                                callback.onGestureRect(rect);
                                            }
                                        } else if (gestureTriggerEnabled) {
                                            // A broadcast needs an unbroken run of detections,
                                            // each less than 400 ms after the previous one. From
                                            // zero the count goes 1, 2, 3, 4, and the fifth
                                            // detection fires. A detection after a longer gap
                                            // resets the count to 0 without counting itself.
                                            // triggered allows one broadcast until
                                            // setTriggered(false) or startDetection.
                                            if (isWithinWindow(400, lastVideoTime) && triggerAllowed) {
                                                if (videoCount > 3) {
                                                    if (!triggered) {
                                                        triggered = true;
                                                        Intent intent = new Intent();
                                                        intent.setAction("com.rxdrone_take_video");
                                                        intent.putExtra("com.rxdrone_stop_video", 0);
                                                        context.sendBroadcast(intent);
                                                    }
                                                    // The counter is reset to 0 here and then
                                                    // incremented just below, so it ends at 1 after a
                                                    // fire. The next fire therefore needs four more
                                                    // detections, each inside the window.
                                                    videoCount = 0;
                                                }
                                                videoCount++;
                                            } else {
                                                videoCount = 0;
                                            }
                                            // The timestamp is updated on every detection, even
                                            // one outside the window, so a long gap resets the
                                            // count only once, and counting resumes from the next
                                            // detection.
                                            lastVideoTime = System.currentTimeMillis();
                                        }
                                        break;
                                    }
                                    case 2: {
                                        Rect rect = new Rect();
                                        rect.set((int) (info.gestureRectangle[0].x * widthRatio)
                                                , (int) (info.gestureRectangle[0].y * heightRatio)
                                                , (int) (info.gestureRectangle[1].x * widthRatio)
                                                , (int) (info.gestureRectangle[1].y * heightRatio));
                                        if (callbackEnabled && callback != null) {
                                            callback.onGestureRect(rect);
                                        }
                                        if (gestureTriggerEnabled) {
                                            rects.add(rect);
                                            // Type 2 has its own counter but shares lastVideoTime
                                            // with type 1 and sends the same video broadcast.
                                            if (isWithinWindow(400, lastVideoTime) && triggerAllowed) {
                                                if (videoCount2 > 3) {
                                                    if (!triggered) {
                                                        triggered = true;
                                                        Intent intent = new Intent();
                                                        intent.setAction("com.rxdrone_take_video");
                                                        intent.putExtra("com.rxdrone_stop_video", 0);
                                                        context.sendBroadcast(intent);
                                                    }
                                                    videoCount2 = 0;
                                                }
                                                videoCount2++;
                                            } else {
                                                videoCount2 = 0;
                                            }
                                            lastVideoTime = System.currentTimeMillis();
                                        }
                                        break;
                                    }
                                    case 3: {
                                        Rect rect = new Rect();
                                        rect.set((int) (info.gestureRectangle[0].x * widthRatio)
                                                , (int) (info.gestureRectangle[0].y * heightRatio)
                                                , (int) (info.gestureRectangle[1].x * widthRatio)
                                                , (int) (info.gestureRectangle[1].y * heightRatio));
                                        if (callbackEnabled && callback != null) {
                                            callback.onGestureRect(rect);
                                        }
                                        if (gestureTriggerEnabled) {
                                            rects.add(rect);
                                            // The photo trigger has its own counter and timestamp
                                            // and follows the same 400 ms, five-detection rule as
                                            // the video triggers.
                                            if (isWithinWindow(400, lastPhotoTime) && triggerAllowed) {
                                                if (photoCount > 3) {
                                                    if (!triggered) {
                                                        triggered = true;
                                                        Intent intent = new Intent();
                                                        intent.setAction("com.rxdrone_take_photo");
                                                        context.sendBroadcast(intent);
                                                    }
                                                    photoCount = 0;
                                                }
                                                photoCount++;
                                            } else {
                                                photoCount = 0;
                                            }
                                            lastPhotoTime = System.currentTimeMillis();
                                        }
                                        break;
                                    }
                                    case 4: {
                                        Rect rect = new Rect();
                                        rect.set((int) (info.gestureRectangle[0].x * widthRatio)
                                                , (int) (info.gestureRectangle[0].y * heightRatio)
                                                , (int) (info.gestureRectangle[1].x * widthRatio)
                                                , (int) (info.gestureRectangle[1].y * heightRatio));
                                        if (callbackEnabled && callback != null) {
                                            callback.onGestureRect(rect);
                                        }
                                        break;
                                    }
                                    // An unrecognised type breaks every streak, so a trigger needs
                                    // its gesture to be seen without other types in between.
                                    default: {
                                        videoCount = 0;
                                        videoCount2 = 0;
                                        photoCount = 0;
                                        break;
                                    }
                                }
                            }
                            // When callbacks are off, the collected list is sent once per frame
                            // after all results are handled. It can be empty if only types 0 and 4
                            // were seen.
                            if (callback != null && !callbackEnabled) {
                                callback.onGestureRects(rects);
                            }
                        } else {
                            // A frame with no gestures breaks every trigger streak. onNoGesture is
                            // sent only in callback mode.
                            videoCount = 0;
                            videoCount2 = 0;
                            photoCount = 0;
                            if (callback != null) {
                                if (callbackEnabled) {
                                    callback.onNoGesture();
                                }
                            }
                        }
                    } else if (mode == 1 || mode == 2) {
                        String strResult = null;
                        if (source == 0) {
                            if (bitmapFrameQueue.isEmpty()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            Mat im = new Mat();
                            Bitmap bitmap = bitmapFrameQueue.poll();
                            if (bitmap == null) {
                                continue;
                            }
                            // bitmapToMat gives an RGBA Mat, which is converted to grey in place
                            // before detection. The byte-frame path below hands its Mat over
                            // without any conversion.
                            Utils.bitmapToMat(bitmap, im);
                            Imgproc.cvtColor(im, im, Imgproc.COLOR_RGBA2GRAY);
                            strResult = openCVJni.DeteFaceAndPlam(im.nativeObj);
                            im.release();
                        } else if (source == 1) {
                            if (byteFrameQueue.isEmpty()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                continue;
                            }
                            Mat im = new Mat();
                            MatUtil.getMat(byteFrameQueue.poll(), previewWidth, previewHeight, im.nativeObj);
                            strResult = openCVJni.DeteFaceAndPlam(im.nativeObj);
                            im.release();
                        }

                        // A null result drops the frame silently, while an empty string counts as
                        // "nothing found" and sends onNoGesture in callback mode.
                        if (strResult == null) {
                            continue;
                        }

                        if (strResult.isEmpty()) {
                            if (callback != null) {
                                if (callbackEnabled) {
                                    callback.onNoGesture();
                                }
                            }
                            continue;
                        }
                        // entries "x:y:w:h:label" separated by "---"
                        String[] parts = strResult.split("---");
                        // Cleared once per result string, so onGestureRects sees only this frame's
                        // "R" entries.
                        rects.clear();
                        for (int i = 0; i < parts.length; i++) {
                            Logger.info("DetectorThread", "lines= " + parts[i]);
                            String[] vals = parts[i].split(":");
                            Rect rect = new Rect();
                            // Each entry is x:y:w:h, and right and bottom are x+w and y+h before
                            // scaling. "10:20:30:40:G" with both ratios at 2 gives
                            // Rect(20,40,80,120).
                            rect.set((int) (Integer.parseInt(vals[0]) * widthRatio)
                                    , (int) (Integer.parseInt(vals[1]) * heightRatio)
                                    , (int) ((Integer.parseInt(vals[0]) + Integer.parseInt(vals[2])) * widthRatio)
                                    , (int) ((Integer.parseInt(vals[1]) + Integer.parseInt(vals[3])) * heightRatio));
                            String label = vals[4];
                            // "G" entries go to onGestureRect whatever callbackEnabled is. Each
                            // "R" entry adds to rects and then resends the whole list, so the
                            // callback sees it grow within a frame. Other labels are ignored.
                            if (label.equals("G")) {
                                if (callback != null) {
                                    callback.onGestureRect(rect);
                                }
                            } else if (label.equals("R")) {
                                rects.add(rect);
                                if (callback != null) {
                                    Logger.info("DetectorThread", "mRects.size= " + rects.size());
                                    callback.onGestureRects(rects);
                                }
                            }
                        }
                    } else if (mode == 3) {
                        int rs = 0;
                        // The Mat is made before the source branch so that every early exit below
                        // can release it.
                        Mat im = new Mat();
                        if (source == 0) {
                            Logger.info("DetectorThread", "bitmapFrameList= " + bitmapFrameQueue.size());
                            if (bitmapFrameQueue.isEmpty()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                im.release();
                                continue;
                            }
                            Bitmap bitmap = bitmapFrameQueue.poll();
                            if (bitmap == null) {
                                im.release();
                                continue;
                            }
                            Utils.bitmapToMat(bitmap, im);
                            if (im.empty()) {
                                im.release();
                                continue;
                            }
                        } else if (source == 1) {
                            if (byteFrameQueue.isEmpty()) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                im.release();
                                continue;
                            }
                            MatUtil.getMat(byteFrameQueue.poll(), previewWidth, previewHeight, im.nativeObj);
                            if (im.empty()) {
                                im.release();
                                continue;
                            }
                        }
                        // The lock, together with the check of running and worker, ensures a frame
                        // is not passed to the stabiliser after stop has released it or after a
                        // newer run has taken over.
                        synchronized (stabLock) {
                            if (!running || worker != Thread.currentThread()) {
                                im.release();
                                continue;
                            }
                            rs = openCVJni.biZhangStabMat(im.nativeObj);
                        }
                        im.release();
                        // A result of 1 lengthens the stable streak and 0 lengthens the unstable
                        // streak. Any other value clears both and skips notifications for this
                        // frame.
                        if (rs == 1) {
                            stableFrameCount++;
                            unstableFrameCount = 0;
                        } else if (rs == 0) {
                            unstableFrameCount++;
                            stableFrameCount = 0;
                        } else {
                            stableFrameCount = 0;
                            unstableFrameCount = 0;
                            continue;
                        }
                        // onStableChanged(true) fires on the second and every later consecutive 1,
                        // and false fires from the third consecutive 0 on. The sound plays at most
                        // once per 1200 ms of elapsedRealtime, so with lastAvoidTime at 5000, the
                        // next sound needs a time above 6200.
                        if (stableFrameCount > 1 && running) {
                            long avoidTime = SystemClock.elapsedRealtime();
                            if (avoidTime - lastAvoidTime > 1200) {
                                SoundPlayer.getInstance().playEffect(3);
                                lastAvoidTime = avoidTime;
                            }
                            if (callback != null) {
                                callback.onStableChanged(true);
                            }
                        } else if (unstableFrameCount > 2) {
                            if (callback != null) {
                                callback.onStableChanged(false);
                            }
                        }

                        Logger.info("DetectorThread", "避障耗时= " + (System.currentTimeMillis() - startDecode));
                    }
                }
            }
        });
        running = true;
        worker.start();
    }

    /**
     * Passing false lets the current run send one more broadcast.
     */
    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    /**
     * The native detector is set up again and given the mode each time setMode(1) or setMode(2) is
     * called.
     */
    private void loadModel(int mode) {
        openCVJni.initDetector();
        openCVJni.SetModel(mode);
    }

    /**
     * openCVJni.initFiles runs whether or not initDebug found the bundled library. The result is only
     * logged.
     */
    public static void initOpenCV(Context context) {
        if (!OpenCVLoader.initDebug()) {
            Logger.info("OpenCVLoader", "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        } else {
            Logger.info("OpenCVLoader", "OpenCV library found inside package. Using it!");
        }
        openCVJni.initFiles(context);
    }

    public boolean isFaceDetectMode() {
        return mode == 2 || mode == 1;
    }

    public void setSizeRatio(float widthRatio, float heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    /**
     * The engine or model is prepared before mode changes, so the worker never reaches a mode
     * whose detector is not ready. Mode 3 needs nothing here because startDetection sets up the
     * stabiliser.
     */
    public void setMode(int mode) {
        if (mode == 0) {
            initGestureEngine();
        } else if (mode == 1 || mode == 2) {
            loadModel(mode);
        }
        this.mode = mode;
    }

    /**
     * Turning triggering on turns callbacks off. Turning it off leaves callbackEnabled as it was.
     */
    public void setGestureTriggerEnabled(boolean gestureTriggerEnabled) {
        this.gestureTriggerEnabled = gestureTriggerEnabled;
        if (callbackEnabled) {
            if (gestureTriggerEnabled) {
                callbackEnabled = false;
            }
        }
    }

    /**
     * This maps a view point back to detector coordinates by dividing by the ratios. x 300 with
     * widthRatio 2 becomes 150.
     */
    public void touchAt(float x, float y) {
        Logger.info("DetectorThread", "rectTouch x= " + (int) (x / widthRatio) + " ,y= " + (int) (y / heightRatio) + " ,mWidthRatio= " + widthRatio + " ,mHeightRatio= " + heightRatio);
        openCVJni.SetInixy((int) (x / widthRatio), (int) (y / heightRatio));
    }

    public void setCallback(DetectorCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs on the caller's thread. At three queued bitmaps, the whole backlog is dropped before
     * the new one goes in.
     */
    public void offerBitmap(Bitmap bitmap) {
        if (bitmapFrameQueue.size() > 2) {
            bitmapFrameQueue.clear();
        }
        try {
            bitmapFrameQueue.put(bitmap);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean isStabMode() {
        return mode == 3;
    }

    /**
     * Every method is called on the detection worker thread, not on the thread that set the
     * callback.
     */
    public interface DetectorCallback {
        void onNoGesture();

        void onGestureRect(Rect rect);

        void onGestureRects(List<Rect> rects);

        void onStableChanged(boolean stable);
    }

    /**
     * This works like offerBitmap for raw frames. Arrays are queued as given, without copying.
     */
    public void offerFrame(byte[] frameBuff) {
        if (byteFrameQueue.size() > 2) {
            byteFrameQueue.clear();
        }
        try {
            byteFrameQueue.put(frameBuff);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setPreviewSize(int width, int height) {
        this.previewWidth = width;
        this.previewHeight = height;
    }

    /**
     * The window is strict: with lastTime 1000, a time of 1399 is inside and 1400 is not. A
     * lastTime of 0 is always inside.
     */
    private boolean isWithinWindow(int windowSize, long lastTime) {
        long current = System.currentTimeMillis();
        if (lastTime == 0) {
            return true;
        }
        if (current - lastTime < windowSize) {
            return true;
        }
        return false;
    }

    /**
     * Triggering is switched off whatever value is passed, including false.
     */
    public void setCallbackEnabled(boolean callbackEnabled) {
        if (gestureTriggerEnabled) {
            gestureTriggerEnabled = false;
        }
        this.callbackEnabled = callbackEnabled;
    }


}

/*
 * Shows a stream of JPEG frames on a SurfaceView. Callers hand encoded bytes to pushFrame, and one
 * background VideoThread decodes, transforms and draws each frame scaled into the surface. The
 * view keeps display settings (VR layout, rotation, filter, photo callback) in its own fields and
 * copies them into a new thread in surfaceCreated; later changes go straight to the live thread.
 * The thread lives only between surfaceCreated and surfaceDestroyed, and frames pushed outside
 * that window are dropped.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixdafen.callback2.SuccessCallback;
import com.ixdafen.media.image.transform.BitmapTransformer;
import com.ixdafen.rxdrone.bean.ImageTile;
import com.ixdafen.rxdrone.util.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.core.Mat;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String logTag = MjpegView.class.getSimpleName();

    private LinkedBlockingQueue<ImageTile> imageQueue = new LinkedBlockingQueue<>(800);

    /**
     * Static, so every MjpegView and every VideoThread shares one instance, and each new view
     * replaces it.
     */
    private static BitmapFactory.Options decodeOptions;
    /**
     * Default decode size: a new VideoThread gets these values, and the size getters return them
     * while no thread exists.
     */
    private static int jpegWidth = 640;
    private static int jpegHeight = 480;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; pushFrame ignores frames while this
     * is false.
     */
    private boolean surfaceReady = false;

    private int flags;

    private VideoThread videoThread;

    Paint paint;

    private PlaceholderThread helperThread;

    private SuccessCallback<Bitmap> photoCallback;
    private boolean vrMode = true;
    private boolean rotateMode = false;
    private boolean filterMode = false;
    private float rotateAngle = 0;


    public MjpegView(Context context) {
        super(context);
        initView();
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        Logger.info(logTag, "init.........................");
        getHolder().addCallback(this);
        setFocusable(true);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inPurgeable = true;

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    /**
     * Drops the frame if the surface is not ready, no thread exists or data is null. Otherwise it
     * hands the bytes over without copying them, so the caller must not reuse the array.
     */
    public void pushFrame(byte[] data, boolean filterFlag) {

        if (!surfaceReady)
            return;
        if (videoThread != null && data != null) {
            videoThread.enqueueFrame(data, filterFlag);
        }
    }

    /**
     * Clearing the flag stops the thread from adding new tiles to its frame queue. It does nothing
     * when no thread exists.
     */
    public void stopRecording() {
        if (videoThread == null)
            return;
        videoThread.recording = false;
    }

    public int getContrastCompressHeight() {
        return videoThread != null ? videoThread.getJpegHeight() : jpegHeight;
    }

    public int getContrastCompressWidth() {
        return videoThread != null ? videoThread.getJpegWidth() : jpegWidth;
    }

    public void setFilter(int i) {
        if (videoThread == null)
            return;
    }

    /**
     * Stores the value before checking the thread, so a thread created later in surfaceCreated
     * still picks it up. The other setters below follow the same pattern.
     */
    public void setFilterMode(boolean b) {
        filterMode = b;
        if (videoThread == null)
            return;
        videoThread.filterMode = b;
    }

    public void setPhotoCallback(SuccessCallback<Bitmap> photoCallback) {
        this.photoCallback = photoCallback;
        if (videoThread != null)
            videoThread.setPhotoCallback2(photoCallback);
    }

    public void setRotateMode(boolean b) {
        rotateMode = b;
        if (videoThread == null)
            return;
        videoThread.rotateMode = b;
    }

    /**
     * Overrides View.setRotation without calling super, so the view itself is never rotated. The
     * angle only feeds the per-frame transform in rotate mode.
     */
    @Override
    public void setRotation(float angle) {
        rotateAngle = angle;
        if (videoThread == null)
            return;
        videoThread.rotation = angle;
    }

    public static void setIsGesture(boolean isGesture) {
    }

    public void setVideoCallback(SuccessCallback<Mat> idCallback) {
    }

    public void setVr(boolean isCheck) {
        vrMode = isCheck;
        if (videoThread != null) {
            videoThread.vrMode = isCheck;
        }
    }

    /**
     * The thread needs these dimensions to place each frame. Its view size stays 0 until this
     * callback has run.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info(logTag, "surfaceChanged--------------w=" + width + ", h=" + height
                + ", mSurfaceWidth=" + this.getWidth()
                + ", mSurfaceHeight=" + this.getHeight() + ", surfaceDone=" + surfaceReady);
        if (videoThread != null) {
            videoThread.setViewSize(width, height);
        }
    }

    /**
     * Reuses an existing thread and starts it only while it is still NEW, because calling start on
     * the same Thread twice throws IllegalThreadStateException.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        Logger.debug(logTag, "surfaceCreated-----------------------mJpegWidth=" + jpegWidth
                + " ,mJpegHeight = " + jpegHeight);
        if (videoThread == null) {
            videoThread = new VideoThread(holder, jpegWidth, jpegHeight, flags);
            videoThread.setPhotoCallback2(photoCallback);
            videoThread.vrMode = vrMode;
            videoThread.rotateMode = rotateMode;
            videoThread.filterMode = filterMode;
            videoThread.rotation = rotateAngle;
        }
        if ((videoThread.getState() == Thread.State.NEW)) {

            videoThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.warning(logTag, "surfaceDestroyed------------------------surfaceDone=" + surfaceReady);
        surfaceReady = false;
        release2();
    }

    /**
     * Drops the thread reference after stopping it, so the next surfaceCreated builds a fresh
     * thread; a finished Thread cannot be restarted.
     */
    public void release2() {
        if(helperThread!=null){
            helperThread.shutdown();
            helperThread = null;
        }
        if (videoThread != null) {
            videoThread.stopAndClear();
            videoThread = null;
        }
        if (getHolder() != null && getHolder().getSurface() != null)
            getHolder().getSurface().release();
    }

    private static class PlaceholderThread extends Thread{
        public void shutdown() {
            throw null;
        }
    }

    /**
     * The single consumer of pushed frames. run holds the jpegQueue monitor for the whole loop and
     * gives it up only inside wait().
     */
    private static class VideoThread extends Thread {

        private int jpegWidth;
        private int jpegHeight;
        private boolean running = false;
        private int viewWidth;
        private int viewHeight;
        private Paint resizePaint, drawPaint;
        /**
         * enqueueFrame evicts the oldest entry once only one slot is left, so at most 4 of these 5
         * slots are ever filled.
         */
        private final LinkedBlockingQueue<byte[]> jpegQueue = new LinkedBlockingQueue<byte[]>(5);
        private final LinkedBlockingQueue<ImageTile> frameQueue = new LinkedBlockingQueue<ImageTile>(350);
        /**
         * Weak, so the thread does not keep the holder alive after the view is gone. A cleared
         * reference just skips drawing.
         */
        private WeakReference<SurfaceHolder> surfaceHolderRef;
        /**
         * Volatile because enqueueFrame reads it on the producer thread to decide whether a notify
         * is needed.
         */
        private volatile boolean waiting = false;
        private volatile boolean frameWaiting = false;
        private float rotation = 0;
        private float scale = 1.0f;
        private float offsetX = 0;
        private float offsetY = 0;
        boolean filterMode = false;
        boolean rotateMode = false;
        boolean recording = false;
        boolean photoPending = false;
        private SuccessCallback<Bitmap> photoCallback;
        boolean vrMode = true;
        Canvas canvas = null;
        int frameIndex = 0;

        public VideoThread(SurfaceHolder surfaceHolder,
                           int jw, int jh, int initState) {
            Logger.debug(logTag, "==== VideoThread onCreate ====jpegWidth : " + jw + " ,jpegHeight = " + jh);
            jpegWidth = jw;
            jpegHeight = jh;
            surfaceHolderRef = new WeakReference<SurfaceHolder>(surfaceHolder);
            initPaints();
        }

        private void initPaints() {
            this.drawPaint = new Paint();
            this.drawPaint.setDither(true);
            this.drawPaint.setAntiAlias(true);
            this.resizePaint = new Paint();
            this.resizePaint.setFilterBitmap(true);
            this.resizePaint.setDither(true);
            this.resizePaint.setAntiAlias(true);
        }

        public int getJpegWidth() {
            return jpegWidth;
        }

        /**
         * Clears running first, then notifies. The woken run loop hits continue, sees running is
         * false and exits. Entering the synchronized block waits until run is inside wait().
         */
        public void stopAndClear() {
            running = false;
            synchronized (jpegQueue) {
                jpegQueue.notify();
                jpegQueue.clear();
            }
        }

        @Override
        public void run() {
            super.run();
            running = true;
            synchronized (jpegQueue) {
                while (running) {
                    long now = System.currentTimeMillis();
                    // wait() releases the monitor, which lets enqueueFrame and stopAndClear enter
                    // their synchronized blocks.
                    waiting = true;
                    if (jpegQueue.isEmpty()) {
                        try {
                            jpegQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        waiting = false;
                    }
                    // When more frames are queued, this head frame is not drawn. For example, with
                    // [A, B, C] and no recording, A is skipped, B is drawn and C waits for the
                    // next pass. So the display drops one stale frame per pass.
                    byte[] jpegData = jpegQueue.remove();
                    if (jpegQueue.size() > 0) {
                        // Recording keeps up to three skipped frames as tiles, copied so each tile
                        // owns its bytes. LinkedBlockingQueue.add throws IllegalStateException
                        // once all 350 frameQueue slots are taken.
                        if (recording) {
                            // type 8: raw JPEG bytes
                            byte[] cpy = new byte[jpegData.length];
                            System.arraycopy(jpegData, 0, cpy, 0, jpegData.length);
                            frameQueue.add(new ImageTile(cpy,
                                    rotation,
                                    scale, frameIndex++, 8));
                            if (frameWaiting) {
                                synchronized (frameQueue) {
                                    frameQueue.notify();
                                }
                            }
                            // Requiring more than one remaining entry makes sure a frame is still
                            // left for the remove below that picks the frame to draw.
                            if (jpegQueue.size() > 1) {
                                jpegData = jpegQueue.remove();
                                cpy = new byte[jpegData.length];
                                System.arraycopy(jpegData, 0, cpy, 0, jpegData.length);
                                frameQueue.add(new ImageTile(cpy, rotation,
                                        scale, frameIndex++, 8));
                            }
                            if(jpegQueue.size()>1){
                                jpegData = jpegQueue.remove();
                                cpy = new byte[jpegData.length];
                                System.arraycopy(jpegData, 0, cpy, 0, jpegData.length);
                                frameQueue.add(new ImageTile(cpy, rotation,
                                        scale, frameIndex++, 8));
                            }
                        }
                        jpegData = jpegQueue.remove();
                    }
                    Bitmap bitmap = null;
                    // Rotate mode passes the angle truncated to int with zero offsets. The default
                    // path passes the offsets with angle 0.
                    if (filterMode || rotateMode) {
                        if (filterMode) {
                        } else {
                            bitmap = BitmapTransformer.transform(
                                    BitmapFactory.decodeByteArray(
                                            jpegData, 0, jpegData.length, decodeOptions),
                                    jpegWidth,
                                    jpegHeight,
                                    0, 0,
                                    -1.0f, -1.0f,
                                    (int) rotation, scale, resizePaint, false);
                        }
                    } else {
                        bitmap = BitmapTransformer.transform(
                                BitmapFactory.decodeByteArray(
                                        jpegData, 0, jpegData.length, decodeOptions),
                                jpegWidth,
                                jpegHeight,
                                offsetX,
                                offsetY,
                                -1.0f, -1.0f,
                                0, scale, resizePaint, false);
                    }
                    if (bitmap != null) {
                        if (recording) {
                            // type 9: decoded bitmap
                            frameQueue.add(new ImageTile(bitmap.copy(Bitmap.Config.ARGB_8888, true), frameIndex++, 9));
                            if (frameWaiting) {
                                synchronized (frameQueue) {
                                    frameQueue.notify();
                                }
                            }
                        }
                        // The callback gets a copy because the drawn bitmap is recycled in the
                        // finally block below.
                        if (photoPending) {
                            photoPending = false;
                            photoCallback.onSuccess(bitmap.copy(Bitmap.Config.ARGB_8888, true));
                        }
                        SurfaceHolder sh = surfaceHolderRef.get();
                        try {
                            if (sh != null) {
                                canvas = sh.lockCanvas(null);
                                Rect resizeRect = computeDrawRect(bitmap.getWidth(), bitmap.getHeight());
                                if (resizeRect != null && canvas != null) {
                                    canvas.drawBitmap(bitmap, null, resizeRect, drawPaint);
                                }
                            }
                        } finally {
                            // The bitmap is recycled only when a canvas was obtained.
                            // unlockCanvasAndPost runs in finally so the surface is not left
                            // locked if drawing throws.
                            if (canvas != null) {
                                if (sh != null) {
                                    sh.unlockCanvasAndPost(canvas);
                                }
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                    System.gc();
                                }
                            }
                        }
                    } else {
                        Logger.debug(logTag, "bitmap is null. data size=" + jpegData.length);
                    }
                }
            }
        }

        /**
         * Returns where the frame goes in view coordinates. Example: view 1920x1080 with a 640x480
         * stream gives ratioW 3 > ratioH 2.25, so the frame fills the whole view. For view
         * 1000x800: h = 1000/1.333 = 750, and 1000 > 800, so VR mode centres it at
         * (0,25,1000,775). For a portrait view of 1080x1920 with a 640x480 bitmap: h = 810, giving
         * rect (0,555,1080,1365).
         */
        private Rect computeDrawRect(int sourceWidth, int sourceHeight) {
            float ratioW = (float) viewWidth / (float) jpegWidth;
            float ratioH = (float) viewHeight / (float) jpegHeight;
            float ratio = (float) jpegWidth / (float) jpegHeight;
            Rect rectSrc = null;
            // default. fullscreen
            if (ratioW > ratioH) {
                rectSrc = new Rect(0, 0, viewWidth, viewHeight);
            } else {
                int w = viewWidth;
                int h = (int) (w / ratio);
                if (w > viewHeight) {
                    if(vrMode){
                        int paddingTop = (int)((viewHeight - h) / 2);
                        rectSrc = new Rect(0, paddingTop, w, h+paddingTop);
                    }else{
                        rectSrc = new Rect(0, 0, w, h);
                    }
                } else {
                    // In the portrait branch the aspect comes from the decoded bitmap rather than
                    // the configured JPEG size. Height is capped at the view height, and the width
                    // is then shrunk to keep the aspect ratio.
                    ratio = (float) sourceWidth / (float) sourceHeight;
                    h = (int) (w / ratio);
                    if (h > viewHeight) {
                        h = viewHeight;
                        w = (int) (h * ratio);
                    }
                    int rightAxis = viewWidth / 2;
                    int leftAxis = rightAxis - w / 2;
                    int topAxis = (int) (viewHeight / 2);
                    int bottomAxis = topAxis - h / 2;
                    rectSrc = new Rect(leftAxis, bottomAxis, leftAxis + w, bottomAxis + h);
                }
            }
            return rectSrc;
        }

        public int getJpegHeight() {
            return jpegHeight;
        }

        /**
         * When the queue has only one free slot left, the oldest frame is evicted first, so put
         * does not block and the newest frames survive.
         */
        public void enqueueFrame(byte[] data, boolean isPng) {
            if (jpegQueue.remainingCapacity() <= 1) {
                jpegQueue.poll();
            }
            try {
                jpegQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The notify is sent only when the consumer has flagged itself as waiting. Because run
            // holds this monitor except inside wait(), this block cannot enter while a frame is
            // being decoded or drawn.
            if (waiting) {
                synchronized (jpegQueue) {
                    jpegQueue.notify();
                }
            }
        }

        public void setViewSize(int width, int height) {
            this.viewWidth = width;
            this.viewHeight = height;
            Rect recSrc = new Rect(0, 0, viewWidth, viewHeight);
        }

        public void setPhotoCallback2(SuccessCallback<Bitmap> photoCallback) {
            this.photoCallback = photoCallback;
        }
    }
}

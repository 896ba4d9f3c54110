/*
 * Draws an on-screen joystick: a cyan ring with four arrow marks, pre-rendered into a bitmap, plus
 * a red knob that a background thread redraws about every 30 ms on a transparent SurfaceView.
 * Touch events move the knob inside the ring, clamp it to the rim when the finger goes outside,
 * and return it to the centre on release. Each handled event reports the knob to the listener in
 * coordinates relative to the top-left corner of the ring's bounding square. The thread is started
 * in surfaceCreated and stopped in surfaceDestroyed through the shared stopped flag.
 */
package com.ixdafen.rxdrone.ui.widget.rxcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.callback2.ScreenPointListener;
import com.ixdafen.rxdrone.util.GeometryUtils;

public class RudderView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    /**
     * Written on the UI thread and read by the draw thread, so it is volatile; setting it true
     * ends the run loop after its current frame.
     */
    private volatile boolean stopped = false;
    private SurfaceHolder holder;
    private Thread drawThread;

    private Paint paint;
    private Context context;
    private Bitmap bgBitmap = null;
    /**
     * Centre of the ring in view pixels; the attribute constructor replaces this default with
     * values from the layout.
     */
    private Point ctrlPoint = new Point(185, 185); // 控制点
    private Point knobPoint; // 旋钮位置
    private int knobRadius = 35; // 旋钮半径
    private int wheelRadius = 128; // 轮盘半径
    private ScreenPointListener rudderListener = null;

    /**
     * Top-left corner of the ring's bounding square, always ctrlPoint minus wheelRadius; every
     * setter recomputes it so the reported knob position stays relative to the ring.
     */
    private int offsetX; // X 偏移
    private int offsetY; // Y 偏移

    public Point getCtrlPoint() {
        return ctrlPoint;
    }

    public int getWheelRadius() {
        return wheelRadius;
    }

    public RudderView(Context context) {
        super(context);
        this.context = context;
        // With the defaults (185,185) and radius 128 the offset is (57,57), so a centred knob
        // reports (128,128).
        offsetX = ctrlPoint.x - wheelRadius;
        offsetY = ctrlPoint.y - wheelRadius;
        setUpSurface();
    }

    public RudderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
        setUpSurface();
    }

    private void setUpSurface() {
        setKeepScreenOn(true);
        holder = getHolder();
        holder.addCallback(this);
        // Only created here; a Thread can run once, so surfaceCreated starts it or replaces it.
        drawThread = new Thread(this);

        paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setAlpha(0);
        paint.setAntiAlias(true);

        // The knob gets its own Point so moving it never changes the centre.
        knobPoint = new Point(ctrlPoint);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // A transparent surface on top of the window lets content behind the view show wherever
        // the frame is cleared.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
        renderBackground();
    }

    public RudderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        // Attributes are read by index 0 to 3 as centre x, centre y, knob radius and wheel radius,
        // falling back to (300,300), 40 and 255.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RxRudder);
        int ctrlX = a.getInteger(0, 300);
        int ctrlY = a.getInteger(1, 300);
        ctrlPoint = new Point(ctrlX, ctrlY);
        knobRadius = a.getInteger(2, 40);
        wheelRadius = a.getInteger(3, 255);

        offsetX = ctrlPoint.x - wheelRadius;
        offsetY = ctrlPoint.y - wheelRadius;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        stopped = false;
        // Surfaces can be destroyed and recreated; a finished thread cannot be restarted, so a
        // fresh one is made unless this one was never started.
        if (drawThread.getState() != Thread.State.NEW) {
            drawThread = new Thread(this);
        }
        drawThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopped = true;
        try {
            // Waiting here keeps the draw thread from locking a canvas after the surface is gone.
            drawThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Canvas canvas = null;
        while (!stopped) {
            try {
                // lockCanvas can return null when the surface is not ready; the draw calls then
                // throw, the catch logs it, and finally skips the unlock.
                canvas = holder.lockCanvas();
                // Clearing first is needed because the format is transparent; without it, earlier
                // knob positions would stay visible.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(bgBitmap, 0, 0, paint);

                // The style left by renderBackground is FILL, so the knob is drawn as a solid
                // disc.
                paint.setColor(Color.RED);
                canvas.drawCircle(knobPoint.x, knobPoint.y, knobRadius, paint);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int touchPointDistance = GeometryUtils.distance(ctrlPoint.x, ctrlPoint.y, x, y);
        // A press that starts outside the ring is consumed but neither moves the knob nor notifies
        // the listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN && touchPointDistance > wheelRadius) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchPointDistance <= wheelRadius) {
                knobPoint.set((int) x, (int) y);
            } else {
                // Outside the ring the knob is placed at the point GeometryUtils.offsetPoint gives
                // for the centre, the touch and wheelRadius, keeping it at the rim.
                knobPoint = GeometryUtils.offsetPoint(ctrlPoint, new Point((int) x, (int) y), wheelRadius);
                if (!GeometryUtils.isWithinRadius(knobPoint.x, knobPoint.y, ctrlPoint, wheelRadius)) {
                    knobPoint = GeometryUtils.offsetPoint(ctrlPoint, new Point((int) x, (int) y), wheelRadius);
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Releasing recentres the knob, so the listener then receives (wheelRadius,
            // wheelRadius).
            knobPoint = new Point(ctrlPoint);
        }
        if (rudderListener != null) {
            // Example: centre (185,185), radius 128, knob at (250,185) reports (193,128).
            int targetX = knobPoint.x - offsetX;
            int targetY = knobPoint.y - offsetY;
            rudderListener.onPointChanged(1, new Point(targetX, targetY));
        }
        return true;
    }

    public void setCtrlPoint(Point ctrlPoint) {
        // The caller's Point is kept as the centre, while the knob gets a separate copy.
        this.ctrlPoint = ctrlPoint;
        this.knobPoint = new Point(ctrlPoint);
        offsetX = ctrlPoint.x - wheelRadius;
        offsetY = ctrlPoint.y - wheelRadius;
        renderBackground();
    }

    public void setWheelRadius(int wheelRadius) {
        this.wheelRadius = wheelRadius;
        offsetX = ctrlPoint.x - wheelRadius;
        offsetY = ctrlPoint.y - wheelRadius;
        renderBackground();
    }

    /**
     * 绘制背景上所有的像素
     */
    private void renderBackground() {
        // The bitmap is a fixed 640 by 640, so any part of the ring beyond that square is cut off;
        // the attribute defaults (300,300) and 255 span 45 to 555 and fit.
        bgBitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        Canvas bgDrawCanvas = new Canvas();
        bgDrawCanvas.setBitmap(bgBitmap);

        paint.setColor(Color.CYAN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        // Stroke width 5 centred on the radius, so the ring reaches about 2.5 px either side of
        // wheelRadius.
        bgDrawCanvas.drawCircle(ctrlPoint.x, ctrlPoint.y, wheelRadius, paint);

        paint.setColor(Color.CYAN);
        paint.setStyle(Paint.Style.FILL);
        Path topArrow = new Path();
        // Each arrow is a triangle whose tip sits 6 px inside the rim and whose 24 px base sits 18
        // px inside it, pointing outward.
        topArrow.moveTo(ctrlPoint.x, ctrlPoint.y - wheelRadius + 6);
        topArrow.lineTo(ctrlPoint.x + 12, ctrlPoint.y - wheelRadius + 18);
        topArrow.lineTo(ctrlPoint.x - 12, ctrlPoint.y - wheelRadius + 18);
        topArrow.close();
        bgDrawCanvas.drawPath(topArrow, paint);

        Path bottomArrow = new Path();
        bottomArrow.moveTo(ctrlPoint.x, ctrlPoint.y + wheelRadius - 6);
        bottomArrow.lineTo(ctrlPoint.x + 12, ctrlPoint.y + wheelRadius - 18);
        bottomArrow.lineTo(ctrlPoint.x - 12, ctrlPoint.y + wheelRadius - 18);
        bottomArrow.close();
        bgDrawCanvas.drawPath(bottomArrow, paint);

        Path leftArrow = new Path();
        leftArrow.moveTo(ctrlPoint.x - wheelRadius + 6, ctrlPoint.y);
        leftArrow.lineTo(ctrlPoint.x - wheelRadius + 18, ctrlPoint.y + 12);
        leftArrow.lineTo(ctrlPoint.x - wheelRadius + 18, ctrlPoint.y - 12);
        leftArrow.close();
        bgDrawCanvas.drawPath(leftArrow, paint);

        Path rightArrow = new Path();
        rightArrow.moveTo(ctrlPoint.x + wheelRadius - 6, ctrlPoint.y);
        rightArrow.lineTo(ctrlPoint.x + wheelRadius - 18, ctrlPoint.y + 12);
        rightArrow.lineTo(ctrlPoint.x + wheelRadius - 18, ctrlPoint.y - 12);
        rightArrow.close();
        bgDrawCanvas.drawPath(rightArrow, paint);
    }

    public void setRudderListener(ScreenPointListener rudderListener) {
        this.rudderListener = rudderListener;
    }
}

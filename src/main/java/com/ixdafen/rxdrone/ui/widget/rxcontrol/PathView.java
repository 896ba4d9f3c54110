/*
 * Lets the user trace a path with one finger inside an inset area, keeps the stroke in an
 * offscreen bitmap, then replays it by moving a plane icon along the path. Touch handling moves an
 * integer state from -1 (idle) through 0 and 1 (drawing) and 2 (touch ended) to 3 (playback), and
 * a stroke that is too short returns to -1. Each recorded Viewport holds x, y, milliseconds since
 * the down event and the path length so far. Playback turns its own time offset back into a length
 * by interpolating over these points. A Playback runnable reposts itself on the view's Handler
 * and, on each tick, either feeds synthetic MotionEvents to a RockerBgView or, when no rocker is
 * set, sends stick-like values to a ScreenPointListener.
 */
package com.ixdafen.rxdrone.ui.widget.rxcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdafen.callback2.ScreenPointListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.bean.Viewport;

import java.util.ArrayList;

/**
 * pathCanvas exists only after the first onDraw and bounds only after onSizeChanged, and touch
 * handling uses both, so the view must be laid out and drawn before a path can start.
 */
public class PathView extends View {


    public PathView(Context context) {
        super(context);
        init(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Interval at which the sampler appends lastPoint to points while sampling is true.
     */
    private final static int SAMPLE_DELAY = 40; // ms
    /**
     * Wall-clock time of the down event; recorded point times are milliseconds relative to it.
     */
    private long startTime;
    private int state = -1;


    /**
     * Every constructor calls this. The no-argument Handler binds to the looper of the thread that
     * builds the view, so playback and sampling run on that thread.
     */
    public void init(Context context) { // 初始化

        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        path = new Path();
        measure = new PathMeasure();
        planeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.plane_path);
        planeMatrix = new Matrix();
        handler = new Handler();
        float scale = getResources().getDisplayMetrics().density;
        // Divides minLength by the display density and rounds: with density 2.0, 5 / 2 + 0.5 = 3,
        // so a stroke must measure more than 3 px.
        minLength = (int) (minLength / scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path bitmap is created on the first draw at the size the view has then, and is
        // re-created, keeping its content, when the view size changes.
        if (pathBitmap == null || pathBitmap.getWidth() != this.getWidth() || pathBitmap.getHeight() != this.getHeight()) {
            Bitmap oldBitmap = pathBitmap;
            pathBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            pathCanvas = new Canvas(pathBitmap);
            if (oldBitmap != null)
                pathCanvas.drawBitmap(oldBitmap, 0, 0, null);
        } else {
            // The stroke is drawn only when the size is unchanged, so the frame that creates or
            // resizes the bitmap shows no stroke.
            canvas.drawBitmap(pathBitmap, 0, 0, linePaint);
        }
        // The plane is drawn only during playback, where Playback sets planeMatrix on each tick.
        if (state == 3)
            canvas.drawBitmap(planeBitmap, planeMatrix, linePaint);
        if (overlayVisible)
            canvas.drawPath(overlayPath, overlayPaint);
    }

    @Override
    protected void onSizeChanged(int wNew, int hNew, int wOld, int hOld) {
        super.onSizeChanged(wNew, hNew, wOld, hOld);

        planeHalfWidth = planeBitmap.getWidth() / 2;
        // Insets every edge by half the bitmap width. For example, an 80 px icon in a 1080x600
        // view gives Rect(40, 40, 1040, 560).
        bounds = new Rect(planeHalfWidth, planeHalfWidth, wNew - planeHalfWidth, hNew - planeHalfWidth);

        layoutReady();
    }

    private void layoutReady() {
    }

    private boolean overlayVisible = false;
    private Paint overlayPaint;
    private Path overlayPath;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down during playback stops it and sets state to -1, so the same event can
                // start a new path at once.
                if (state == 3) {
                    stopPlayback();
                }
                if (state == -1 && isInsideBounds(event)) {
                    state = 0;
                    beginPath(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move turns state 0 into 1. moveTouch sets state 2 when the finger
                // leaves bounds, and finishPath then sets 3 or -1, so later moves fall through.
                if (state == 0 | state == 1) {
                    state = 1;
                    moveTouch(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a stroke that is still drawing gets a final point here; a stroke already
                // ended by leaving bounds is skipped.
                if (state == 0 | state == 1) {
                    state = 2;
                    addTouchPoint(event);
                }
                break;
        }
        // Unhandled events, including a down outside bounds, go to the default View handling.
        return super.onTouchEvent(event);
    }

    private RockerBgView rocker;

    public void setRocker(RockerBgView rocker) {
        this.rocker = rocker;
    }

    private ScreenPointListener rudderListener;

    public void setRudderListener(ScreenPointListener rudderListener) {
        this.rudderListener = rudderListener;
    }

    /**
     * Maps 0, 1 and 2 to scales 10000, 7000 and 2000; any other value keeps the current scale. A
     * larger scale gives a larger speed factor and so a slower replay.
     */
    public void setScale(int scale) {
        switch (scale) {
            case 0:
                this.scale = 10000;
                break;
            case 1:
                this.scale = 7000;
                break;
            case 2:
                this.scale = 2000;
                break;
        }

        //fix offset :

        if (playback == null)
            return;
        // While playing, the time offset is recomputed so the plane stays at the same distance
        // along the path under the new factor.
        float distance = playback.distance;   //当前点的长度
        float speedFactor = computeSpeed();
        float offset = 0;   // start at the beginning
        if (distance == 0) {
            playback.offset = 0;
            return;
        }
        // If distance is beyond every recorded length, offset stays 0 and playback restarts from
        // the beginning.
        for (int i = 1; i < points.size(); ++i) //当前点在那两点之间
        {
            if (distance <= points.get(i).length) { // 找到了此点
                float oldTime = points.get(i - 1).time * speedFactor; // 旧点时间
                float newTime = points.get(i).time * speedFactor;   // 新时间
                float oldLength = points.get(i - 1).length;   // 旧点长度
                float newLength = points.get(i).length;     // 新点长度
                // Interpolates inside the bracketing segment. For points (1000 ms, 100) and (2000
                // ms, 200), factor 1 and distance 150, this gives 1000 + 50/100 × 1000 = 1500.
                offset = oldTime + (distance - oldLength) / (newLength - oldLength) * (newTime - oldTime);
                break;
            }
        }
        playback.offset = offset;
        this.speedFactor = speedFactor;
    }

    private boolean isInsideBounds(MotionEvent event) {
        // The casts truncate the coordinates. Rect.contains includes left and top but excludes
        // right and bottom.
        return bounds.contains((int) event.getX(), (int) event.getY());
    }

    private float scale = 2000.0f;            // 2m, 7m, 10m
    private float speedFactor = 1.0f;

    private Rect bounds;
    private int planeHalfWidth;

    /**
     * Clamps each axis on its own. With bounds (40, 40, 1040, 560), the point (1100, 300) becomes
     * (1040, 300).
     */
    private float[] clampToBounds(float x, float y) {
        float[] to = new float[2];
        if (x >= bounds.right)
            to[0] = bounds.right;
        else if (x <= bounds.left)
            to[0] = bounds.left;
        else
            to[0] = x;
        if (y >= bounds.bottom)
            to[1] = bounds.bottom;
        else if (y <= bounds.top)
            to[1] = bounds.top;
        else
            to[1] = y;
        return to;
    }

    private int minLength = 5;

    /**
     * Measures the current path with a fresh PathMeasure; a stroke must be strictly longer than
     * minLength to be played back.
     */
    private boolean hasEnoughLength() {
        PathMeasure mMeasure = new PathMeasure();
        mMeasure.setPath(path, false);
        return mMeasure.getLength() > minLength;
    }

    private Path path;
    private Paint linePaint;
    private Canvas pathCanvas;
    private Bitmap pathBitmap;
    private Handler handler;

    /**
     * The first entry is the down point, with time 0 and length 0.
     */
    private ArrayList<Viewport> points = new ArrayList<>();  //保存了XY，时间，长度的数组。

    private Bitmap planeBitmap;
    private Matrix planeMatrix;


    /**
     * Returns to idle and sets duration back to 4; posted playback runs are removed by
     * stopPlayback, not here.
     */
    private void reset() {
        state = -1;
        points.clear();
        planeMatrix.reset();
        path.reset();
        measure = new PathMeasure();
        if (pathCanvas != null)
            pathCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        duration = 4.0f;

    }

    /**
     * Recorded times are multiplied by this factor, and lastTime × factor equals lastLength ×
     * scale / width. So the replay length depends on stroke length, width and scale, not on
     * drawing speed. For example, width 1000, scale 2000, length 500 and time 2000 ms give 500 /
     * 0.5 / 2000 = 0.5, a 1000-unit time axis.
     */
    private float computeSpeed() {
        if (points.size() == 0)
            return 1.0f;
        float actualTime = points.get(points.size() - 1).time;

        float screenSeconds = (bounds.width() / this.scale);
        float points_screen = points.get(points.size() - 1).length / screenSeconds;

        float velocity = points_screen / actualTime;
        return velocity;
    }

    public void stopPlayback() {
        // A running playback first releases the rocker and sends the rudder listener code 0.
        if (state == 3 && playback != null)
            playback.release();
        state = -1;
        // Drops any queued Playback run so it cannot fire after the reset.
        handler.removeCallbacks(playback);
        reset();
    }

    /**
     * Ends the stroke at the up or cancel position and records that point with its elapsed time
     * and total length, then decides on playback.
     */
    public void addTouchPoint(MotionEvent event) {
        path.lineTo(event.getX(), event.getY());
        pathCanvas.drawPath(path, linePaint);
        float time = System.currentTimeMillis() - startTime;
        measure.setPath(path, false);
        lastPoint = new Viewport(event.getX(), event.getY(), time, measure.getLength());
        points.add(lastPoint);
        stopSampling(); // ACTION_UP -> sampling stopped
        invalidate();
        finishPath();
    }

    /**
     * Plays back only a long enough stroke; otherwise everything is cleared to idle.
     */
    private void finishPath() {
        if (hasEnoughLength()) {
            state = 3; // playback
            speedFactor = computeSpeed();
            // Since lastTime × speedFactor equals length × scale / width, duration is about width
            // / scale × speedBase. Width 1000 and scale 2000 give 0.5 × 18 = 9, and startPlayback
            // then makes stepSize 9 / 128 ≈ 0.07.
            duration = (measure.getLength()) / (points.get(points.size() - 1).time * speedFactor) * speedBase;
            startPlayback();
        } else
            reset();
    }


    /**
     * Starts the stroke at the down point, centres the plane matrix on it, stamps startTime and
     * stores the first point. It needs pathCanvas, so the view must have been drawn once.
     */
    public void beginPath(MotionEvent event) {
        path.moveTo(event.getX(), event.getY());
        planeMatrix.postTranslate(event.getX() - planeBitmap.getWidth() / 2,
                event.getY() - planeBitmap.getHeight() / 2);
        pathCanvas.drawPath(path, linePaint);
        startTime = System.currentTimeMillis();
        lastPoint = new Viewport(event.getX(), event.getY(), 0.0f, 0.0f); // first point
        points.add(lastPoint);
        // The dispatched event itself is changed to ACTION_UP and handed to the rocker, releasing
        // it at the touch position; onTouchEvent returns right after.
        event.setAction(MotionEvent.ACTION_UP);
        if (rocker != null)
            rocker.onTouchEvent(event);
        invalidate();
    }

    /**
     * Extends the stroke while the finger stays inside bounds. Leaving bounds ends the stroke at
     * the clamped point and finishes it the same way an up does.
     */
    public void moveTouch(MotionEvent event) {

        float x, y;
        final boolean inside = isInsideBounds(event);
        if (inside) {
            x = event.getX();
            y = event.getY();
        } else {
            // finish current PathView
            state = 2;
            float[] outsideIntersection = clampToBounds(event.getX(), event.getY());
            x = outsideIntersection[0];
            y = outsideIntersection[1];
        }
        float time = System.currentTimeMillis() - startTime;
        path.lineTo(x, y);
        pathCanvas.drawPath(path, linePaint);
        measure.setPath(path, false);
        // The Viewport keeps the raw event coordinates, even when the path used the clamped ones.
        lastPoint = new Viewport(event.getX(), event.getY(), time, measure.getLength());
        invalidate();
        // Inside bounds, the point is kept only in lastPoint and is not added to points here.
        if (!inside) {
            points.add(lastPoint);
            stopSampling(); // ACTION_UP -> sampling stopped
            finishPath();
        }
    }

    /**
     * Appends the current lastPoint object every SAMPLE_DELAY ms and reposts itself while sampling
     * is true.
     */
    private Runnable sampler = new Runnable() {
        public void run() {
            if (sampling) { // TODO: 此处的采样线程似乎不会被执行
                points.add(lastPoint);
                handler.postDelayed(this, SAMPLE_DELAY);
            }
        }
    };
    private boolean sampling = false;
    private Viewport lastPoint;

    /**
     * Clears the flag and removes any posted sampler run, so no point is appended after the stroke
     * ends.
     */
    private void stopSampling() {
        sampling = false;
        handler.removeCallbacks(sampler);
    }

    private PathMeasure measure;
    /**
     * Both are replaced before playback: duration by finishPath and stepSize by startPlayback.
     */
    private float stepSize = 0.03625f, duration = 4.64f;
    private int speedBase = 18;
    private Playback playback;

    /**
     * Splits duration into 128 steps; the rudder output divides per-tick movement by stepSize.
     * Each call posts a new Playback that starts at offset 0.
     */
    private void startPlayback() {
        stepSize = duration / 128.0f;

        playback = new Playback();
        handler.post(playback);
    }

    /**
     * Walks the scaled time axis, turns each offset into a path length and position, and moves the
     * plane there.
     */
    private class Playback implements Runnable {
        float[] position, lastPosition;
        /**
         * Time units added per tick. A 1000-unit axis takes 63 ticks, with offsets 0 to 992.
         */
        int step = 16;
        /**
         * Position on the time axis in recorded ms × speedFactor; setScale can move it.
         */
        float offset = 0;
        /**
         * Counts ticks in rocker mode; every 100th tick ends the current synthetic gesture and
         * starts a new one.
         */
        int tick = 0;
        /**
         * Down time of the current synthetic gesture, reused for its move and up events.
         */
        long touchTime;
        boolean downJustSent;
        PathMeasure pathMeasure = new PathMeasure();
        /**
         * Length reached on the latest tick; setScale reads it.
         */
        public float distance;


        /**
         * Scans points in order. An exact time match returns that point's length; otherwise it
         * interpolates between the first point later than time and the one before it. Because the
         * first point has time 0, offset 0 matches at index 0. For example, points (0, 0) and
         * (1000 ms, 200) with factor 0.5 give 250/500 × 200 = 100 at time 250.
         */
        private float lengthAtTime(float time) {
            for (int i = 0; i < points.size(); ++i) {
                if (time == points.get(i).time * speedFactor)
                    return points.get(i).length;
                else if (time < points.get(i).time * speedFactor) {
                    int stop = i;
                    float oldTime = points.get(stop - 1).time * speedFactor;
                    float newTime = points.get(stop).time * speedFactor;
                    float oldLength = points.get(stop - 1).length;
                    float newLength = points.get(stop).length;
                    float length = oldLength + (time - oldTime) / (newTime - oldTime) * (newLength - oldLength);
                    return length;
                }
            }
            return -1.0f;   // should not be reached
        }

        public Playback() {
            pathMeasure = new PathMeasure();
        }

        /**
         * Ends any synthetic gesture with an up at the last position, then sends the listener code
         * 0 with point (0, 0).
         */
        private void release() {
            if (rocker != null && position != null)
                rocker.onTouchEvent(MotionEvent.obtain(touchTime, System.currentTimeMillis(),
                        MotionEvent.ACTION_UP, position[0], position[1], 0));
            if (rudderListener != null)
                rudderListener.onPointChanged(0, new Point());
        }

        @Override
        public void run() {
            // Continues while playing and while the offset has not passed the last point's scaled
            // time.
            if (state == 3 && offset <= points.get(points.size() - 1).time * speedFactor) {
                float length = lengthAtTime(offset);    //先求出自己当前的偏移的长度
                if (length < 0) {
                    stopPlayback();
                } else {
                    distance = length;
                    pathMeasure.setPath(path, false);
                    // A fresh array on each tick keeps lastPosition holding the previous tick's
                    // values.
                    position = new float[2];
                    float[] tan = new float[2];
                    pathMeasure.getPosTan(length, position, tan);
                    planeMatrix.reset();
                    // The plane is drawn at half size, scaled about its own centre, then moved so
                    // that centre sits on the path point.
                    planeMatrix.preScale(0.5f, 0.5f, planeBitmap.getWidth() / 2, planeBitmap.getHeight() / 2);
                    planeMatrix.postTranslate(position[0] - planeBitmap.getWidth() / 2, position[1] - planeBitmap.getHeight() / 2);
                    if (rocker == null) {
                        if (rudderListener != null && position != null && lastPosition != null) {
                            // Movement is divided by stepSize, with y negated so upward is
                            // positive, clamped to -128..127 and shifted to 0..255. With stepSize
                            // 0.07, a 3 px move right gives 42.86, sent as 42 + 128 = 170.
                            float x = (position[0] - lastPosition[0]) / stepSize;
                            float y = (lastPosition[1] - position[1]) / stepSize;
                            if (x < -128)
                                x = -128;
                            else if (x > 127)
                                x = 127;
                            if (y < -128)
                                y = -128;
                            else if (y > 127)
                                y = 127;
                            rudderListener.onPointChanged(1,
                                    new Point((int) x + 128, (int) y + 128));
                        }
                        // lastPosition is kept only while a listener exists, so the first tick
                        // after one is set sends nothing.
                        if (rudderListener != null)
                            lastPosition = position;
                        postInvalidate();
                        offset += step;
                        // tick is not advanced in this branch and offset was just increased by
                        // step, so this takes the 30 ms delay.
                        if (tick % 100 == 0 && offset != 0.0f)
                            handler.postDelayed(this, 30);
                        else
                            handler.post(this);
                    }
                    else {
                        // From the 100th tick on, the rocker gets an up and then a fresh down at
                        // the current position every 100 ticks. One long playback thus reaches it
                        // as several gestures.
                        if (tick % 100 == 0 && offset != 0.0f) {
                            rocker.onTouchEvent(MotionEvent.obtain(touchTime, System.currentTimeMillis(),
                                    MotionEvent.ACTION_UP, position[0], position[1], 0));
                            touchTime = System.currentTimeMillis();
                            downJustSent = true;
                                if (rocker != null) {
                                    rocker.onTouchEvent(MotionEvent.obtain(touchTime, touchTime,
                                            MotionEvent.ACTION_DOWN,
                                            position[0], position[1], 0));
                                }
                        }
                        // The first tick opens the gesture with a down at the recorded start
                        // point.
                        if (offset == 0.0f) {
                            touchTime = System.currentTimeMillis();
                            ++tick;
                            if (rocker != null) {
                                rocker.onTouchEvent(MotionEvent.obtain(touchTime, touchTime,
                                        MotionEvent.ACTION_DOWN,
                                        points.get(0).point.x, points.get(0).point.y, 0));
                            }
                        } else {
                            ++tick;
                            // A tick that has just sent a new down skips its move; every other
                            // tick sends a move to the current position.
                            if (!downJustSent) {
                                downJustSent = false;
                                if (rocker != null) {
                                    rocker.onTouchEvent(MotionEvent.obtain(touchTime, System.currentTimeMillis(),
                                            MotionEvent.ACTION_MOVE, position[0], position[1], 0));
                                }
                            }
                            downJustSent = false;
                        }
                        postInvalidate();
                        offset += step;
                        handler.postDelayed(this, 30);
                    }
                }
            }
            else {
                // Ending releases the rocker at the last position and sends the rudder listener
                // code 0; stopPlayback does both while playing.
                if (state != 3) release();
                stopPlayback();
                postInvalidate();
            }
        }
    }
}

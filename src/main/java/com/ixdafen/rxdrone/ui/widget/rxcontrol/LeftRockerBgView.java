/*
 * Horizontal joystick: a wheel image and a rudder knob are inflated as children, and a touch drags
 * the knob sideways inside the wheel while its height stays at the control point. Each touch event
 * reports a pair of 0 to 255 values to the ScreenPointListener under id 1, with 128 meaning
 * centred. The travel radius and centre come from the real image sizes only once
 * onVisibilityChanged or onWindowFocusChanged sees a laid-out knob; until then the hard-coded
 * defaults apply. setCtrlPoint runs the mapping the other way, turning incoming values into a knob
 * position.
 */
package com.ixdafen.rxdrone.ui.widget.rxcontrol;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.ixdafen.callback2.ScreenPointListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.GeometryUtils;

/**
 * 航向摇控控件（左）
 *
 */
public class LeftRockerBgView extends RelativeLayout {
    private boolean holdMode;
    /**
     * With offsetX, the top-left corner of the square twice the travel radius wide around the
     * centre; positions are measured from it when converting to 0 to 255.
     */
    private int offsetY;
    private int offsetX;
    private ImageView wheelView;
    private ImageView rudderView;
    private int rudderRadius = 40;
    private int wheelRadius = 200;
    private Point ctrlPoint = new Point(185, 185);
    private Point rockerPoint = new Point(185, 185);
    /**
     * Centre used for the touch hit test. After a size refresh it is the same object as ctrlPoint,
     * but setCtrlPoint assigns a new Point, so this keeps the centre from the last refresh.
     */
    private Point centerPoint = new Point(185, 185);
    private float wheelDiameter = 400;
    private ScreenPointListener rudderListener = null;

    private Context context;

    /**
     * Nine-slot histories shifted by pushXHistory and pushYHistory; both push methods return their
     * argument unchanged, so the stored values never change the position.
     */
    private float[] xHistory = new float[9];
    private float[] yHistory = new float[9];
    private int historySize = 9;
    /**
     * True from an accepted down inside the wheel until up or cancel.
     */
    private boolean state = false;

    public LeftRockerBgView(Context context) {
        super(context);
        this.context = context;
        initViews();
        resetHistory();
    }

    public LeftRockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        resetHistory();
        readAttributes(attrs);
        // Only this constructor keeps the screen on and makes the view focusable.
        setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void resetHistory() {
        for (int i = 0; i < historySize; ++i) {
            xHistory[i] = 0.0f;
        }

        for (int i = 0; i < historySize; ++i) {
            yHistory[i] = 0.0f;
        }
    }

    public LeftRockerBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
        resetHistory();
        readAttributes(attrs);

    }

    /**
     * 初始化子view视图
     */
    private void initViews() {
        View.inflate(context, R.layout.widget_top_rudder, this);
        wheelView = (ImageView) findViewById(R.id.rudderTBtnWheel);
        rudderView = (ImageView) findViewById(R.id.rudderTBtn);
    }

    /**
     * 重新设置摇控轮位置
     *
     * @param p
     */
    private void setRockerPosition(Point p) {
        if (p == null) {
            return;
        }
        int left = p.x - rudderRadius;
        int top = p.y - rudderRadius;
        int right = p.x + rudderRadius;
        int bottom = p.y + rudderRadius;
        rudderView.layout(left, top, right, bottom);
        rudderView.postInvalidate();
        postInvalidate();
    }

    private void readAttributes(AttributeSet attrs) {
    }


    public Point getCtrlPoint() {
        return ctrlPoint;
    }

    public boolean getState() {
        return state;
    }

    public int getWheelRadius() {
        return wheelRadius;
    }

    public int getmRudderRadius() {
        if (rudderView != null) {
            rudderRadius = rudderView.getWidth() / 2;
        }
        return rudderRadius;
    }

    /**
     * Replaces wheelRadius with half the wheel image width and wheelDiameter with the full width,
     * dropping the knob-size reduction from the size refresh; touch handling afterwards uses these
     * larger values.
     */
    public int getmWheelRadius() {
        if (wheelView != null) {
            wheelRadius = wheelView.getWidth() / 2;
            wheelDiameter = wheelView.getWidth();
        }
        return wheelRadius;
    }

    /**
     * 控件view 尺寸回调
     *
     * @param w
     * @param h
     * @param o_w
     * @param o_h
     */
    @Override
    protected void onSizeChanged(int w, int h, int o_w, int o_h) {
        super.onSizeChanged(w, h, o_w, o_h);
    }

    /**
     * 触摸事件
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int distance = GeometryUtils.distance(centerPoint.x, centerPoint.y, x, y);
        //令摇控球跟踪手指触摸的轨迹，并保持在大圆内
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down outside the wheel is consumed without moving the knob or calling back, yet
            // the moves that follow still arrive here and are tracked.
            if (distance > wheelRadius) {// 圆环外
                return true;
            } else {
                rockerPoint.set(ctrlPoint.x, ctrlPoint.y);
                state = true;
            }
        }
        // Down events keep these centred defaults, so an accepted down reports 128, 128.
        int offset_x = 128;
        int offset_y = 128;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (distance <= wheelRadius) { //圆环内
                // Only x follows the finger; y stays at the control point, so with the knob
                // centred vertically the reported vertical value is 128.
                rockerPoint.set((int) x, ctrlPoint.y);
            } else {// 圆环圈外
                Point point = new Point((int) x, (int) y);
                //判断是否在左圆环内
                Point old = GeometryUtils.offsetPoint(ctrlPoint, point, wheelRadius);
                if (!GeometryUtils.isWithinRadius(old.x, old.y, ctrlPoint, wheelRadius)) {
                    old = GeometryUtils.offsetPoint(ctrlPoint, new Point((int) x, (int) y), wheelRadius);
                }
                rockerPoint.set(old.x, ctrlPoint.y);
            }
            // Linear map of the travel square onto 0 to 256, with y inverted so that up is larger:
            // with a 136 px radius, a 272 diameter and offsetX 64, x 64 gives 0, centre x 200
            // gives 128, and 336 gives 256, clamped to 255 below.
            offset_x = (int) ((rockerPoint.x - offsetX) * (256 / wheelDiameter));
            offset_y = (int) ((wheelDiameter - (rockerPoint.y - offsetY)) * (256 / wheelDiameter));
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // In hold mode the knob returns only sideways and keeps its current height; otherwise
            // it returns to the control point.
            if (holdMode) {
                rockerPoint = new Point((int) (ctrlPoint.x), (int) (rockerPoint.y));
            } else {
                rockerPoint = new Point((int) (ctrlPoint.x), (int) (ctrlPoint.y));
            }
            // Same mapping as on move but with wheelRadius * 2 as the diameter, which equals
            // wheelDiameter unless getmWheelRadius has reset it.
            offset_x = (int) ((rockerPoint.x - offsetX) / (wheelRadius * 2f) * 256);
            offset_y = (int) ((wheelRadius * 2f - (rockerPoint.y - offsetY)) / (wheelRadius * 2f) * 256);
            state = false;

        }

        // 回调
        if (rockerPoint != null) {
            setRockerPosition(rockerPoint);
            if (rudderListener != null) {
                // Clamped into 0 to 255, so the 256 produced at the far edge, or a knob beyond the
                // square, still fits a byte.
                offset_y = offset_y > 255 ? 255 : offset_y < 0 ? 0 : offset_y;
                offset_x = offset_x > 255 ? 255 : offset_x < 0 ? 0 : offset_x;
                rudderListener.onPointChanged(1, new Point(offset_x, offset_y));
            }
        }
        postInvalidate();
        return true;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (rudderView == null || rudderView.getWidth() == 0) {
            return;
        }
        // Size refresh: the control point becomes the knob's centre in this view, and the travel
        // radius is half the wheel width less 0.8 of the knob width; for example, a 400 px wheel
        // and an 80 px knob give 200 - 64 = 136.
        rudderRadius = rudderView.getWidth() / 2;
        ctrlPoint = new Point(rudderView.getLeft() + rudderRadius, rudderView.getTop() + rudderRadius);
        centerPoint = ctrlPoint;
        wheelRadius = (int) (wheelView.getWidth() / 2 - rudderView.getWidth() * 0.8);
        wheelDiameter = wheelRadius * 2;
        offsetX = ctrlPoint.x - wheelRadius;
        offsetY = ctrlPoint.y - wheelRadius;
    }

    /**
     * Window窗口焦点发生变化,刷新相关尺寸
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus || rudderView == null) {
            return;
        }
        if (rudderView.getWidth() == 0) {
            return;
        }
        // Same size refresh as in onVisibilityChanged, run when the window gains focus and
        // followed by a redraw.
        rudderRadius = rudderView.getWidth() / 2;
        ctrlPoint = new Point(rudderView.getLeft() + rudderRadius, rudderView.getTop() + rudderRadius);
        centerPoint = ctrlPoint;
        wheelRadius = (int) (wheelView.getWidth() / 2 - rudderView.getWidth() * 0.8);
        wheelDiameter = wheelRadius * 2;
        offsetX = ctrlPoint.x - wheelRadius;
        offsetY = ctrlPoint.y - wheelRadius;
        postInvalidate();
    }

    /**
     * Inverse of the touch mapping: an input of 128 puts the knob at offset plus radius, the
     * centre, while 0 and 256 put it at either edge; the knob is laid out there at once and
     * becomes the new control point.
     */
    public void setCtrlPoint(Point p) {
        float v = pushXHistory(p.x);
        int px = (int) ((v * wheelRadius) / 128) + offsetX;
        float v1 = pushYHistory(p.y);
        int py = (int) ((v1 * wheelRadius) / 128) + offsetY;
        ctrlPoint = new Point(px, py);
        rockerPoint = new Point(ctrlPoint);
        if (rockerPoint != null) {
            setRockerPosition(rockerPoint);
        }
        postInvalidate();
    }

    public void setHold(boolean holding) {
        holdMode = holding;
        if (holding) {
            // Holding parks the knob one travel radius below the control point, the bottom of its
            // travel, since y grows downward.
            rockerPoint = new Point(ctrlPoint.x, ctrlPoint.y + getWheelRadius());
        } else {
            rockerPoint = new Point(ctrlPoint);
        }
        setRockerPosition(rockerPoint);
    }


    public void setRudderListener(ScreenPointListener l) {
        rudderListener = l;
    }

    /**
     * 重新设置 轮盘的位置信息
     *
     * @param p
     */
    public void setWheelPosition(Point p) {
        // This local radius is half the wheel image width and shadows the field, so moving the
        // wheel leaves the travel radius unchanged.
        int wheelRadius = wheelView.getWidth() / 2;
        int left = p.x - wheelRadius;
        int top = p.y - wheelRadius;
        int right = p.x + wheelRadius;
        int bottom = p.y + wheelRadius;
        wheelView.layout(left, top, right, bottom);
        wheelView.postInvalidate();
        postInvalidate();
    }

    public void setWheelRadius(int wheelRadius) {
        this.wheelRadius = wheelRadius;
        // Keeps wheelDiameter in step, since move events divide by it.
        this.wheelDiameter = wheelRadius * 2.0f;
    }

    private float pushYHistory(float historyEntry) {
        for (int i = 1; i < historySize; i++) {
            yHistory[i - 1] = yHistory[i];
        }
        yHistory[historySize - 1] = historyEntry;
        return historyEntry;
    }

    private float pushXHistory(float historyEntry) {
        for (int i = 1; i < historySize; i++) {
            xHistory[i - 1] = xHistory[i];
        }
        xHistory[historySize - 1] = historyEntry;
        return historyEntry;
    }

    public void setSpeed(int speed) {
    }

}

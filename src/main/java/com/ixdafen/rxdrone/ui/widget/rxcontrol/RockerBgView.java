/*
 * Draws an on-screen joystick from an inflated layout (a wheel image, a knob image and a path
 * view) and turns touches on it into a stick value sent to a ScreenPointListener. onTouchEvent and
 * moveRocker keep the knob inside the wheel radius. In motion mode they can also lock it to one
 * axis. They then map its offset from the centre onto a 0..255 pair centred on 128, with the span
 * set by speedMode. onWindowFocusChanged must run once the views have a width, because it measures
 * the centre, radius and offsets that every mapping depends on. In draw-line mode each press moves
 * the whole wheel under the finger, and the drag offsets keep the mapping relative to that new
 * centre.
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

public class RockerBgView extends RelativeLayout {
    private Context context;
    private ImageView wheelView;
    private ImageView rudderButton;
    private PathView pathView;
    /**
     * The knob, the current wheel centre and the layout-home centre all start at 185,185 and are
     * replaced by measured values in onWindowFocusChanged.
     */
    private Point rockerPoint = new Point(185, 185);
    private Point centerPoint = new Point(185, 185);
    private Point homePoint = new Point(185, 185);
    /**
     * Both are pixel half-widths. rudderRadius sizes the knob's layout box, and wheelRadius both
     * bounds knob travel and scales the output.
     */
    private int rudderRadius = 69;
    private int wheelRadius = 240;
    private ScreenPointListener rudderListener = null;
    private boolean motionMode = false;
    /**
     * sampleCount is declared before the arrays, so they are sized 9. setCtrlPoint records its raw
     * inputs here, newest last.
     */
    private int sampleCount = 9;
    private float[] historyX = new float[this.sampleCount];
    private float[] historyY = new float[this.sampleCount];


    private boolean pressed = false;

    /**
     * Selects the output span. 2 gives 0..255, 1 gives 50..206 and 0 gives 90..166, all centred on
     * 128. Any other value leaves both outputs at 128 during moves.
     */
    private int speedMode = 2;

    /**
     * Sets the axis kept in motion mode. True keeps only vertical travel and reports x as 128,
     * while false keeps horizontal travel and reports y as 128.
     */
    private boolean vertical = true;

    /**
     * hold keeps the knob's vertical position on release, and drawLineEnabled makes each press
     * recentre the wheel at the touch.
     */
    private boolean hold;
    private boolean drawLineEnabled;
    private boolean rightHand = false;

    private int offsetX;//摇杆控制区域左边界的x坐标
    private int offsetY;//摇杆控制区域上边界的y坐标

    /**
     * In draw-line mode this is the touch-down point minus homePoint. Subtracting it in the
     * mappings cancels the wheel's move, so offsets are measured from the new centre.
     */
    int dragOffsetX = 0;
    int dragOffsetY = 0;

    private boolean motionReady = false; //是否可以传递控制信息给机器人

    /**
     * Every constructor inflates the layout in initViews, so wheelView, rudderButton and pathView
     * exist before any setter uses them.
     */
    public RockerBgView(Context context) {
        super(context);
        this.context = context;
        motionMode = false;
        resetHistory();
        this.setKeepScreenOn(true);
        this.initViews();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public RockerBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.motionMode = false;
        this.initViews();
        resetHistory();
        applyAttributes(attrs);
        this.setKeepScreenOn(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public RockerBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        motionMode = false;
        this.initViews();
        resetHistory();
        applyAttributes(attrs);

    }

    private void applyAttributes(AttributeSet attrs) {
    }

    private void resetHistory() {
        for (int i = 0; i < sampleCount; i++) {
            historyX[i] = 0;
        }
        for (int i = 0; i < sampleCount; i++) {
            historyY[i] = 0;
        }
    }

    /**
     * Inflates into this layout itself, so the three views must exist under these ids. pathView is
     * given a back reference to this view.
     */
    private void initViews() {
        inflate(context, R.layout.widget_rx_rudder, this);
        wheelView = (ImageView) findViewById(R.id.rudderBtnWheel);
        rudderButton = (ImageView) findViewById(R.id.rudderBtn);
        pathView = (PathView) findViewById(R.id.rocker_pathview);
        pathView.setRocker(this);
    }

    /**
     * Shifts the window one slot left, dropping the oldest sample, then stores value last and
     * returns it unchanged, so callers get no smoothing.
     */
    private float pushHistoryX(float value) {
        for (int i = 1; i < sampleCount; i++) {
            historyX[i - 1] = historyX[i];
        }
        historyX[sampleCount - 1] = value;
        return value;
    }

    private float pushHistoryY(float value) {
        for (int i = 1; i < sampleCount; i++) {
            historyY[i - 1] = historyY[i];
        }
        historyY[sampleCount - 1] = value;
        return value;
    }

    /**
     * Places the knob as a square of side 2*rudderRadius centred on point by laying it out
     * directly. A null point is ignored.
     */
    private void setRockerPosition(Point point) {
        if (point == null) {
            return;
        }
        rudderButton.layout(point.x - rudderRadius
                , point.y - rudderRadius
                , point.x + rudderRadius
                , point.y + rudderRadius);
        rudderButton.postInvalidate();
        postInvalidate();
    }

    /**
     * Sends the centre value 128,128 without moving the knob or changing any state.
     */
    public void sendCenter() {
        if (rudderListener != null) {
            rudderListener.onPointChanged(1, new Point(128, 128));
        }
    }

    public Point getCtrlPoint() {
        return this.centerPoint;
    }

    public boolean getMotionReady() {
        return motionReady;
    }

    public boolean getState() {
        return pressed;
    }

    public int getWheelRadius() {
        return this.wheelRadius;
    }

    /**
     * Overwrites rudderRadius with half the knob's current width whenever the knob view exists.
     */
    public int getmRudderRadius() {
        if (rudderButton != null) {
            rudderRadius = rudderButton.getWidth() / 2;
        }
        return rudderRadius;
    }

    /**
     * Overwrites wheelRadius with the full half-width of the wheel image. This replaces the
     * smaller radius set in onWindowFocusChanged and changes later mappings.
     */
    public int getmWheelRadius() {
        if (wheelView != null) {
            wheelRadius = wheelView.getWidth() / 2;
        }
        return wheelRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int distance = 0;
        float x_end = 0;
        float y_end = 0;
        // This is the distance from the current wheel centre. It decides whether a press starts on
        // the wheel and whether a move has passed the rim.
        distance = GeometryUtils.distance(centerPoint.x, centerPoint.y, x, y);

        // 第二个手指按下或抬起时不处理
        if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_UP) {
            return true;
        }
        if (event.getAction() == event.ACTION_DOWN) {//按下
            // In draw-line mode the wheel jumps to the touch, so the distance is recomputed as 0
            // and the press is always accepted.
            if (drawLineEnabled) {
                int x_pathstart = (int) x;
                int y_pathstart = (int) y;

                //加上中心点的偏移
                dragOffsetX = x_pathstart - homePoint.x;
                dragOffsetY = y_pathstart - homePoint.y;

                setWheelPosition(new Point(x_pathstart, y_pathstart));
                setRockerPosition(new Point(x_pathstart, y_pathstart));

                centerPoint = new Point(x_pathstart, y_pathstart);
                distance = GeometryUtils.distance(centerPoint.x, centerPoint.y, x, y);
            }

            // A press outside the wheel sends nothing and leaves pressed false. A press inside
            // parks the knob at the centre and falls through, so 128,128 is sent.
            if (distance > wheelRadius) {
                motionReady = false;
                return true;
            } else {
                rockerPoint.set(centerPoint.x, centerPoint.y);
                pressed = true;
            }
        }

        // These defaults are sent for any event not remapped below, such as a press.
        int x_rc, y_rc;
        x_rc = 128;
        y_rc = 128;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {//移动
            // Past the rim, the knob is placed with GeometryUtils.offsetPoint from the centre
            // toward the touch at wheelRadius, and motionReady drops to false. Inside the rim, the
            // knob follows the finger and motionReady is true.
            if (distance > wheelRadius) {
                motionReady = false;
                final Point p = GeometryUtils.offsetPoint(centerPoint, new Point((int) x, (int) y), (int) wheelRadius);
                if (!GeometryUtils.isWithinRadius(p.x, p.y, centerPoint, wheelRadius)) {
                    final Point p1 = GeometryUtils.offsetPoint(centerPoint, new Point((int) x, (int) y), (int) wheelRadius);
                    // Motion mode copies only the locked axis from the rim point and pins the
                    // other axis to the centre.
                    if (motionMode) {
                        if (vertical) {
                            rockerPoint.set(centerPoint.x, p1.y);
                        } else {
                            rockerPoint.set(p1.x, centerPoint.y);
                        }
                    } else {
                        rockerPoint.set(p1.x, p1.y);
                    }
                } else {
                    if (motionMode) {
                        if (vertical) {
                            rockerPoint.set(centerPoint.x, p.y);
                        } else {
                            rockerPoint.set(p.x, centerPoint.y);
                        }
                    } else {
                        rockerPoint.set(p.x, p.y);
                    }
                }
            } else {
                motionReady = true;
                if (motionMode) {
                    if (vertical) {
                        rockerPoint.set(centerPoint.x, (int) y);
                    } else {
                        rockerPoint.set((int) x, centerPoint.y);
                    }
                } else {
                    rockerPoint.set((int) x, (int) y);
                }
            }

            // Here rockerPoint minus dragOffset minus offset equals the knob's offset from centre
            // plus wheelRadius, a range of 0..2R. x is scaled left to right, and y is flipped so
            // up is larger. With R=100 and the knob 50 px right of centre, d=150 gives x of 192 in
            // mode 2, 167 in mode 1 and 147 in mode 0. At centre, mode 2 gives y of 127 because of
            // the 255 factor.
            if (speedMode == 2) {
                x_rc = (int) (((float) (rockerPoint.x - dragOffsetX - offsetX) * (256 / (2 * (float) wheelRadius))) + 0);
                y_rc = (int) ((2 * (float) wheelRadius - (rockerPoint.y - dragOffsetY - offsetY)) * (255 / (2 * (float) wheelRadius)) + 0);
            }

            if (speedMode == 1) {

                x_rc = (int) (((float) (rockerPoint.x - dragOffsetX - offsetX) * (156 / (2 * (float) wheelRadius))) + 50);
                y_rc = (int) ((2 * (float) wheelRadius - (rockerPoint.y - dragOffsetY - offsetY)) * (156 / (2 * (float) wheelRadius)) + 50);
            }
            if (speedMode == 0) {
                x_rc = (int) (((float) (rockerPoint.x - dragOffsetX - offsetX) * (76 / (2 * (float) wheelRadius))) + 90);
                y_rc = (int) ((2 * (float) wheelRadius - (rockerPoint.y - dragOffsetY - offsetY)) * (76 / (2 * (float) wheelRadius)) + 90);
            }
        }

        // Release uses the full 0..256 scale whatever the speedMode. Here y is flipped as in the
        // move mapping: the centre gives 128,128, and a held stick at the bottom rim gives 0.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { //松开
            motionReady = false;
            // With hold, the knob keeps its vertical position and only x returns to centre.
            // Otherwise it snaps to the centre. pressed is cleared either way.
            if (hold) {
                rockerPoint = new Point(centerPoint.x, rockerPoint.y);
            } else {
                rockerPoint = new Point(centerPoint);
            }
            x_end = (int) (((float) (rockerPoint.x - dragOffsetX - offsetX) * 256));

            y_end = (int) ((2 * (float) wheelRadius - (rockerPoint.y - dragOffsetY - offsetY)) * 256);

            x_rc = (int) (x_end / (2 * (float) wheelRadius));
            y_rc = (int) (y_end / (2 * (float) wheelRadius));
            pressed = false;
        }
        // For every event that reaches here, the knob is redrawn. When a listener is set, the
        // clamped pair is also sent with first argument 1.
        if (rockerPoint != null) {
            setRockerPosition(rockerPoint);
            if (rudderListener != null) {
                // Clamping is needed because the mappings can reach 256 at the right or top
                // edge.
                y_rc = y_rc > 255 ? 255 : y_rc;
                y_rc = y_rc < 0 ? 0 : y_rc;
                x_rc = x_rc > 255 ? 255 : x_rc;
                x_rc = x_rc < 0 ? 0 : x_rc;
                // In motion mode the output for the unlocked axis is replaced by 128.
                if (motionMode) {
                    if (vertical) {
                        rudderListener.onPointChanged(1,
                                new Point(128,
                                        y_rc));
                    } else {
                        rudderListener.onPointChanged(1,
                                new Point(x_rc,
                                        128));
                    }
                } else {
                    rudderListener.onPointChanged(1,
                            new Point(x_rc,
                                    y_rc));


                }
            }
        }
        // Every event is consumed, so this view keeps receiving the rest of the gesture, including
        // after a press outside the wheel.
        postInvalidate();
        return true;

    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (rudderButton == null) {
                return;
            }
            // A width of 0 means the views have not been laid out yet, so measurement waits for a
            // later focus change.
            if (rudderButton.getWidth() == 0) {
                return;
            }
            rudderRadius = rudderButton.getWidth() / 2;

            centerPoint = new Point(wheelView.getLeft() + wheelView.getWidth() / 2, wheelView.getTop() + wheelView.getHeight() / 2);
            // homePoint is this centre less the drag offset. It is the layout centre that
            // setDrawLineEnable(false) returns to.
            homePoint = new Point(centerPoint.x - dragOffsetX, centerPoint.y - dragOffsetY);

            // Travel radius is the wheel half-width less 0.8 of the knob width. A 480 px wheel
            // with a 138 px knob gives 240 - 110.4, which truncates to 129.
            wheelRadius = (int) ((float) (wheelView.getWidth() / 2) - rudderButton.getWidth() * 0.8);//GeometryUtils.isWithinRadius会用到


            // offsetX and offsetY are the top-left of the 2R square around homePoint, which is the
            // zero point of the output mapping.
            offsetX = homePoint.x - wheelRadius;
            offsetY = homePoint.y - wheelRadius;

            postInvalidate();
        }
    }

    /**
     * 设置摇杆控制器的图片
     *
     * @param vertical_mode 是否是竖直模式，true为竖直控制式,false为水平控制式
     * @param motionMode    是否是体感模式
     */
    public void setBackgroundMode(boolean vertical_mode, boolean motionMode) {
        this.motionMode = motionMode;
        this.vertical = vertical_mode;
        if (vertical_mode) {
            wheelView.setBackgroundResource(R.mipmap.rocker_v_bg);
            rudderButton.setBackgroundResource(R.mipmap.rocker_btn);
        } else {
            wheelView.setBackgroundResource(R.mipmap.rocker_h_bg);
            rudderButton.setBackgroundResource(R.mipmap.rocker_btn);
        }

        // Outside motion mode, the plain wheel image replaces whichever vertical or horizontal
        // image was chosen above.
        if (!motionMode) {
            wheelView.setBackgroundResource(R.mipmap.rocker_wheel);
            rudderButton.setBackgroundResource(R.mipmap.rocker_btn);
        }
    }

    public void setBackgroundRise(boolean isX) {
        // isX picks the rocker_wheel_y image. The knob image is the same in both cases.
        wheelView.setBackgroundResource(isX ? R.mipmap.rocker_wheel_y : R.mipmap.rocker_wheel);
        rudderButton.setBackgroundResource(R.mipmap.rocker_btn);
    }

    public void setCtrlPoint(Point ctrlPoint) {
        // Input is on the 0..256 scale with 128 at centre. x*R/128 maps it onto 0..2R from the
        // control square's corner, so with R=100 an x of 64 puts the centre 50 px left of home.
        int x = (int) (pushHistoryX(ctrlPoint.x));
        int y = (int) (pushHistoryY(ctrlPoint.y));
        int x1 = (int) (x * wheelRadius / 128f);
        int y1 = (int) (y * wheelRadius / 128f);
        // This moves centerPoint, so later touches measure distance from here, and parks the knob
        // on it. The wheel image itself is not moved.
        centerPoint = new Point(offsetX + x1, offsetY + y1);
        rockerPoint = new Point(centerPoint);
        if (rockerPoint != null) {
            setRockerPosition(rockerPoint);
        }
        postInvalidate();
    }

    public void setDrawLineEnable(boolean enable) {
        this.drawLineEnabled = enable;
        // Leaving draw-line mode clears the drag offsets, puts the wheel and knob back at
        // homePoint and stops the path view's playback.
        if (!enable) {
            dragOffsetX = 0;
            dragOffsetY = 0;

            centerPoint = homePoint;
            setWheelPosition(centerPoint);
            setRockerPosition(centerPoint);
            pathView.stopPlayback();
        }
    }

    public void setHold(boolean hold) {
        this.hold = hold;
        // Screen y grows downward, so the held knob sits wheelRadius below centre, at the bottom
        // of its travel.
        if (hold) {//hold状态下摇杆放在中心点的正下方
            this.rockerPoint = new Point(centerPoint.x, centerPoint.y + getWheelRadius());
        } else {
            this.rockerPoint = new Point(centerPoint);
        }
        setRockerPosition(rockerPoint);
    }

    /**
     * Motion mode uses the body-feeling images. Leaving it restores the wheel image chosen by the
     * last setRightHandBackground call.
     */
    public void setMotionBackground(boolean isX) {
        if (isX) {
            this.motionMode = isX;
            wheelView.setBackgroundResource(R.mipmap.bg_body_feeling1);
            rudderButton.setBackgroundResource(R.mipmap.btn_body_feeling1);
        } else {
            this.motionMode = isX;
            if (rightHand) {
                wheelView.setBackgroundResource(R.mipmap.rocker_wheel_y);
            } else {
                wheelView.setBackgroundResource(R.mipmap.rocker_wheel);
            }
            rudderButton.setBackgroundResource(R.mipmap.rocker_btn);
        }
    }


    public void setPathViwVisib(boolean isVisiblity) {
        if (isVisiblity) {
            pathView.setVisibility(View.VISIBLE);
        } else {
            pathView.setVisibility(View.GONE);
        }
    }

    public void setRightHandBackground(boolean needPointPosition) {
        // Remembered so that setMotionBackground(false) restores the matching wheel image.
        rightHand = needPointPosition;
        if (needPointPosition) {
            wheelView.setBackgroundResource(R.mipmap.rocker_wheel_y);
            rudderButton.setBackgroundResource(R.mipmap.rocker_btn);
        } else {
            wheelView.setBackgroundResource(R.mipmap.rocker_wheel);
            rudderButton.setBackgroundResource(R.mipmap.rocker_btn);
        }
    }

    /**
     * 摇杆回调函数，回调该接口，将传出摇杆状态坐标
     *
     * @param rudderListener 摇杆控制器的监听器
     */
    public void setRudderListener(ScreenPointListener rudderListener) {
        this.rudderListener = rudderListener;
    }

    /**
     * Expected values are 0, 1 or 2, as described at speedMode.
     */
    public void setSpeed(int mode) {
        speedMode = mode;
    }

    /**
     * Centres the wheel image on the point using half its width, not wheelRadius. It does not
     * change centerPoint.
     */
    public void setWheelPosition(Point ptWheelCenter) {
        int radius = wheelView.getWidth() / 2;
        wheelView.layout(ptWheelCenter.x - radius
                , ptWheelCenter.y - radius
                , ptWheelCenter.x + radius
                , ptWheelCenter.y + radius);
        wheelView.postInvalidate();
        postInvalidate();
    }

    /**
     * This value is replaced by the measured one on the next window focus gain.
     */
    public void setWheelRadius(int wheelRadius) {
        this.wheelRadius = wheelRadius;
    }

    public void setWheelVisib(boolean isVisiblity) {
        if (isVisiblity) {
            wheelView.setVisibility(View.VISIBLE);
            rudderButton.setVisibility(View.VISIBLE);
        } else {
            wheelView.setVisibility(GONE);
            rudderButton.setVisibility(GONE);
        }
    }

    /**
     * Programmatic stick move. It uses the same rim clamp and speed mappings as a touch move but
     * applies no axis lock, and only x needs clamping to 255.
     */
    public void moveRocker(float touchPointX, float touchPointY) {
        // Unlike a touch move, a target inside the rim leaves motionReady unchanged. With no event
        // type involved, the speed mapping runs on every call.
        int distance = GeometryUtils.distance(centerPoint.x, centerPoint.y, touchPointX, touchPointY);

        if (distance <= wheelRadius) {
            rockerPoint.set((int) touchPointX, (int) touchPointY);
        } else {
            motionReady = false;
            final Point p = GeometryUtils.offsetPoint(centerPoint, new Point((int) touchPointX, (int) touchPointY), (int) wheelRadius);
            if (!GeometryUtils.isWithinRadius(p.x, p.y, centerPoint, wheelRadius)) {
                final Point p1 = GeometryUtils.offsetPoint(centerPoint, new Point((int) touchPointX, (int) touchPointY), (int) wheelRadius);
                rockerPoint.set(p1.x, p1.y);
            } else {
                rockerPoint.set(p.x, p.y);
            }

        }

        int x_rc, y_rc;
        x_rc = 128;
        y_rc = 128;

        if (speedMode == 2) {
            x_rc = (int) (((float) (rockerPoint.x - dragOffsetX - offsetX) * (256 / (2 * (float) wheelRadius))) + 0);
            y_rc = (int) ((2 * (float) wheelRadius - (rockerPoint.y - dragOffsetY - offsetY)) * (255 / (2 * (float) wheelRadius)) + 0);
        }

        if (speedMode == 1) {

            x_rc = (int) (((float) (rockerPoint.x - dragOffsetX - offsetX) * (156 / (2 * (float) wheelRadius))) + 50);
            y_rc = (int) ((2 * (float) wheelRadius - (rockerPoint.y - dragOffsetY - offsetY)) * (156 / (2 * (float) wheelRadius)) + 50);
        }
        if (speedMode == 0) {
            x_rc = (int) (((float) (rockerPoint.x - dragOffsetX - offsetX) * (76 / (2 * (float) wheelRadius))) + 90);
            y_rc = (int) ((2 * (float) wheelRadius - (rockerPoint.y - dragOffsetY - offsetY)) * (76 / (2 * (float) wheelRadius)) + 90);
        }
        if (rockerPoint != null) {
            setRockerPosition(rockerPoint);
            if (rudderListener != null) {
                x_rc = x_rc > 255 ? 255 : x_rc;

                rudderListener.onPointChanged(1,
                        new Point(x_rc,
                                y_rc));
            }
        }

        postInvalidate();
    }
}

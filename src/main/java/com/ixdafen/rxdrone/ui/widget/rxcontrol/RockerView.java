/*
 * Draws a joystick with paint calls: a stroked ring of wheelRadius around ctrlPoint with four
 * arrowheads and an inner ring, plus a translucent filled knob at rockerPosition. It handles no
 * touches itself. Callers hit-test with isTouchInside and push knob positions through
 * setRockerPosition. setRockerPosition converts them to a 0..256 pair and averages each axis over
 * the last nine samples before notifying the listener. The centre and radii come from layout
 * attributes or from setCtrlPoint and setWheelRadius, and offsetX/offsetY must match them for the
 * mapping to centre on 128.
 */
package com.ixdafen.rxdrone.ui.widget.rxcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.callback2.ScreenPointListener;
import com.ixdafen.rxdrone.util.GeometryUtils;

public class RockerView extends AppCompatImageView {
    private Context context;
    private Paint paint;

    /**
     * The one-argument constructor skips readAttributes, so it keeps these points and radii of 35
     * and 128.
     */
    private Point ctrlPoint = new Point(185, 185);
    private Point wheelPoint = new Point(185, 185);
    private Point rockerPosition;

    private int innerRadius = 35;//内轮半径
    private int wheelRadius = 128;//外轮半径

    private int sampleCount = 9;            //采样窗口宽度
    private float[] historyX = new float[sampleCount];     //轮盘横坐标窗口数组
    private float[] historyY = new float[sampleCount];     //轮盘纵坐标窗口数组

    private ScreenPointListener rudderListener = null;
    private int offsetX;//外轮左边界的x坐标
    private int offsetY;//外轮上边界的y坐标

    private float attachRadius;

    public RockerView(Context context) {
        super(context);
        this.context = context;
        resetHistory();
        paint = new Paint();//设置画笔
        paint.setAntiAlias(true);             //设置是否使用抗锯齿功能
        rockerPosition = new Point(ctrlPoint);//初始化摇杆位置
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resetHistory();
        readAttributes(attrs);
        this.setKeepScreenOn(true);
        paint = new Paint();//设置画笔
        paint.setColor(Color.GRAY);           //画笔颜色
        paint.setAlpha(0);                    //设置画笔透明度
        paint.setAntiAlias(true);             //设置是否使用抗锯齿功能
        rockerPosition = new Point(ctrlPoint);//初始化摇杆位置
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public RockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        resetHistory();
        readAttributes(attrs);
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
     * Shares ctrlPoint rather than copying it, and does not notify the listener.
     */
    public void resetRockerPosition() {
        rockerPosition = ctrlPoint;
    }

    public float getAttachRadius() {
        return this.attachRadius;
    }

    public Point getCtrlPoint() {
        return ctrlPoint;
    }

    public int getWheelRadius() {
        return wheelRadius;
    }

    public Point getmRockerPosition() {
        return rockerPosition;
    }

    public Point getmWheelPoint() {
        return wheelPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        // setColor also sets alpha, so the transparent gray from the constructor never shows.
        // Colour and style are reset on each draw because the knob fill changes them.
        paint.setColor(0xff00ffff);
        paint.setStyle(Paint.Style.STROKE);//设置空心
        paint.setStrokeWidth(5);
        canvas.drawCircle((float) ctrlPoint.x, (float) ctrlPoint.y, wheelRadius, paint);//绘制外轮 ..

        // Each arrowhead points outward, with its tip rm=6 px inside the rim and its 24 px wide
        // base 3*rm=18 px inside.
        int rm = 6;
        int arrow_len = 12;
        Path path = new Path();
        path.moveTo((float) ctrlPoint.x, (float) (ctrlPoint.y - wheelRadius + rm));
        path.lineTo((float) (ctrlPoint.x + arrow_len), (float) (ctrlPoint.y - wheelRadius + 3 * rm));
        path.lineTo((float) (ctrlPoint.x - arrow_len), (float) (ctrlPoint.y - wheelRadius + 3 * rm));
        path.close();                                  //封闭路径
        canvas.drawPath(path, paint);                  //绘制三角形  ..
        Path path1 = new Path();
        path1.moveTo((float) ctrlPoint.x, (float) (ctrlPoint.y + wheelRadius - rm));
        path1.lineTo((float) (ctrlPoint.x + arrow_len), (float) (ctrlPoint.y + wheelRadius - 3 * rm));
        path1.lineTo((float) (ctrlPoint.x - arrow_len), (float) (ctrlPoint.y + wheelRadius - 3 * rm));
        path1.close();                    //封闭路径
        canvas.drawPath(path1, paint);    //绘制三角形  ..
        Path path2 = new Path();
        path2.moveTo((float) (ctrlPoint.x - wheelRadius + rm), (float) ctrlPoint.y);
        path2.lineTo((float) (ctrlPoint.x - wheelRadius + 3 * rm), (float) (ctrlPoint.y + arrow_len));
        path2.lineTo((float) (ctrlPoint.x - wheelRadius + 3 * rm), (float) (ctrlPoint.y - arrow_len));
        path2.close();                    //封闭路径
        canvas.drawPath(path2, paint);    //绘制三角形  ..
        Path path3 = new Path();
        path3.moveTo((float) (ctrlPoint.x + wheelRadius - rm), (float) ctrlPoint.y);
        path3.lineTo((float) (ctrlPoint.x + wheelRadius - 3 * rm), (float) (ctrlPoint.y + arrow_len));
        path3.lineTo((float) (ctrlPoint.x + wheelRadius - 3 * rm), (float) (ctrlPoint.y - arrow_len));
        path3.close();                    //封闭路径
        canvas.drawPath(path3, paint);    //绘制三角形  ..


        canvas.drawCircle((float) ctrlPoint.x, (float) ctrlPoint.y, innerRadius, paint);//绘制内轮
        // The knob is drawn last, filled with alpha 80 over the inner ring.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(80, 191, 144, 0));
        canvas.drawCircle(rockerPosition.x, rockerPosition.y, innerRadius, paint);

    }

    public boolean isTouchInside(float x, float y) {
        // Tested against wheelPoint, which readAttributes and setCtrlPoint set.
        return GeometryUtils.isWithinRadius(x, y, wheelPoint, wheelRadius);
    }

    /**
     * Keeps p itself as ctrlPoint but stores a copy as wheelPoint. Offsets use the current
     * wheelRadius, so call setWheelRadius first when both change.
     */
    public void setCtrlPoint(Point p) {
        ctrlPoint = p;
        wheelPoint = new Point(p);
        offsetX = p.x - wheelRadius;
        offsetY = p.y - wheelRadius;
        rockerPosition = new Point(ctrlPoint);//初始化摇杆在中间
    }

    /**
     * 设置摇杆位置，并将平滑后的摇杆坐标传给监听器
     *
     * @param rockerPosition 摇杆桶方向键的位置
     */
    public void setRockerPosition(Point rockerPosition) {
        this.rockerPosition = rockerPosition;

        if (rudderListener != null) {
            // The value is the position relative to the offset over 2R, times 256. With R=128, the
            // centre gives 128 and a knob 64 px right of centre gives 192. y is not flipped, so
            // down is larger. After a reset, the zero history pulls early outputs down, so the
            // first 192 comes out as 192/9, which truncates to 21.
            int x = (int) (smoothX((float) (this.rockerPosition.x - offsetX) / (2 * (float) wheelRadius) * 256));
            int y = (int) (smoothY((float) (this.rockerPosition.y - offsetY) / (2 * (float) wheelRadius) * 256));

            rudderListener.onPointChanged(1, new Point(x,
                    y));
        }
    }

    /**
     * Computes a moving average over sampleCount values. It shifts the window left while summing
     * the eight kept samples, stores the new one last and divides the total by nine.
     */
    private float smoothX(float value) {
        float sum = 0;
        for (int i = 1; i < sampleCount; i++) {
            historyX[i - 1] = historyX[i];
            sum += historyX[i - 1];
        }
        historyX[sampleCount - 1] = value;
        return (sum + value) / sampleCount;
    }

    private float smoothY(float value) {
        float sum = 0;
        for (int i = 1; i < sampleCount; i++) {
            historyY[i - 1] = historyY[i];
            sum += historyY[i - 1];
        }
        historyY[sampleCount - 1] = value;
        return (sum + value) / sampleCount;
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
     * Does not recompute offsetX, offsetY or attachRadius.
     */
    public void setWheelRadius(int wheelRadius) {
        this.wheelRadius = wheelRadius;
    }

    private void readAttributes(AttributeSet attrs) {
        // Reads the RxRudder attributes by index: 0 and 1 give the centre (default 300,300), 2 the
        // inner radius (default 40) and 3 the wheel radius (default 255).
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RxRudder);
        int ctrlX = typedArray.getInteger(0, 300);
        int ctrlY = typedArray.getInteger(1, 300);
        ctrlPoint = new Point(ctrlX, ctrlY);
        wheelPoint = new Point(ctrlX, ctrlY);
        innerRadius = typedArray.getInteger(2, 160 / 4);
        wheelRadius = typedArray.getInteger(3, 255);
        typedArray.recycle();
        offsetX = ctrlPoint.x - wheelRadius;
        offsetY = ctrlPoint.y - wheelRadius;
        // attachRadius is twice innerRadius plus wheelRadius, so the defaults give 80 + 255 = 335.
        attachRadius = innerRadius*2 + wheelRadius;
    }
}

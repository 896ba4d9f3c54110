/*
 * Draws a detection overlay on an image: onDraw renders either four 20-pixel corner brackets
 * around the current rectangle, that single rectangle, or every rectangle in a list, plus optional
 * text. setRects, setValue and reset update the current rectangle, rebuild the bracket segments
 * when bracket mode is on, and request a redraw.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.List;

public class RectView extends androidx.appcompat.widget.AppCompatImageView {
    Rect rect = new Rect();
    public String text;
    private Paint paint;
    private String color;
    private boolean rectMode;
    /**
     * Eight line segments of four floats (x0,y0,x1,y1), two per corner; for rect (10,10,110,60)
     * the top-right pair runs from (110,10) down to (110,30) and left to (90,10).
     */
    private float[] lines = new float[]{0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Drawn only in list mode; replaced by reference in setRects.
     */
    List<Rect> rects = new ArrayList<>();
    private boolean shrink = false;
    private boolean show = false;
    private boolean useLines = true;

    public RectView(Context context) {
        super(context);
        initPaint();
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.GREEN);
        // 只绘制图形外轮廓
        paint.setStyle(Paint.Style.STROKE);
        // 设置线宽
        paint.setStrokeWidth(8);
        paint.setTextSize(40);
    }

    /**
     * Switches to list mode; color must be non-null, and an empty code or one other than R or G
     * leaves the paint color unchanged.
     */
    public void setRects(List<Rect> rectList, String color) {
        rectMode = false;
        if (!color.isEmpty()) {
            this.color = color;
            if ( this.color.equals("R")) {
                paint.setColor(Color.GREEN);
            } else if ( this.color.equals("G")) {
                paint.setColor(Color.RED);
            }
        }

        // The list is kept by reference and rect becomes its first element, so later reset or
        // setValue calls write into that caller-owned Rect. An empty list keeps the previous rects
        // but zeroes rect, which onDraw treats as nothing to show.
        if (rectList.size() > 0) {
            rects = rectList;
            this.rect = rectList.get(0);
        } else {
            this.rect.set(0, 0,0, 0);
        }

        if(useLines){
            lines = new float[]{rect.right, rect.top, rect.right, rect.top + 20, rect.right, rect.top, rect.right - 20, rect.top,
                    rect.right, rect.bottom, rect.right, rect.bottom - 20, rect.right, rect.bottom, rect.right - 20, rect.bottom,
                    rect.left, rect.top, rect.left, rect.top + 20, rect.left, rect.top, rect.left + 20, rect.top,
                    rect.left, rect.bottom, rect.left, rect.bottom - 20, rect.left, rect.bottom, rect.left + 20, rect.bottom};
        }

        invalidate();
    }

    /**
     * Zeroes the rectangle unless show was set through setShowf or setShowp, then rebuilds the
     * brackets; it requests no redraw and always returns true.
     */
    public boolean getShow() {
        if(!show){
            this.rect.set(0, 0,0, 0);
        }
        if(useLines) {
            lines = new float[]{rect.right, rect.top, rect.right, rect.top + 20, rect.right, rect.top, rect.right - 20, rect.top,
                    rect.right, rect.bottom, rect.right, rect.bottom - 20, rect.right, rect.bottom, rect.right - 20, rect.bottom,
                    rect.left, rect.top, rect.left, rect.top + 20, rect.left, rect.top, rect.left + 20, rect.top,
                    rect.left, rect.bottom, rect.left, rect.bottom - 20, rect.left, rect.bottom, rect.left + 20, rect.bottom};
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Left and right both 0 count as empty; the one-pixel CLEAR circle leaves the overlay
        // blank.
        if (rect.right == 0 && rect.left == 0) {
            Paint mClearPaint = new Paint();
            mClearPaint.setAlpha(0);
            mClearPaint.setColor(Color.TRANSPARENT);
            mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawCircle(1, 1, 1, mClearPaint);
        } else if (useLines) {
            canvas.drawLines(lines, paint);
        } else if (rectMode) {
            canvas.drawRect(rect, paint);
        } else {
            for (int i = 0; i < rects.size(); i++) {
                canvas.drawRect(rects.get(i), paint);
            }
        }
        if (text != null) {
            // Text is anchored at the current rectangle's top-right, even in list mode.
            canvas.drawText(text, rect.right, rect.top, paint);
        }
    }

    /**
     * Takes effect only on later setRects, setValue, getShow or reset calls; the segments are not
     * rebuilt here and no redraw is requested.
     */
    public void setLines(boolean b) {
        useLines = b;
    }

    public void setShowf(boolean value) {
        show = value;
    }

    public void setShowp(boolean value) {
        show = value;
    }

    public void setValue(Rect rx) {
        rectMode = true;
        paint.setColor(Color.RED);
        // Example: rx (100,40,300,120) has h 80, giving (50,60,150,100), with x halved and a
        // quarter of the height trimmed at top and bottom.
        if (shrink) {
            int h = rx.bottom - rx.top;
            rect.set(rx.left / 2, rx.top + h / 4, rx.right / 2, rx.bottom - h / 4);
        } else {
            // Copies rx's coordinates rather than keeping rx itself.
            rect.set(rx);
        }
        if(useLines){
            lines = new float[]{rect.right, rect.top, rect.right, rect.top + 20, rect.right, rect.top, rect.right - 20, rect.top,
                    rect.right, rect.bottom, rect.right, rect.bottom - 20, rect.right, rect.bottom, rect.right - 20, rect.bottom,
                    rect.left, rect.top, rect.left, rect.top + 20, rect.left, rect.top, rect.left + 20, rect.top,
                    rect.left, rect.bottom, rect.left, rect.bottom - 20, rect.left, rect.bottom, rect.left + 20, rect.bottom};
        }
        invalidate();
    }

    public void reset() {
        // A zeroed rect sends onDraw into its empty branch.
        this.rect.set(0, 0,0, 0);
        if(useLines){
            lines = new float[]{rect.right, rect.top, rect.right, rect.top + 20, rect.right, rect.top, rect.right - 20, rect.top,
                    rect.right, rect.bottom, rect.right, rect.bottom - 20, rect.right, rect.bottom, rect.right - 20, rect.bottom,
                    rect.left, rect.top, rect.left, rect.top + 20, rect.left, rect.top, rect.left + 20, rect.top,
                    rect.left, rect.bottom, rect.left, rect.bottom - 20, rect.left, rect.bottom, rect.left + 20, rect.bottom};
        }
        invalidate();
    }
}

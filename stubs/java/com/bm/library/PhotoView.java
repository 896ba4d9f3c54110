/* Stand-in for the bm PhotoView library's PhotoView (a zoomable ImageView): after enable(), pinch
 * zooms, a double tap toggles between fitted and 2.5x, and a drag pans the zoomed image, all as a
 * plain Matrix on top of the fit the scale type asks for. */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private ScaleType baseScaleType = ScaleType.FIT_CENTER;
    private boolean zoomEnabled;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (super.getScaleType() != ScaleType.MATRIX) {
            baseScaleType = super.getScaleType();
        }
    }

    /** Turns on pinch zoom, double-tap zoom and panning. */
    public void enable() {
        if (zoomEnabled) {
            return;
        }
        zoomEnabled = true;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The double tap jumps straight to the new scale here, whereas the library's
                // PhotoView animates it.
                if (currentScale() > 1.01f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (currentScale() <= 1.01f) {
                    return false;
                }
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        super.setScaleType(ScaleType.MATRIX);
        apply();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (zoomMatrix == null || !zoomEnabled) {
            // zoomMatrix is null while ImageView's constructor applies the layout attributes.
            super.setScaleType(scaleType);
        }
        if (zoomMatrix == null) {
            return;
        }
        if (scaleType != ScaleType.MATRIX) {
            baseScaleType = scaleType;
        }
        zoomMatrix.reset();
        apply();
    }

    /** The fit asked for, not the MATRIX used to draw it once enabled. */
    @Override
    public ScaleType getScaleType() {
        return zoomEnabled ? baseScaleType : super.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoomMatrix.reset();
        apply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, keep a pager from taking the drag.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(currentScale() > 1.01f || event.getPointerCount() > 1);
        }
        return true;
    }

    private float currentScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Recomputes the fit, keeps the zoomed image over the view and sets the drawing matrix. */
    private void apply() {
        Drawable d = getDrawable();
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (!zoomEnabled || d == null || w <= 0 || h <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        computeBase(d.getIntrinsicWidth(), d.getIntrinsicHeight(), w, h);
        if (currentScale() <= 1.01f) {
            zoomMatrix.reset();
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        float dx = clampShift(rect.left, rect.right, w);
        float dy = clampShift(rect.top, rect.bottom, h);
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    /** Shift that keeps a larger image covering the view, or a smaller one inside it. */
    private static float clampShift(float start, float end, int size) {
        if (end - start >= size) {
            return start > 0 ? -start : end < size ? size - end : 0;
        }
        return start < 0 ? -start : end > size ? size - end : 0;
    }

    private void computeBase(int dw, int dh, int w, int h) {
        baseMatrix.reset();
        RectF src = new RectF(0, 0, dw, dh);
        RectF dst = new RectF(0, 0, w, h);
        switch (baseScaleType) {
            case FIT_START:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            case FIT_XY:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case CENTER: {
                baseMatrix.setTranslate((w - dw) / 2f, (h - dh) / 2f);
                break;
            }
            case CENTER_CROP: {
                float scale = Math.max((float) w / dw, (float) h / dh);
                baseMatrix.setScale(scale, scale);
                baseMatrix.postTranslate((w - dw * scale) / 2f, (h - dh * scale) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                float scale = Math.min(1f, Math.min((float) w / dw, (float) h / dh));
                baseMatrix.setScale(scale, scale);
                baseMatrix.postTranslate((w - dw * scale) / 2f, (h - dh * scale) / 2f);
                break;
            }
            default:
                baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
    }
}

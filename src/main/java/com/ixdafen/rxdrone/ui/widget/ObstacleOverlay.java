package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An overlay over the video on which the user picks a target to track: a tap marks a square
 * target there, setTracking(true) starts tracking it and setTracking(false) drops it. The one
 * piece using it calls only these members, so nothing else is known of it.
 */
public class ObstacleOverlay extends View {
    /** Side of a picked target, as a fraction of the view's shorter side. */
    private static final float TARGET_SIZE = 0.2f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF target = new RectF();
    private boolean hasTarget;
    private boolean tracking;

    public ObstacleOverlay(Context context) {
        this(context, null);
    }

    public ObstacleOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public boolean hasTarget() {
        return hasTarget;
    }

    /** True starts tracking the picked target (if any); false stops and forgets it. */
    public void setTracking(boolean tracking) {
        this.tracking = tracking && hasTarget;
        if (!tracking) {
            hasTarget = false;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || tracking) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float half = Math.min(getWidth(), getHeight()) * TARGET_SIZE / 2;
            target.set(event.getX() - half, event.getY() - half, event.getX() + half, event.getY() + half);
            hasTarget = true;
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasTarget) {
            // Yellow while picked, green while tracked.
            paint.setColor(tracking ? 0xFF00E676 : 0xFFFFD600);
            canvas.drawRect(target, paint);
        }
    }
}

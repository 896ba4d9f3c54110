package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixdafen.callback2.IntCallback;

/**
 * A round menu: its image is drawn clipped to a circle, with eight icons on an outer ring
 * (slot 0 at the top, then clockwise) and four on an inner ring. A tap reports the slot of an
 * outer icon (0 to 7) or 100 plus the slot of an inner one (100 to 103). The pieces name the
 * setters in three ways; all are kept.
 */
public class CircleImageView extends AppCompatImageView {
    private static final int OUTER_COUNT = 8;
    private static final int INNER_COUNT = 4;
    /** Added to an inner slot in the reported id. */
    private static final int INNER_ID_BASE = 100;
    /** Ring radii as fractions of the view's radius; the inner ring ends at INNER_EDGE. */
    private static final float OUTER_RING = 0.76f;
    private static final float INNER_RING = 0.36f;
    private static final float INNER_EDGE = 0.56f;

    private final Drawable[] outerIcons = new Drawable[OUTER_COUNT];
    private final Drawable[] innerIcons = new Drawable[INNER_COUNT];
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private int selectedSlot = -1;
    private IntCallback menuClickListener;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0x99000000);
        selectPaint.setColor(0x8033B5E5);
        setClickable(true);
    }

    public void setOuterIcon(int slot, Drawable icon) {
        outerIcons[slot] = icon;
        invalidate();
    }

    public void setInnerIcon(int slot, Drawable icon) {
        innerIcons[slot] = icon;
        invalidate();
    }

    /** Same as setOuterIcon. */
    public void setMenuIcon(int slot, Drawable icon) {
        setOuterIcon(slot, icon);
    }

    /** Same as setOuterIcon. */
    public void setButtonIcon(int slot, Drawable icon) {
        setOuterIcon(slot, icon);
    }

    /** Same as setInnerIcon. */
    public void setMenuItemIcon(int slot, Drawable icon) {
        setInnerIcon(slot, icon);
    }

    /** Highlights the outer slot of the active function; -1 highlights none. */
    public void setSelectState(int slot) {
        selectedSlot = slot;
        invalidate();
    }

    /** Receives the id of each tapped icon, as described on the class. */
    public void setOnMenuClickListener(IntCallback listener) {
        menuClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        super.onDraw(canvas);
        canvas.restore();

        float outerSize = radius * 0.22f;
        for (int i = 0; i < OUTER_COUNT; i++) {
            double angle = Math.toRadians(i * 360.0 / OUTER_COUNT - 90);
            float x = cx + (float) (Math.cos(angle) * radius * OUTER_RING);
            float y = cy + (float) (Math.sin(angle) * radius * OUTER_RING);
            if (i == selectedSlot) {
                canvas.drawCircle(x, y, outerSize * 1.3f, selectPaint);
            }
            drawIcon(canvas, outerIcons[i], x, y, outerSize);
        }
        float innerSize = radius * 0.16f;
        for (int i = 0; i < INNER_COUNT; i++) {
            double angle = Math.toRadians(i * 360.0 / INNER_COUNT - 90);
            drawIcon(canvas, innerIcons[i], cx + (float) (Math.cos(angle) * radius * INNER_RING),
                    cy + (float) (Math.sin(angle) * radius * INNER_RING), innerSize);
        }
    }

    private static void drawIcon(Canvas canvas, Drawable icon, float x, float y, float half) {
        if (icon != null) {
            icon.setBounds((int) (x - half), (int) (y - half), (int) (x + half), (int) (y + half));
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is taken; only the lift chooses an icon.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        double distance = Math.hypot(dx, dy);
        if (distance > radius || radius == 0) {
            return true;
        }
        // Angle clockwise from the top, in degrees 0..360.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        int id;
        if (distance >= radius * INNER_EDGE) {
            id = (int) Math.round(angle / (360.0 / OUTER_COUNT)) % OUTER_COUNT;
        } else {
            id = INNER_ID_BASE + (int) Math.round(angle / (360.0 / INNER_COUNT)) % INNER_COUNT;
        }
        performClick();
        if (menuClickListener != null) {
            menuClickListener.onResult(id);
        }
        return true;
    }
}

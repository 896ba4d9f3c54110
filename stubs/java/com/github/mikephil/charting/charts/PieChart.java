/* Stand-in for MPAndroidChart's PieChart (a chart view): keeps its data and draws plain slices,
 * value texts and a legend row with android.graphics. No touch rotation or highlighting. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws a pie from its PieData with android.graphics: slices sized by share of the positive total
 * and grown by animateY's phase, an optional white hole, value and name texts on each slice's
 * middle ray, and one legend row along the bottom. Unlike the library's PieChart, which extends
 * PieRadarChartBase, this one extends View directly and takes no touch gestures.
 */
public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;
    private PieData data;
    /** Offsets in dp: left, top, right, bottom. */
    private final float[] extraOffsets = new float[4];
    private float entryLabelTextSize = 13f;
    private float rotationAngle = 270f;
    private boolean drawHole = true;
    /** Share of the full circle drawn, 0..1, raised by animateY. */
    private float phase = 1f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Highlighting is not drawn by the stand-in; null (clear) is all callers pass. */
    public void highlightValues(Object[] highlights) {
        invalidate();
    }

    /** Slice name text size in dp; 0 hides the names. */
    public void setEntryLabelTextSize(float size) {
        entryLabelTextSize = size;
        invalidate();
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
        invalidate();
    }

    /** Has no effect: the stand-in cannot be spun by touch. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** Angle in degrees (clockwise from 3 o'clock) where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    /** Has no effect: the stand-in cannot be spun by touch. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** Grows the slices from nothing to the full circle over durationMillis. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            phase = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF content = viewPortHandler.getContentRect();
        content.set(getPaddingLeft() + extraOffsets[0] * density, getPaddingTop() + extraOffsets[1] * density,
                getWidth() - getPaddingRight() - extraOffsets[2] * density,
                getHeight() - getPaddingBottom() - extraOffsets[3] * density);
        // With no data this leaves the view blank, where the library's chart draws its no-data
        // text instead.
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float legendHeight = 20 * density;
        float total = 0;
        for (PieEntry entry : set.getEntries()) {
            total += Math.max(0, entry.getValue());
        }
        float radius = Math.min(content.width(), content.height() - legendHeight) / 2;
        if (radius > 0 && total > 0) {
            drawSlices(canvas, set, content.centerX(), content.top + (content.height() - legendHeight) / 2, radius, total);
        }
        drawLegend(canvas, set, content);
    }

    private void drawSlices(Canvas canvas, PieDataSet set, float cx, float cy, float radius, float total) {
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntries().size(); i++) {
            float sweep = Math.max(0, set.getEntries().get(i).getValue()) / total * 360f * phase;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2, paint);
        }
        // Texts sit halfway along each slice's middle ray.
        angle = rotationAngle;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntries().size(); i++) {
            PieEntry entry = set.getEntries().get(i);
            float sweep = Math.max(0, entry.getValue()) / total * 360f * phase;
            double middle = Math.toRadians(angle + sweep / 2);
            float r = drawHole ? radius * 0.75f : radius * 0.6f;
            float x = cx + (float) (r * Math.cos(middle));
            float y = cy + (float) (r * Math.sin(middle));
            angle += sweep;
            if (sweep <= 0) {
                continue;
            }
            // Without a formatter this shows the raw float, where the library's chart sets up a
            // default value formatter when data is set.
            String text = data.getValueFormatter() != null
                    ? data.getValueFormatter().getFormattedValue(entry.getValue(), entry, 0, viewPortHandler)
                    : String.valueOf(entry.getValue());
            paint.setColor(data.getValueTextColor());
            paint.setTextSize(data.getValueTextSize() * density);
            canvas.drawText(text, x, y, paint);
            if (entryLabelTextSize > 0 && entry.getLabel() != null) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(entryLabelTextSize * density);
                canvas.drawText(entry.getLabel(), x, y + paint.getTextSize() * 1.2f, paint);
            }
        }
    }

    /** One row of colour squares and names along the bottom of content. */
    private void drawLegend(Canvas canvas, PieDataSet set, RectF content) {
        float box = 8 * density;
        float gap = 6 * density;
        paint.setTextSize(11 * density);
        paint.setTextAlign(Paint.Align.LEFT);
        float width = 0;
        for (PieEntry entry : set.getEntries()) {
            width += box + gap / 2 + paint.measureText(label(entry)) + gap * 2;
        }
        float x = content.left;
        if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER) {
            x = content.centerX() - width / 2;
        } else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x = content.right - width;
        }
        float y = content.bottom - 6 * density;
        for (int i = 0; i < set.getEntries().size(); i++) {
            paint.setColor(set.getColor(i));
            canvas.drawRect(x, y - box, x + box, y, paint);
            x += box + gap / 2;
            paint.setColor(Color.BLACK);
            String name = label(set.getEntries().get(i));
            canvas.drawText(name, x, y, paint);
            x += paint.measureText(name) + gap * 2;
        }
    }

    private static String label(PieEntry entry) {
        return entry.getLabel() == null ? "" : entry.getLabel();
    }
}

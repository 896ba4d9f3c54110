/*
 * Hosts a seek bar as its first child and makes it usable vertically. When that child reports
 * rotation mode, measuring swaps the width and height specs so the bar's length follows the
 * wrapper's height, and a size change makes the bar as long as the inner height, rotates it 90 or
 * 270 degrees about its top edge, and translates it to sit centred horizontally. Without rotation
 * mode the bar is stretched to the inner height and centred with a left margin. The layout steps
 * rely on the child having been measured first, since the centring uses its measured size.
 */
package com.ixdafen.rxdrone.ui.widget.verticalseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.view.ViewCompat;

public class VerticalSeekBarWrapper extends FrameLayout {

    public VerticalSeekBarWrapper(Context context) {
        this(context, null);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBarWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the first child counts, and only if it is a VerticalSeekBar; otherwise every method
     * falls back to plain FrameLayout behaviour or does nothing.
     */
    private VerticalSeekBar getChildSeekBar() {
        View childView = getChildCount() > 0 ? getChildAt(0) : null;
        return (childView instanceof VerticalSeekBar) ? ((VerticalSeekBar) childView) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        SeekBar childSeekBar = getChildSeekBar();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth;
        int measuredHeight;
        // A fixed width, or no seek bar, leaves measuring to FrameLayout.
        if (childSeekBar == null || widthMode == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            int availableWidth = Math.max(0, widthSize - horizontalPadding);
            int availableHeight = Math.max(0, heightSize - verticalPadding);

            // The child keeps the parent's modes but gets the sizes minus padding, never below
            // zero.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, widthMode);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, heightMode);
            // Swapping the specs measures the rotated bar along the wrapper's height; its measured
            // sizes are swapped back. Example: AT_MOST 100x400 with 10 px padding gives 80x380; a
            // bar measuring 380x40 makes the wrapper 60x400.
            if (isRotated()) {
                childSeekBar.measure(childHeightSpec, childWidthSpec);
                measuredWidth = childSeekBar.getMeasuredHeight();
                measuredHeight = childSeekBar.getMeasuredWidth();
            } else {
                childSeekBar.measure(childWidthSpec, childHeightSpec);
                measuredWidth = childSeekBar.getMeasuredWidth();
                measuredHeight = childSeekBar.getMeasuredHeight();
            }

            measuredWidth += horizontalPadding;
            measuredHeight += verticalPadding;

            // resolveSizeAndState keeps the result within an AT_MOST or EXACTLY limit from the
            // parent.
            setMeasuredDimension(
                    ViewCompat.resolveSizeAndState(measuredWidth, widthMeasureSpec, 0),
                    ViewCompat.resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        // Layout is applied on size changes, when the final inner size is known.
        if (isRotated()) {
            measureRotated(width, height, oldw, oldh);
        } else {
            layoutHorizontal(width, height, oldw, oldh);
        }
    }

    private void measureRotated(int width, int height, int oldw, int oldh) {
        SeekBar childSeekBar = getChildSeekBar();
        if (childSeekBar != null) {
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            // The rotated bar's width is the inner height and its thickness may be at most the
            // inner width.
            int childWidth = Math.max(0, height - verticalPadding);
            int childHeight = Math.max(0, width - horizontalPadding);

            childSeekBar.measure(
                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST)
            );
        }

        // The child is measured before layoutRotated, because the centring reads its measured
        // sizes.
        layoutRotated(width, height);

        super.onSizeChanged(width, height, oldw, oldh);
    }

    private boolean isRotated() {
        VerticalSeekBar childSeekBar = getChildSeekBar();
        return childSeekBar != null && childSeekBar.isRotationMode();
    }

    private void layoutHorizontal(int width, int height, int oldw, int oldh) {
        SeekBar childSeekBar = getChildSeekBar();
        if (childSeekBar != null) {
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();

            LayoutParams layoutParams = (FrameLayout.LayoutParams) childSeekBar.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = Math.max(0, height - verticalPadding);
            childSeekBar.setLayoutParams(layoutParams);
            // Measuring with zero specs, which are UNSPECIFIED, yields the bar's natural width,
            // used below for centring.
            childSeekBar.measure(0, 0);
            int childSeekBarWidth = childSeekBar.getMeasuredWidth();
            int childSeekBarWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding), MeasureSpec.AT_MOST);
            int childSeekBarHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - verticalPadding), MeasureSpec.EXACTLY);
            childSeekBar.measure(childSeekBarWidthSpec, childSeekBarHeightSpec);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Example: inner width 80 and natural width 40 give a 20 px margin; top-left gravity
            // makes the margin count from the left.
            layoutParams.leftMargin = (Math.max(0, width - horizontalPadding) - childSeekBarWidth) / 2;
            childSeekBar.setLayoutParams(layoutParams);
        }

        super.onSizeChanged(width, height, oldw, oldh);
    }

    /**
     * Reapplies rotation and translation with the current size, using the child's latest measured
     * sizes.
     */
    void relayout() {
        layoutRotated(getWidth(), getHeight());
    }

    private void layoutRotated(int width, int height) {
        VerticalSeekBar childSeekBar = getChildSeekBar();
        if (childSeekBar != null) {
            boolean isLayoutLtr = (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR);
            int rotationAngle = childSeekBar.getRotationAngle();
            int childSeekBarMeasuredWidth = childSeekBar.getMeasuredWidth();
            int childSeekBarMeasuredHeight = childSeekBar.getMeasuredHeight();

            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            // dx is half the free width beside the bar's thickness; inner width 80 and thickness
            // 40 give 20.
            float dx = (Math.max(0, width - horizontalPadding) - childSeekBarMeasuredHeight) * 0.5f;
            float dy = 0.0f;

            ViewGroup.LayoutParams layoutParams = childSeekBar.getLayoutParams();

            // Before rotation the bar's length is the inner height, so after turning it spans the
            // wrapper vertically.
            layoutParams.width = Math.max(0, height - verticalPadding);
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            childSeekBar.setLayoutParams(layoutParams);

            // The pivot is the top-left corner in left-to-right layouts and the top-right corner
            // in right-to-left ones.
            ViewCompat.setPivotX(childSeekBar, isLayoutLtr ? 0.0f : Math.max(0, height - verticalPadding));
            ViewCompat.setPivotY(childSeekBar, 0.0f);

            // Angles other than 90 and 270 leave rotation and translation unchanged.
            switch (rotationAngle) {
                case 90:
                    ViewCompat.setRotation(childSeekBar, 90);
                    if (isLayoutLtr) {
                        // Turning 90 degrees about the top-left swings the bar into negative x by
                        // its thickness; adding the thickness gives, with the example above, a
                        // shift of 60, so it covers x 20 to 60 of 80.
                        dx += childSeekBarMeasuredHeight;
                        ViewCompat.setTranslationX(childSeekBar, dx);
                        ViewCompat.setTranslationY(childSeekBar, dy);
                    } else {
                        dx = -dx;
                        ViewCompat.setTranslationX(childSeekBar, dx);
                        // The right-to-left pivot sits at the far end, so the bar is shifted down
                        // by its measured width to start at the top.
                        ViewCompat.setTranslationY(childSeekBar, childSeekBarMeasuredWidth);
                    }
                    break;
                case 270:
                    ViewCompat.setRotation(childSeekBar, 270);
                    if (isLayoutLtr) {
                        // Turning 270 degrees puts the bar above the pivot, so shifting down by
                        // its length brings it back to the top, and dx centres it.
                        ViewCompat.setTranslationX(childSeekBar, dx);
                        ViewCompat.setTranslationY(childSeekBar, childSeekBarMeasuredWidth);
                    } else {
                        // Mirrors the left-to-right shift for the far-end pivot, moving left by
                        // the thickness plus the centring gap.
                        dx = -(childSeekBarMeasuredHeight + dx);
                        ViewCompat.setTranslationX(childSeekBar, dx);
                        ViewCompat.setTranslationY(childSeekBar, dy);
                    }
                    break;
            }
        }
    }
}

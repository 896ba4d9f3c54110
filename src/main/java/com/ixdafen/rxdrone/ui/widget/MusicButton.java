/*
 * Image view that spins in place like a record. toggleSpin switches between a never-ending
 * three-second linear 0 to 360 rotation and a stopped state. animationState holds 1 while spinning
 * and 3 when stopped. The pivot set through setPivot is halved before use, so passing the view's
 * width and height rotates it about its centre.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatImageView;

public class MusicButton extends AppCompatImageView {
    public int animationState;
    private int pivotX;
    private int pivotY;
    private SpinAnimation spinAnimation;
    private float rotationDegrees;
    private float currentAngle;

    public MusicButton(Context context) {
        super(context);
        initState();
    }

    public MusicButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public MusicButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState();
    }

    private void initState() {
        // 3 marks the stopped state that toggleSpin checks against 1.
        this.animationState = 3;
        this.rotationDegrees = 0;
    }

    /**
     * clearAnimation ends the RotateAnimation, and invalidate redraws the view at its unrotated
     * angle.
     */
    public synchronized void stopSpin(){
        this.rotationDegrees = 0;
        clearAnimation();
        this.animationState = 3;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pivot is halved here as in toggleSpin, so a static rotation and the animation turn
        // about the same point.
        canvas.rotate(rotationDegrees, pivotX / 2, pivotY / 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPivot(int x, int y) {
        this.pivotX = x;
        this.pivotY = y;
    }

    /**
     * Synchronized with stopSpin so that two calls cannot interleave the state check with the
     * start or stop. A repeat count of -1 means the animation repeats until stopSpin clears it.
     */
    public synchronized void toggleSpin() {
        if(this.animationState == 1){
            stopSpin();
        }else{
            this.spinAnimation = new SpinAnimation(0, 360, this.pivotX / 2, this.pivotY / 2);
            this.spinAnimation.setDuration(3000L);
            this.spinAnimation.setInterpolator(new LinearInterpolator());
            this.spinAnimation.setRepeatCount(-1);
            startAnimation(this.spinAnimation);
            this.animationState = 1;
        }
    }

    public class SpinAnimation extends RotateAnimation {
        public SpinAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY)  {
            super(fromDegrees, toDegrees, pivotX, pivotY);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            // Records the angle reached in the current cycle. Example: interpolatedTime 0.25 gives
            // 90 degrees.
            MusicButton.this.currentAngle = interpolatedTime * 360.0F;
        }
    }
}

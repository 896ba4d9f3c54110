/*
 * Draws a slide-to-unlock control on top of a TextView. The background drawable fills the view,
 * and a square block drawable as tall as the view sits at the left end, at the right end, or
 * wherever the finger has dragged it, chosen by state. onTouchEvent starts a drag only when the
 * press lands inside the circle inscribed in the block's resting square, then moves the block with
 * the finger's x. On release it either marks the control unlocked or starts the handler animation
 * that walks the block back, and reports true or false through OnUnLockListener. viewWidth and
 * viewHeight, set in onMeasure and onLayout, drive every position.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixdafen.rxdrone.R;

@SuppressLint("AppCompatCustomView")
public class SlideView extends TextView {

    private int backgroundResId;

    private int blockResId;

    private Drawable backgroundDrawable;
    private Drawable blockDrawable;

    /**
     * Decoded from the background resource only to size the view under wrap_content in onMeasure;
     * drawing uses backgroundDrawable.
     */
    private Bitmap backgroundBitmap;

    private Bitmap blockBitmap;

    Paint paint;

    /**
     * Left edge of the block in pixels while sliding. The finger's x is used directly, so the
     * block's left edge follows the finger rather than its centre, and onDraw clamps it to
     * 0..viewWidth - viewHeight.
     */
    private float slideOffset;

    private float touchY;

    /**
     * True only when the latest press began on the resting block; it gates ACTION_MOVE and is
     * cleared on release.
     */
    private boolean touching;

    private int viewWidth;

    private int viewHeight;

    private OnUnLockListener listener;

    /**
     * 模拟手指抬起后返回到原始位置
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Each message moves the block back by one fiftieth of the width and reschedules
                // itself after 1 ms; e.g. width 500 gives 10 px steps, so a block released at 300
                // returns in 30 steps. State stays 3 until the offset reaches 0 or below, then
                // switches to 1 so the resting block is drawn.
                if (slideOffset > 0) {
                    //每次后退控件宽度的1/50
                    slideOffset = slideOffset - viewWidth * 1.0f / 50;
                    postInvalidate();
                    handler.sendEmptyMessageDelayed(0, 1);
                } else {
                    // Drops any still-queued step so the animation stops here.
                    handler.removeCallbacksAndMessages(null);
                    state = 1;
                }
            }
        }
    };

    //state=1正常状态，=2解锁成功状态，=3手指滑动状态
    public int state = 1;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Index 0 of the SlideButton styleable is the background and index 1 the block; each is
        // read both as a resource id, which is decoded to a bitmap, and as a drawable, which is
        // what gets drawn.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideButton);
        backgroundResId = a.getResourceId(0, 0);
        blockResId = a.getResourceId(1, 0);
        backgroundDrawable = a.getDrawable(0);
        blockDrawable = a.getDrawable(1);
        a.recycle();
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        setSlideUnlockBackground(backgroundResId);
        setSlideUnlockBlock(blockResId);
        postInvalidate();//刷新视图
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //背景区域
        Rect rectSrc = new Rect(0, 0, viewWidth, viewHeight);

        //绘制块的大小
        Rect blockRect = new Rect(0, 0, viewHeight, viewHeight);
        // Draw background
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(rectSrc);
            backgroundDrawable.draw(canvas);
        }
        // The TextView's own text is drawn here, over the background and under the block.
        super.onDraw(canvas);
        switch (state) {
            case 1:
                // Draw block in normal state
                if (blockDrawable != null) {
                    blockDrawable.setBounds(blockRect);
                    blockDrawable.draw(canvas);
                }
                break;
            case 2:
                // Draw block in unlocked state
                blockRect.set(viewWidth - viewHeight, 0, viewWidth - viewHeight + viewHeight, viewHeight);
                if (blockDrawable != null) {
                    blockDrawable.setBounds(blockRect);
                    blockDrawable.draw(canvas);
                }
                break;
            case 3:
                // Draw block in sliding state
                if (slideOffset < 0) {
                    slideOffset = 0;
                } else if (slideOffset > viewWidth - viewHeight) {
                    slideOffset = viewWidth - viewHeight;
                }
                blockRect.set((int) slideOffset, 0, (int) slideOffset + viewHeight, viewHeight);
                if (blockDrawable != null) {
                    blockDrawable.setBounds(blockRect);
                    blockDrawable.draw(canvas);
                }
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Kept in step with the final layout size, which can differ from the measured one.
        viewWidth = right - left;
        viewHeight = bottom - top;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Under wrap_content the background bitmap's pixel size is used; with EXACTLY or
        // UNSPECIFIED the spec size is kept.
        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = backgroundBitmap != null ? backgroundBitmap.getWidth() : widthSize;
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = backgroundBitmap != null ? backgroundBitmap.getHeight() : heightSize;
        }
        setMeasuredDimension(widthSize, heightSize);
        viewWidth = widthSize;
        viewHeight = heightSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While state is 3, which also covers the return animation, a new press is
                // ignored, so the block cannot be grabbed until it is back at rest.
                if (state != 3) {
                    //封装了一个判断点是否在圆形区域内的方法
                    slideOffset = event.getX();
                    touchY = event.getY();
                    // The circle has radius viewHeight / 2 and is centred on the resting block;
                    // the arguments go in the order x, x1, y, y1.
                    touching = isPointInside(viewHeight * 1.0f / 2, slideOffset, viewHeight * 1.0f / 2, touchY);
                    postInvalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    slideOffset = event.getX();
                    touchY = event.getY();
                    state = 3;
                    postInvalidate();
                }

                break;

            case MotionEvent.ACTION_UP:
                if (state == 3) {
                    // Unlocking needs the block's left edge to reach viewWidth - viewHeight, so
                    // the block touches the right end; anything short starts the return animation
                    // and reports false.
                    if (slideOffset < viewWidth - viewHeight) {
                        handler.sendEmptyMessageDelayed(0, 1);
                        if (listener != null) {
                            listener.onUnlock(false);
                        }
                    } else {
                        // State 2 keeps the block pinned at the right end; no return animation is
                        // started.
                        state = 2;
                        if (listener != null) {
                            listener.onUnlock(true);
                        }
                    }
                    touching = false;
                    postInvalidate();
                }
                break;
        }
        // Every event is consumed so that MOVE and UP keep arriving for this view after DOWN.
        return true;
    }

    /**
     * 接口对外开放，用于回调判断是否解锁成功
     */
    public interface OnUnLockListener {
        void onUnlock(boolean isUnLock);

    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        this.listener = listener;
    }

    /**
     * The decoded bitmap only feeds onMeasure; it does not change what onDraw paints and does not
     * request a new layout.
     */
    public void setSlideUnlockBackground(int resId) {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (backgroundBitmap != null) {
            backgroundBitmap.getWidth();
            backgroundBitmap.getHeight();
        }
    }

    public void setSlideUnlockBlock(int resId) {
        blockBitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (blockBitmap != null) {
            blockBitmap.getWidth();
            blockBitmap.getHeight();
        }
    }

    /**
     * Returns whether (x1, y1) lies within viewHeight / 2 of (x, y) by Euclidean distance; the
     * radius uses integer division. With height 100, a press at (80, 50) is 30 away from (50, 50)
     * and counts, while one at (120, 50) is 70 away and does not.
     */
    public boolean isPointInside(float x, float x1, float y, float y1) {
        if ((float) Math.sqrt(Math.abs(x - x1) * Math.abs(x - x1) + Math.abs(y - y1) * Math.abs(y - y1)) <= viewHeight / 2) {
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Video view that takes whatever size its parent offers instead of keeping the video's aspect
 * ratio.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class RxVideoView extends VideoView {
    public RxVideoView(Context context) {
        super(context);
    }

    public RxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RxVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, getDefaultSize returns the spec's size for AT_MOST and EXACTLY, and
        // 0 for UNSPECIFIED.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}

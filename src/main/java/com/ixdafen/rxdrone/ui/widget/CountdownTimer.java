/*
 * Drives a three-step countdown on an ImageView through Android's CountDownTimer. Each tick swaps
 * in the next countdown image and plays a fade-and-shrink animation. Completion hides the view and
 * sends a broadcast whose action depends on photoMode. The view stays disabled while ticking and
 * is re-enabled at the end, and a null view turns both callbacks into no-ops.
 */
package com.ixdafen.rxdrone.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.Logger;

public class CountdownTimer extends CountDownTimer {
    private ImageView imageView;
    private String label;
    /**
     * Picks the image for the next tick. It drops by one per tick and is never reset in this
     * class, so any tick after the third falls to the com_time4 image.
     */
    private int remainingSeconds = 3;
    private Context context;
    private boolean photoMode;

    /**
     * @param millisInFuture The number of millis in the future from the call
     *                       to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                       is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountdownTimer(Context context, long millisInFuture, long countDownInterval, ImageView imageView, String label, boolean photoMode) {
        super(millisInFuture, countDownInterval);
        this.imageView = imageView;
        this.label = label;
        this.context = context;
        this.photoMode = photoMode;
    }

    /**
     * Restores the com_time4 image, re-enables the view and hides it, then broadcasts. With a null
     * view it returns before broadcasting, so no finish event is sent.
     */
    @Override
    public void onFinish() {
        if (imageView == null) {
            return;
        }
        imageView.setBackgroundResource(R.mipmap.com_time4);
        imageView.setEnabled(true);
        imageView.setVisibility(View.INVISIBLE);
        Intent intent = new Intent();
        if(photoMode) {
            intent.setAction("com.rxdrone_time_finish");
        }else{
            intent.setAction("com.rxdrone_time_finish_video");
            Logger.verbose("###gesture_takevideo###","###gesture_takevideo###time_finish_video");
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (imageView == null) {
            return;
        }
        imageView.setEnabled(false);
        imageView.setVisibility(View.VISIBLE);
        // Example: the first tick shows com_time3 while remainingSeconds is 3, the second shows
        // com_time2 and the third shows com_time1.
        if(remainingSeconds == 3){
            imageView.setBackgroundResource(R.mipmap.com_time3);
        }else if(remainingSeconds == 2){
            imageView.setBackgroundResource(R.mipmap.com_time2);
        }else if(remainingSeconds == 1){
            imageView.setBackgroundResource(R.mipmap.com_time1);
        }else{
            imageView.setBackgroundResource(R.mipmap.com_time4);
        }
        // Both animations last 950 ms. The alpha fades from opaque to transparent while the scale
        // shrinks from 3.5x to 0.5x around the view's centre, and AnimationSet(false) lets each
        // keep its own interpolator.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(950);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(3.5f, 0.5f, 3.5f, 0.5f, imageView.getWidth() / 2.0f, imageView.getHeight() / 2.0f);
        scaleAnimation.setDuration(950);
        animationSet.addAnimation(scaleAnimation);
        imageView.startAnimation(animationSet);
        remainingSeconds--;
    }
}

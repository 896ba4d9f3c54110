/*
 * Active recording behaviour: starting again sends a record-off command, recordOneFile asks the
 * device to save the cyclic video, and the UI holds a wake lock and blinks the record flag.
 */
package com.ixdafen.rxdrone.device.record;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.Logger;
import com.jieli.lib.dv.control.connect.response.SendResponse;

public class RecordingState implements RecordState {
    private String tag = RecordingState.class.getSimpleName();
    @Override
    public void onStartRecording(Context context) {
        // 发送停止录像指令
        DeviceClientHolder.getClient().tryToRecordVideo(false, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                // A reply other than 1 is only logged; the state is left unchanged.
                if (integer != 1) {
                    Logger.debug(tag, "Send failed");
                }
            }
        });
    }

    @Override
    public void onUpdateUi(PowerManager.WakeLock mWakeLock, ImageView iv_record_flag, ImageView iv_record_control) {
        // The lock is acquired with a timeout: 216000 ms is 3.6 minutes, after which it releases
        // itself even if onOffline never runs.
        if (null != mWakeLock) {
            mWakeLock.acquire(216000L);
        }
        iv_record_flag.setVisibility(View.VISIBLE);
        iv_record_control.setImageResource(R.mipmap.ic_record_selected);
        // Alpha 1 to 0 over 500 ms, reversed and repeated forever, fades the flag out and back
        // once a second until clearAnimation stops it.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        iv_record_flag.startAnimation(animation);
    }

    @Override
    public void onOffline(PowerManager.WakeLock mWakeLock, ImageView iv_record_flag, ImageView iv_record_control) {
        // The isHeld check avoids releasing a lock that the acquire timeout already freed.
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        iv_record_flag.clearAnimation();
        iv_record_flag.setVisibility(View.GONE);
        iv_record_control.setImageResource(R.drawable.drawable_record_control);
    }

    @Override
    public void onRecordOneFile(Context context) {
        // Saving the current cyclic clip only happens in this state; the idle state shows a toast
        // instead.
        DeviceClientHolder.getClient().tryToSaveCycVideo(new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                    Logger.debug(tag, "Send failed");
                }
            }
        });
    }
}

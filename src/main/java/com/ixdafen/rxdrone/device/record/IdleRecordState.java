/*
 * Idle recording behaviour: starting sends a record-on command to the device, while UI updates
 * release any held wake lock, stop the blinking flag and restore the idle record icon.
 */
package com.ixdafen.rxdrone.device.record;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.jieli.lib.dv.control.connect.response.SendResponse;

final public class IdleRecordState implements RecordState {
    private String tag = IdleRecordState.class.getSimpleName();
    @Override
    public void onStartRecording(Context context) {
        // 发送开始录像指令
        DeviceClientHolder.getClient().tryToRecordVideo(true, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                // A reply other than 1 is only logged; no state change happens here.
                if (integer != 1) {
                    Logger.debug(tag, "Send failed");
                }
            }
        });
    }

    @Override
    public void onUpdateUi(PowerManager.WakeLock mWakeLock, ImageView iv_record_flag, ImageView iv_record_control) {
        // Releasing a wake lock that is not held throws a RuntimeException, hence the isHeld
        // check.
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        iv_record_flag.clearAnimation();
        iv_record_flag.setVisibility(View.GONE);
        iv_record_control.setImageResource(R.drawable.drawable_record_control);
    }

    @Override
    public void onOffline(PowerManager.WakeLock mWakeLock, ImageView iv_record_flag, ImageView iv_record_control) {
        // Going offline while idle applies the same idle UI.
        onUpdateUi(mWakeLock, iv_record_flag, iv_record_control);
    }

    @Override
    public void onRecordOneFile(Context context) {
        // Saving a clip needs an active recording, so the idle state only shows a toast.
        LogHelper.showToastInDefaultStyle(context.getString(R.string.no_video_tip));
    }
}

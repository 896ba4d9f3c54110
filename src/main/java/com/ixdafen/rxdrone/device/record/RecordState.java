/*
 * The four recording actions, implemented by IdleRecordState and RecordingState; DeviceRecording
 * forwards every call to its current state.
 */
package com.ixdafen.rxdrone.device.record;

import android.content.Context;
import android.os.PowerManager;
import android.widget.ImageView;

public interface RecordState {
    void onStartRecording(Context context);
    void onUpdateUi(PowerManager.WakeLock mWakeLock, ImageView iv_record_flag, ImageView iv_record_control);
    void onOffline(PowerManager.WakeLock mWakeLock, ImageView iv_record_flag, ImageView iv_record_control);
    void onRecordOneFile(Context context);
}

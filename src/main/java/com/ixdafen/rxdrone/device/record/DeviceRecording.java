/*
 * A single enum instance holds the current RecordState, starting idle, and forwards every
 * recording action to it; isRecording tests for RecordingState.
 */
package com.ixdafen.rxdrone.device.record;

import android.content.Context;
import android.os.PowerManager;
import android.widget.ImageView;

public enum DeviceRecording {
    INSTANCE;

    private RecordState state;
    DeviceRecording() {
        state = new IdleRecordState();
    }
    public boolean isRecording() {
        return state instanceof RecordingState;
    }
    public RecordState getState() {
        return state;
    }

    /**
     * Nothing in this enum changes the state itself, so setState must come before updateUiState
     * for the UI to match.
     */
    public void setState(RecordState state) {
        this.state = state;
    }

    public void updateUiState(PowerManager.WakeLock mWakeLock, ImageView iv_record_flag, ImageView iv_record_control) {
        state.onUpdateUi(mWakeLock, iv_record_flag, iv_record_control);
    }

    public void startRecording(Context context) {
        state.onStartRecording(context);
    }

    public void recordOneFile(Context context) {
        state.onRecordOneFile(context);
    }

    public void offline(PowerManager.WakeLock mWakeLock, ImageView iv_record_flag, ImageView iv_record_control) {
        state.onOffline(mWakeLock, iv_record_flag, iv_record_control);
    }
}

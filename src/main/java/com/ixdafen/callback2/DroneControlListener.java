/*
 * Receives drone state as separate callbacks, mostly one int or flag each, with grouped stick and
 * trim values. ProtocolBase holds one listener and forwards camera state to it through
 * notifyCameraChanged.
 */
package com.ixdafen.callback2;

/**
 * 无人机控制监听器（统一处理多种无人机的控制状态）
 */
public interface DroneControlListener {
    void onBatteryChanged(int batteryLevel);

    void onAltitudeChanged(int altitude);

    void onModeChanged(boolean armed, boolean flipping);

    void onArmedChanged(boolean armed);

    void onFlipChanged(boolean isFlipping);

    void onSignalChanged(int signalStrength);

    void onErrorCodeChanged(int errorCode);

    void onCameraChanged(int state);

    void onGimbalChanged(int angle);

    /**
     * ProtocolBase's constructor calls this once with 0 when the listener is non-null, before any
     * sending starts.
     */
    void onModeSwitched(int mode);

    void onWarningChanged(int warningLevel);

    void onLand();

    void onSpeedChanged(int speed);

    void onTakeOff();

    void onThrottleChanged(int throttle);

    void onStickMoved(int x, int y, int angle);

    void onPitchChanged(int pitch);

    void onRollChanged(int roll);

    void onYawChanged(int yaw);

    void onTrimChanged(int trimX, int trimY, int trimZ);
}

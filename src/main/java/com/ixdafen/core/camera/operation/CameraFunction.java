package com.ixdafen.core.camera.operation;

import com.ixdafen.camera.pancam.log.AppLog;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;

/**
 * What the camera is doing, asked of it on each call: recording a video, or taking a time-lapse
 * video or time-lapse stills. The live screen reads it once connected to pick its preview mode.
 * An unreachable camera counts as doing none of them.
 */
public class CameraFunction {

    private static final String TAG = "CameraFunction";

    private final ICatchITransport control;

    public CameraFunction(ICatchITransport control) {
        this.control = control;
    }

    public boolean isVideoRecording() {
        return state()[0];
    }

    public boolean isTimeLapseVideoOn() {
        return state()[1];
    }

    public boolean isTimeLapseStillOn() {
        return state()[2];
    }

    private boolean[] state() {
        try {
            return control.getCameraState();
        } catch (IchTransportException e) {
            AppLog.e(TAG, "state: " + e.getMessage());
            return new boolean[3];
        }
    }
}

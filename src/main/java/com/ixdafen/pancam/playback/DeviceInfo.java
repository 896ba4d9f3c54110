package com.ixdafen.pancam.playback;

import com.ixdafen.camera.pancam.log.AppLog;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;

/**
 * The camera's firmware version, asked of the camera on each call. The settings screens show the
 * text up to its first space as the installed version and compare it with the bundled firmware's.
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    private final ICatchITransport control;

    public DeviceInfo(ICatchITransport control) {
        this.control = control;
    }

    /**
     * The camera's version text: the version, a space, then build details, e.g. "1.2.3 20200101".
     * Empty when the camera cannot be asked.
     */
    public String getFirmwareVersion() {
        try {
            return control.getFirmwareVersion();
        } catch (IchTransportException e) {
            AppLog.e(TAG, "getFirmwareVersion: " + e.getMessage());
            return "";
        }
    }

    /** Same as getFirmwareVersion. */
    public String getVersionInfo() {
        return getFirmwareVersion();
    }
}

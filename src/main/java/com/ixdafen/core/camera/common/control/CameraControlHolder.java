package com.ixdafen.core.camera.common.control;

import com.evsalor.reliant.customer.transport.ICatchITransport;

/**
 * Holds the control channel of the camera opened last (CameraDevice.open sets it), for the
 * classes that reach the camera without a device at hand: the property tasks, the value table,
 * the firmware event listener, the gallery's manager and the thumbnail loader.
 */
public class CameraControlHolder {

    private static final CameraControlHolder INSTANCE = new CameraControlHolder();

    private volatile ICatchITransport control;

    public static CameraControlHolder getInstance() {
        return INSTANCE;
    }

    /** The open camera's control channel, null before any camera was opened. */
    public ICatchITransport getControl() {
        return control;
    }

    public void setControl(ICatchITransport control) {
        this.control = control;
    }
}

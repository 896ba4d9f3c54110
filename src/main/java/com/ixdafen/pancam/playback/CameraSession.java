package com.ixdafen.pancam.playback;

import com.ixdafen.camera.pancam.log.AppLog;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's settings and storage state, read and written over its control channel. Every call
 * is one request to the camera, so none of them should run on the main thread for long; a failed
 * request is logged and reported as described on each method.
 */
public class CameraSession {

    private static final String TAG = "CameraSession";

    private final ICatchITransport control;

    public CameraSession(ICatchITransport control) {
        this.control = control;
    }

    /**
     * Current value of a camera property, e.g. 55076 (0xD724) for stabilisation.
     *
     * @return the value, or -1 when the camera cannot be asked
     */
    public int getProperty(int code) {
        try {
            return control.getProperty(code);
        } catch (IchTransportException e) {
            AppLog.e(TAG, "getProperty " + code + ": " + e.getMessage());
            return -1;
        }
    }

    /** @return false when the camera refuses the value or cannot be reached */
    public boolean setProperty(int code, int value) {
        try {
            control.setProperty(code, value);
            return true;
        } catch (IchTransportException e) {
            AppLog.e(TAG, "setProperty " + code + "=" + value + ": " + e.getMessage());
            return false;
        }
    }

    /** Same as getProperty. */
    public int getParam(int code) {
        return getProperty(code);
    }

    /** Same as setProperty. */
    public boolean setParam(int code, int value) {
        return setProperty(code, value);
    }

    /** The values the camera accepts for a property; empty when it reports none or cannot be asked. */
    public List<Integer> getSupportedValues(int code) {
        try {
            List<Integer> values = control.getSupportedValues(code);
            return values != null ? values : new ArrayList<Integer>();
        } catch (IchTransportException e) {
            AppLog.e(TAG, "getSupportedValues " + code + ": " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /** Whether a storage card is in the camera; false when the camera cannot be asked. */
    public boolean isCardPresent() {
        try {
            return control.isCardPresent();
        } catch (IchTransportException e) {
            AppLog.e(TAG, "isCardPresent: " + e.getMessage());
            return false;
        }
    }

    /** Same as isCardPresent. */
    public boolean isSdCardIn() {
        return isCardPresent();
    }

    /** Same as isCardPresent. */
    public boolean isSdCardPresent() {
        return isCardPresent();
    }
}

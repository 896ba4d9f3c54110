package com.ixdafen.rxdrone.icatch.data.entity;

import com.ixdafen.pancam.playback.CameraSession;
import com.evsalor.reliant.customer.transport.ICatchITransport;

import java.util.List;

/**
 * One numeric camera property that a settings slider steps through. A slider level is an index
 * into the property's value list; without a list (or for a level outside it) the level itself is
 * sent, so the camera applies any offset.
 */
public class CameraTask {

    private final CameraSession session;
    private final List<Integer> values;
    private final int code;
    private final ICatchITransport control;

    /**
     * @param control the camera's control channel; nothing is sent while it is null or down
     */
    public CameraTask(CameraSession session, List<Integer> values, int code, ICatchITransport control) {
        this.session = session;
        this.values = values;
        this.code = code;
        this.control = control;
    }

    public CameraTask(CameraSession session, int code, ICatchITransport control) {
        this(session, null, code, control);
    }

    /** Sets the white balance of this property (20485) from a slider level. */
    public boolean setWhiteBalance(int level) {
        return apply(level);
    }

    /** Sets the exposure value of this property from a slider level (0..4 for -2..+2). */
    public boolean setExposureValue(int level) {
        return apply(level);
    }

    private boolean apply(int level) {
        if (session == null || control == null || !control.isConnected()) {
            return false;
        }
        int value = values != null && level >= 0 && level < values.size() ? values.get(level) : level;
        return session.setProperty(code, value);
    }
}

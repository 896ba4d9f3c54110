package com.ixdafen.rxdrone.icatch.data.entity;

import com.ixdafen.pancam.playback.CameraSession;
import com.evsalor.reliant.customer.transport.ICatchITransport;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera property picked from a list, e.g. the record quality (54789) or the video size
 * (20483): the values the camera accepts, the current one, and setting one. Values are the
 * camera's numbers written as text, and are shown as they are.
 */
public class CameraThread {

    private final CameraSession session;
    private final int code;
    private final ICatchITransport control;

    /**
     * @param control the camera's control channel; nothing is asked while it is null or down
     */
    public CameraThread(CameraSession session, int code, ICatchITransport control) {
        this.session = session;
        this.code = code;
        this.control = control;
    }

    /** The values the camera accepts; empty when it cannot be asked. */
    public List<String> getValues() {
        List<String> out = new ArrayList<>();
        if (ready()) {
            for (Integer value : session.getSupportedValues(code)) {
                out.add(String.valueOf(value));
            }
        }
        return out;
    }

    /** Labels of getValues in the same order, or null when the camera offers none. */
    public String[] getDisplayValues() {
        List<String> values = getValues();
        return values.isEmpty() ? null : values.toArray(new String[0]);
    }

    /** Same as getDisplayValues. */
    public String[] getOptions() {
        return getDisplayValues();
    }

    /** Same as getCurrentValue. */
    public String getValue() {
        return getCurrentValue();
    }

    /** The current value as a label, or null when the camera cannot be asked. */
    public String getCurrentValue() {
        if (!ready()) {
            return null;
        }
        int value = session.getProperty(code);
        return value < 0 ? null : String.valueOf(value);
    }

    /** Sets one of getValues; false for text that is no number or when the camera refuses. */
    public boolean setValue(String value) {
        if (!ready()) {
            return false;
        }
        try {
            return session.setProperty(code, Integer.parseInt(value.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    private boolean ready() {
        return session != null && control != null && control.isConnected();
    }
}

package com.ixdafen.pancam.playback;

import com.ixdafen.camera.pancam.log.AppLog;
import com.ixdafen.pancam.session.PanoramaSession;
import com.evsalor.pancam.customer.ICatchPancamConfig;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's settings and storage state, read and written over its control channel. Every call
 * is one request to the camera, so none of them should run on the main thread for long; a failed
 * request is logged and reported as described on each method.
 */
public class CameraSession {

    private static final String TAG = "CameraSession";

    /** The property 55280 lists the preview modes the camera supports (see supportsMode). */
    private static final int PREVIEW_MODES = 55280;
    /** The digital zoom property (0x5016), in tenths. */
    private static final int DIGITAL_ZOOM = 20502;
    /** The property setIso sets: an offset of -2..2 from the camera's middle sensitivity. */
    private static final int ISO_OFFSET = 20496;

    private final ICatchITransport control;
    private PanoramaSession panorama;

    public CameraSession(ICatchITransport control) {
        this.control = control;
    }

    /** The preview session whose stream getVideoFormat and isSupportPreview report. */
    public void setPanorama(PanoramaSession panorama) {
        this.panorama = panorama;
    }

    /** Whether the link to the camera is open. */
    public boolean isConnected() {
        return control.isConnected();
    }

    /**
     * Whether the camera knows the property: it answers the question for its values (reading
     * some properties, such as 55218, makes the camera act).
     */
    public boolean isPropertySupported(int code) {
        try {
            control.getSupportedValues(code);
            return true;
        } catch (IchTransportException e) {
            return false;
        }
    }

    /** Same as isPropertySupported. */
    public boolean hasProperty(int code) {
        return isPropertySupported(code);
    }

    /** Same as isPropertySupported. */
    public boolean isSupported(int code) {
        return isPropertySupported(code);
    }

    /** Same as getProperty; reading 55218 has the camera take a photo and gives the result. */
    public int getPropertyValue(int code) {
        return getProperty(code);
    }

    /** Same as getProperty. */
    public int queryInt(int code) {
        return getProperty(code);
    }

    /** Sets the sensitivity offset, -2..2. */
    public boolean setIso(int offset) {
        return setProperty(ISO_OFFSET, offset);
    }

    /** The sensitivity offset setIso set, -2..2. */
    public int getCurrentValue() {
        return getProperty(ISO_OFFSET);
    }

    /** Whether the camera lists this preview mode (e.g. 42 video, 43 time-lapse, 3 still). */
    public boolean supportsMode(int mode) {
        return getSupportedValues(PREVIEW_MODES).contains(mode);
    }

    /** Switches the camera's preview mode (1 still, 2 video, 3 time-lapse still, 4 time-lapse video). */
    public boolean setMode(int mode) {
        try {
            control.setPreviewMode(mode);
            return true;
        } catch (IchTransportException e) {
            AppLog.e(TAG, "setMode " + mode + ": " + e.getMessage());
            return false;
        }
    }

    /** The largest digital zoom the camera offers, 1 when it lists none. */
    public float getMaxZoomRatio() {
        int max = 10;
        for (int value : getSupportedValues(DIGITAL_ZOOM)) {
            max = Math.max(max, value);
        }
        return max / 10f;
    }

    /** How many more photos the card holds; 0 when the camera cannot be asked. */
    public int getRemainingPhotos() {
        try {
            return control.getFreePhotoCount();
        } catch (IchTransportException e) {
            AppLog.e(TAG, "getRemainingPhotos: " + e.getMessage());
            return 0;
        }
    }

    /** The stream the camera offers for preview, as a URL (see StreamUrlParser); null when unknown. */
    public String getStreamUrl() {
        try {
            return control.getStreamUrl();
        } catch (IchTransportException e) {
            AppLog.e(TAG, "getStreamUrl: " + e.getMessage());
            return null;
        }
    }

    /** Whether a preview session is prepared on the link. */
    public boolean isSupportPreview() {
        return panorama != null && panorama.getSession() != null && panorama.getSession().getControl() != null;
    }

    /** The preview cache time the app configured, in milliseconds. */
    public int getPreviewCacheTime() {
        return ICatchPancamConfig.getInstance().getPreviewCacheTime();
    }

    /** The running preview stream's format, null when none runs. */
    public ICatchVideoFormat getVideoFormat() {
        ICatchPancamSession session = panorama == null ? null : panorama.getSession();
        return session == null ? null : session.getPreview().getVideoFormat();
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

    /** Same as isCardPresent. */
    public boolean isSdCardInserted() {
        return isCardPresent();
    }

    /** Same as isCardPresent. */
    public boolean getStorageState() {
        return isCardPresent();
    }
}

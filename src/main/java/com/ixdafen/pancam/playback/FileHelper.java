package com.ixdafen.pancam.playback;

import com.ixdafen.camera.pancam.log.AppLog;
import com.ixdafen.pancam.session.CameraDevice;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.io.File;

/**
 * Writes to the camera's card: uploads a local file (the settings screens upload a firmware
 * image this way, and the camera then reports the update through its firmware events, see
 * com.ixdafen.core.camera.task.FirmwareUpdater), formats the card and records videos onto it;
 * it also sets the camera's preview mode and prepares its preview session. Calls block until the
 * camera answers, so they belong on a worker thread.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    private final ICatchITransport control;
    private final CameraDevice device;

    public FileHelper(ICatchITransport control, CameraDevice device) {
        this.control = control;
        this.device = device;
    }

    /** Prepares the camera's preview session if it is not; false when that fails. */
    public boolean prepare() {
        device.prepare();
        return device.getSession().isSupportPreview();
    }

    /** Width of the preview stream that runs, 0 when none does. */
    public int getDataWidth() {
        ICatchVideoFormat format = device.getSession().getVideoFormat();
        return format == null ? 0 : format.getVideoW();
    }

    /** Sets the camera's preview mode (1 still, 2 video, 3 time-lapse still, 4 time-lapse video). */
    public boolean setPreviewMode(int mode) {
        return device.getSession().setMode(mode);
    }

    /** Starts recording a video to the card; false when the camera refuses or cannot be reached. */
    public boolean startRecording() {
        return record(true);
    }

    /** Stops the recording; false when none runs or the camera cannot be reached. */
    public boolean stopRecording() {
        return record(false);
    }

    private boolean record(boolean on) {
        try {
            control.setRecording(on);
            return true;
        } catch (IchTransportException e) {
            AppLog.e(TAG, "record " + on + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Copies the local file to the root of the camera's card under its own name.
     *
     * @return false when the file is missing or the camera refuses or cannot be reached
     */
    public boolean uploadFile(String localPath) {
        File file = new File(localPath);
        if (!file.isFile()) {
            AppLog.e(TAG, "uploadFile: no file " + localPath);
            return false;
        }
        try {
            control.uploadFile(localPath, file.getName());
            return true;
        } catch (IchTransportException e) {
            AppLog.e(TAG, "uploadFile " + localPath + ": " + e.getMessage());
            return false;
        }
    }

    /** Same as uploadFile. */
    public boolean upload(String localPath) {
        return uploadFile(localPath);
    }

    /** Erases the camera's card; false when the camera refuses or cannot be reached. */
    public boolean formatCard() {
        try {
            control.formatCard();
            return true;
        } catch (IchTransportException e) {
            AppLog.e(TAG, "formatCard: " + e.getMessage());
            return false;
        }
    }
}

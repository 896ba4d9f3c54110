package com.ixdafen.pancam.playback;

import com.ixdafen.camera.pancam.log.AppLog;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;

import java.io.File;

/**
 * Writes to the camera's card: uploads a local file (the settings screens upload a firmware
 * image this way, and the camera then reports the update through its firmware events, see
 * com.ixdafen.core.camera.task.FirmwareUpdater) and formats the card. Calls block until the
 * camera answers, so they belong on a worker thread.
 */
public class FileHelper {

    private static final String TAG = "FileHelper";

    private final ICatchITransport control;

    public FileHelper(ICatchITransport control) {
        this.control = control;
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

package com.ixdafen.lib.pancam.playback;

import com.ixdafen.camera.pancam.log.AppLog;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchFile;

import java.util.List;

/**
 * The files on the camera's card, listed and deleted over the camera's control channel. Calls
 * block until the camera answers.
 */
public class MediaHandle {

    private static final String TAG = "MediaHandle";

    private final ICatchITransport control;

    public MediaHandle(ICatchITransport control) {
        this.control = control;
    }

    /** Every file on the card, in the camera's order. */
    public List<ICatchFile> listFiles() throws IchTransportException {
        return control.listFiles();
    }

    /** False when the file is null or the camera refuses or cannot be reached. */
    public boolean deleteFile(ICatchFile file) {
        if (file == null) {
            return false;
        }
        boolean deleted = control.deleteFile(file);
        AppLog.i(TAG, "deleteFile " + file.getFilePath() + " ret=" + deleted);
        return deleted;
    }
}

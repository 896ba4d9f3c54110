package com.ixdafen.core.camera.operation;

import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchFile;

/**
 * Copies files from the camera's card to the phone, e.g. a photo the camera reports as new while
 * automatic download is on. Blocks until the copy is done.
 */
public class CameraFileOperation {

    private final ICatchITransport control;

    public CameraFileOperation(ICatchITransport control) {
        this.control = control;
    }

    /** Copies the card file to localPath; false (and no file) when it fails. */
    public boolean downloadFile(ICatchFile file, String localPath) {
        return control.downloadFile(file, localPath);
    }
}

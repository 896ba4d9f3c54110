package com.ixdafen.rxdrone.icatch.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdafen.camera.pancam.log.AppLog;
import com.ixdafen.core.camera.common.control.CameraControlHolder;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchFile;

/**
 * Thumbnails of the files on the camera's card, as the camera renders them.
 */
public class ThumbnailUtils {

    private static final String TAG = "ThumbnailUtils";

    private ThumbnailUtils() {
    }

    /**
     * Asks the open camera (see CameraControlHolder) for the file's thumbnail; blocks until it
     * answers.
     *
     * @return the decoded thumbnail, or null when there is no open camera, it cannot give one, or
     *         the image cannot be decoded
     */
    public static Bitmap getThumbnail(ICatchFile file) {
        ICatchITransport control = CameraControlHolder.getInstance().getControl();
        if (control == null || file == null) {
            return null;
        }
        try {
            byte[] jpeg = control.getThumbnail(file);
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (IchTransportException e) {
            AppLog.e(TAG, "getThumbnail " + file.getFilePath() + ": " + e.getMessage());
            return null;
        }
    }
}

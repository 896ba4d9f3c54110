/*
 * Captures a still from packets that already hold encoded image data. start() arms the capture,
 * and each cmd 2 packet that arrives while armed is saved on its own new thread. The worker clears
 * the flag and decodes the bytes. It then either hands back the full bitmap, or saves a
 * screen-sized copy and reports a 256x144 thumbnail.
 */
package com.ixdafen.media.recording;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixdafen.callback.BitmapListener;
import com.ixdafen.media.image.transform.BitmapTransformer;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.jieli.lib.dv.control.player.Stream;

import java.io.File;

public final class RawPhotoRecorder extends PhotoRecorder {

    RawPhotoRecorder(Stream stream) {
        super(stream);
    }

    @Override
    public void start() {
        pendingCapture = true;
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public void setOnCaptureListener(BitmapListener listener) {
        this.captureListener = listener;
    }

    @Override
    public boolean writeData(int cmd, final byte[] data) {
        // Returns true for every packet, so the base player listener never logs a write failure
        // for this recorder.
        if (pendingCapture && 2 == cmd) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    savePhoto(data);
                }
            }).start();
        }
        return true;
    }

    private void savePhoto(byte[] data) {
        pendingCapture = false;
        String saveName = LanguageUtil.generatePhotoName();
        String path = StoragePaths.cameraPath + File.separator + saveName;
        // A null packet ends the capture here after disarming, with no callback.
        if (data == null || TextUtils.isEmpty(path)) return;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (fullSize) {
            if (captureListener != null)
                captureListener.onCapture(bitmap);
            return;
        }

        Bitmap thumbnail = BitmapTransformer.resize(bitmap, 256.0F, 144.0F, false);

        // The saved copy is scaled to the screen size at quality 100; outputPath is set below even
        // if saving fails.
        Bitmap scaled = BitmapTransformer.resize(bitmap, app.screenWidth, app.screenHeight);
        if(!LanguageUtil.saveBitmap(app, scaled, path, saveName,100)) {
            Logger.warning(logTag, "bytesToFile: Save picture failed:" + path);
        }

        outputPath = path;
        if (captureListener != null)
            captureListener.onCapture(thumbnail);
    }

    @Override
    public boolean stop() {
        return true;
    }

}

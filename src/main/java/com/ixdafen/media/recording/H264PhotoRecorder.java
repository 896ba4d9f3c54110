/*
 * Grabs one still from an H.264 stream. start() arms a pending capture, and while it is armed
 * writeData hands only cmd 3 packets to handleFrame. The first packet that begins with an SPS unit
 * goes to a frame codec, created on first use, for JPEG conversion. The codec listener decodes the
 * JPEG and either delivers the full bitmap unsaved or saves a screen-sized copy and delivers a
 * 256x144 thumbnail. stop() destroys the codec, so the next capture builds a new one.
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
import com.ixdafen.rxdrone.util.ThreadUtil;
import com.jieli.lib.dv.control.player.Stream;
import com.jieli.media.codec.FrameCodec;
import com.jieli.media.codec.bean.MediaMeta;

import java.io.File;

public final class H264PhotoRecorder extends PhotoRecorder {

    /**
     * Counts packets in a row without an SPS unit; reset on a hit and after each report.
     */
    private int missedFrames = 0;
    private FrameCodec frameCodec = null;

    H264PhotoRecorder(Stream stream) {
        super(stream);
    }

    @Override
    public void start() {
        pendingCapture = true;
    }

    @Override
    public void setOnCaptureListener(BitmapListener listener) {
        this.captureListener = listener;
    }

    private void handleFrame(byte[] frame) {
        // Disarming before conversion means one start() yields at most one conversion, even though
        // further SPS packets keep arriving.
        if (isSpsFrame(frame)) {
            pendingCapture = false;
            missedFrames = 0;
            if (frameCodec == null) {
                frameCodec = new FrameCodec();
                frameCodec.setOnFrameCodecListener(codecListener);
            }
            // The conversion size comes from the current surface, not from the stream itself.
            int[] size = LanguageUtil.calculateVideoSize(LanguageUtil.getSurfaceSize());
            frameCodec.convertToJPG(frame, size[0], size[1], null);
        } else {
            missedFrames++;
            // too many frames without an SPS frame: report to the listener
            if (missedFrames > 30 && captureListener != null) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        captureListener.onStart();
                    }
                });
                missedFrames = 0;
            }
        }
    }

    private final FrameCodec.OnFrameCodecListener codecListener = new FrameCodec.OnFrameCodecListener() {
        @Override
        public void onCompleted(final byte[] data, final MediaMeta mediaMeta) {
            // Decoding, scaling and saving run on a new thread for each result, so onCapture is
            // called from that thread rather than the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    String  saveName = LanguageUtil.generatePhotoName();
                    String path = StoragePaths.cameraPath + File.separator + saveName;

                    // A null result returns here without any callback for that capture.
                    if (data == null || TextUtils.isEmpty(path)) {
                        return;
                    }

                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    // Full-size mode skips saving and leaves outputPath unchanged.
                    if (fullSize) {
                        if (captureListener != null) {
                            captureListener.onCapture(bitmap);
                        }
                        return;
                    }
                    Bitmap thumbnail = BitmapTransformer.resize(bitmap, 256.0F, 144.0F, false);

                    Bitmap scaled = BitmapTransformer.resize(bitmap, app.screenWidth, app.screenHeight, null);
                    if(!LanguageUtil.saveBitmap(app, scaled, path, saveName,100)) {
                        Logger.warning(logTag, "bytesToFile: Save picture failed:" + path);
                    }

                    // outputPath is updated even when saving failed.
                    outputPath = path;

                    if (captureListener != null) {
                        captureListener.onCapture(thumbnail);
                    }
                }
            }).start();
        }

        @Override
        public void onError(String errorMsg) {
            Logger.debug(logTag, "Codec error:" + errorMsg);
            if (captureListener != null) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (captureListener != null)
                            captureListener.onStart();
                    }
                });
            }
        }
    };

    @Override
    public boolean stop() {
        // The listener is detached after destroy and the field is cleared, so handleFrame creates
        // and wires a new codec on the next SPS packet.
        if (frameCodec != null) {
            frameCodec.destroy();
            frameCodec.setOnFrameCodecListener(null);
            frameCodec = null;
        }
        return true;
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public boolean writeData(int cmd, byte[] data) {
        // Always returns true, so the base player listener never logs a write failure for this
        // recorder.
        if (pendingCapture && cmd == 3) {
            handleFrame(data);
        }
        return true;
    }

    private boolean isSpsFrame(byte[] frameData) {
        // Matches the 3-byte start code 00 00 01 or the 4-byte start code 00 00 00 01 followed by
        // 0x67. For example, 00 00 01 67 passes the first inner test and 00 00 00 01 67 passes the
        // second. A packet of exactly five bytes is rejected even when it matches.
        if (frameData != null && frameData.length > 5) {
            //00 00 00 01 67
            byte[] buf = new byte[5];
            System.arraycopy(frameData, 0, buf, 0, buf.length);
            if (buf[0] == 0x00 && buf[1] == 0x00) {
                if (buf[2] == 0x01 && buf[3] == 0x67) {
                    return true;
                }
                return buf[2] == 0x00 && buf[3] == 0x01 && buf[4] == 0x67;
            }
        }
        return false;
    }
}

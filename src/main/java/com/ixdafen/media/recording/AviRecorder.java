/*
 * Records a stream into an AVI file. start() checks free space, builds and configures a fresh
 * wrapper, and reports success through notifyStart. The base class's player listener then pushes
 * each audio and video packet into writeData. Each start replaces any earlier wrapper, and stop()
 * must run for the file to be closed.
 */
package com.ixdafen.media.recording;

import android.text.TextUtils;

import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.jieli.lib.dv.control.player.AviWrapper;
import com.jieli.lib.dv.control.player.Stream;

import java.io.File;

public final class AviRecorder extends StreamRecorder {

    private AviWrapper aviWrapper;

    AviRecorder(Stream stream, VideoConfig config) {
        super(stream);
        this.config = config;
    }

    @Override
    public void start() {
        boolean result = beginRecording();
        if(result) {
            notifyStart();
        }
    }

    /**
     * Posts an error and returns false at the first failed check, so start() only signals onStart
     * once the wrapper is recording.
     */
    private boolean beginRecording() {
        long availableStorage = LanguageUtil.getAvailableStorage();
        // require at least 200 MB of free space
        if (availableStorage < 209715200L) {
            notifyError("Not enough storage space");
            return false;
        }
        // A wrapper left over from an earlier start is stopped here but not closed before it is
        // dropped.
        if (aviWrapper != null) {
            if (aviWrapper.isRecording()) {
                aviWrapper.stopRecording();
            }
            aviWrapper = null;
        }
        String outputDir = StoragePaths.cameraPath;
        String fileName = LanguageUtil.generateFileName(config.type, ".avi");
        String outputPath = outputDir + File.separator + fileName;
        if (TextUtils.isEmpty(outputPath)) {
            notifyError("Output path is incorrect");
            return false;
        }
        Logger.info(logTag, "Output path " + outputPath);
        this.outputPath = outputPath;
        aviWrapper = new AviWrapper();
        // Loop mode hands the wrapper only the directory and skips setPath; otherwise create()
        // takes no argument and the full file path is set afterwards.
        if (config.isLoop) {
            if (!aviWrapper.create(outputDir)) {
                notifyError("Create failed");
                return false;
            }
        } else {
            if (!aviWrapper.create()) {
                notifyError("Create failed");
                return false;
            }
            aviWrapper.setPath(outputPath);
        }
        aviWrapper.setVideoDuration(300L);
        aviWrapper.setOnRecordListener(recordListener);
        aviWrapper.setAudioTrack(config.sampleRate, 1, 16);
        int[] size;
        int videoWidth, videoHeight;
        // Live recording takes its size from the current surface through calculateVideoSize;
        // otherwise the configured surface size is used as given.
        if (config.isLive) {
            size = LanguageUtil.calculateVideoSize(LanguageUtil.getSurfaceSize());
            videoWidth = size[0];
            videoHeight = size[1];
        } else {
            videoWidth = config.mSurfaceWidth;
            videoHeight = config.mSurfaceHeight;
        }
        Logger.info(logTag, "videoWidth: " + videoWidth + ", videoHeight " + videoHeight);
        // A config whose frame rate was never set keeps the default 0 and fails here, after the
        // wrapper has already been created and given its listener.
        if (config.frameRate <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            notifyError("params is incorrect");
            return false;
        }
        aviWrapper.configureVideo(config.frameRate, videoWidth, videoHeight);
        Logger.info(logTag, "videoConfig: " + config);
        aviWrapper.startRecording();
        return true;
    }

    @Override
    public boolean stop() {
        if (aviWrapper != null) {
            if (aviWrapper.isRecording()) {
                aviWrapper.stopRecording();
            }
            // A failed close is only logged, and stop() returns false either way.
            if (!aviWrapper.close()) {
                Logger.debug(logTag, "Avi close failed");
            }
            aviWrapper = null;
        }
        return false;
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public boolean writeData(int cmd, byte[] data) {
        // Writes fail while no wrapper exists, for example before start() or after stop(), and
        // each failed packet is logged.
        boolean result = (aviWrapper != null && aviWrapper.write(cmd, data));
        if (!result) {
            Logger.warning(logTag, "write data failed." + aviWrapper);
        }
        return result;
    }
}

/*
 * Records a stream into an MP4-named file through a MOV wrapper. start() checks free space and
 * derives the segment duration from it. It then sets resolution, frame rate and audio, creates the
 * wrapper on the output path and reports success through notifyStart. Packets from the base player
 * listener reach writeData, and stop() closes the wrapper and clears it.
 */
package com.ixdafen.media.recording;

import android.text.TextUtils;

import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.jieli.lib.dv.control.player.MovWrapper;
import com.jieli.lib.dv.control.player.Stream;

import java.io.File;

public final class MovRecorder extends StreamRecorder {

    private MovWrapper movWrapper = null;

    MovRecorder(Stream stream, VideoConfig config) {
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

    private boolean beginRecording() {
        long availableStorage = LanguageUtil.getAvailableStorage();
        // require at least 200 MB of free space
        if (availableStorage < 209715200L) {
            notifyError("Not enough storage space");
            return false;
        }
        // Counts free space in 60 MB units (62914560 bytes) as minutes, keeps five in reserve,
        // never goes below 1 and caps at 30: 200 MB gives 1, 1 GB gives 17 and a duration of 12,
        // 4 GB gives 68 and 30.
        long maxMinuteSupport = availableStorage / 62914560L;
        // At exactly 35 units the lower branch also gives 30 (35 - 5), so the result rises to 30
        // and stays there.
        int defaultDuration = maxMinuteSupport > 35L ? 30 : Math.max(1, (int) maxMinuteSupport - 5);
        movWrapper = new MovWrapper();
        movWrapper.setVideoDuration(defaultDuration);
        movWrapper.setResolution(config.mSurfaceWidth, config.mSurfaceHeight);
        movWrapper.setOnRecordListener(recordListener);
        // Frame-rate and audio-track failures are only logged; start still goes on.
        if (!movWrapper.setFrameRate(config.frameRate)) {
            Logger.debug(logTag, "Set frame rate failed");
        }
        if (!movWrapper.setAudioTrack(config.sampleRate, 1, 16)) {
            Logger.debug(logTag, "Set audio track failed");
        }
        String fileName = LanguageUtil.generateFileName(config.type, ".mp4");
        // A custom name replaces the generated one for this start only, since it is cleared right
        // after use; it is still joined to the camera directory.
        if(customPath != null) {
            fileName = customPath;
            customPath = null;
        }
        String outputPath = StoragePaths.cameraPath + File.separator + fileName;
        if (TextUtils.isEmpty(outputPath)) {
            notifyError("Output path is incorrect");
            return false;
        }
        Logger.info(logTag, "output path " + outputPath);
        this.outputPath = outputPath;
        // A failed create leaves the new wrapper in the field, so stop() will still try to close
        // it.
        if (!movWrapper.create(outputPath)) {
            notifyError("Create MOV wrapper failed");
            return false;
        }
        Logger.info(logTag, "videoConfig:" + config.toString());
        return true;
    }

    @Override
    public boolean stop() {
        if (movWrapper != null) {
            if (!movWrapper.close()) {
                Logger.debug(logTag, "Mov close failed");
            }
        }
        movWrapper = null;
        // Returns false whether or not close succeeded.
        return false;
    }

    @Override
    public String getOutputPath() {
        return outputPath;
    }

    @Override
    public boolean writeData(int cmd, byte[] data) {
        // Writes fail while no wrapper exists, and each failed packet is logged.
        boolean result = (movWrapper != null && movWrapper.write(cmd, data));
        if (!result) {
            Logger.warning(logTag, "write data failed." + movWrapper);
        }
        return result;
    }
}

/*
 * Keeps one video recorder for the whole process, built on first request from the live config of
 * the current application mode. release() stops and forgets it, so the next request builds a fresh
 * one.
 */
package com.ixdafen.media.recording;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.MediaUtils;
import com.jieli.lib.dv.control.player.RealtimeStream;

public final class RecorderManager {

    private static StreamRecorder recorder;

    private static StreamRecorder createRecorder(RealtimeStream stream) {
        return RecorderFactory.createRecorder(
                stream,
                MediaUtils.getLiveConfig(
                        MainApplication.getInstance().getSettings().getMode()
                )
        );
    }

    /**
     * The stream argument only matters on the call that creates the recorder; later calls return
     * the existing one whatever stream they pass.
     */
    public static StreamRecorder getRecorder(RealtimeStream stream) {
        if (recorder == null) {
            synchronized (RecorderManager.class) {
                if (recorder == null) {
                    recorder = createRecorder(stream);
                }
            }
        }
        return recorder;
    }

    public static void release() {
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }
}

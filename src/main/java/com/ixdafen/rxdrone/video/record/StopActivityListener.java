/*
 * Confirmation handler for the stop-recording dialog on PlaybackActivity. On confirm it stops
 * recording and, through StopActivityRunnable 100 ms later, calls returnBack; cancel does nothing.
 */
package com.ixdafen.rxdrone.video.record;

import com.ixdafen.callback2.ActionListener;
import com.ixdafen.rxdrone.ui.activity.PlaybackActivity;
import com.ixdafen.rxdrone.util.ThreadUtil;

class StopActivityListener implements ActionListener {
    final PlaybackActivity activity;
    StopActivityListener(StopRecordingOperation stopRecordingOperation, PlaybackActivity playbackActivity) {
        activity=playbackActivity;
    }

    @Override
    public void onConfirm() {
        activity.stopRecording();
        ThreadUtil.postDelayed(new StopActivityRunnable(this), 100);
    }

    @Override
    public void onCancel() {

    }
}

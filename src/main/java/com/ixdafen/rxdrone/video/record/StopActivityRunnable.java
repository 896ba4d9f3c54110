/*
 * The delayed step posted by StopActivityListener.onConfirm: it calls returnBack on the listener's
 * PlaybackActivity after stopRecording has run.
 */
package com.ixdafen.rxdrone.video.record;

class StopActivityRunnable implements Runnable {
    final StopActivityListener listener;
    StopActivityRunnable(StopActivityListener stopActivityListener) {
        listener=stopActivityListener;
    }

    @Override
    public void run() {
        listener.activity.returnBack();
    }
}

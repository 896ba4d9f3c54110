/*
 * Holds the current RecordingOperation in a single enum instance and forwards each UI action to
 * it. The same call therefore acts differently while idle or while recording. The state starts as
 * IdleRecordingOperation and changes only through setState. isRecording is true exactly when the
 * state is a StopRecordingOperation.
 */
package com.ixdafen.rxdrone.video.record;

import com.ixdafen.rxdrone.ui.base.BaseActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.roughike.bottombar.BottomBar;

public enum LocalRecording {

    INSTANCE;

    private RecordingOperation userOperation = new IdleRecordingOperation();

    public boolean isRecording() {
        return userOperation instanceof StopRecordingOperation;
    }

    public void gotoFullscreen(final BaseFragment context) {
        userOperation.gotoFullscreen(context);
    }

    public void gotoGallery(final BaseActivity activity, final BottomBar bottomBar) {
        userOperation.gotoGallery(activity, bottomBar);
    }

    public void gotoSettings(final BaseActivity activity, final BottomBar bottomBar) {
        userOperation.gotoSettings(activity, bottomBar);
    }

    public void returnBack(final BaseActivity context) {
        userOperation.returnBack(context);
    }

    /**
     * Any RecordingOperation is accepted. With null, every forwarding method would throw a
     * NullPointerException.
     */
    public void setState(RecordingOperation state) {
        this.userOperation = state;
    }

    public void startRecording(final BaseFragment context) {
        userOperation.startRecording(context);
    }

    public void startRecording(final BaseActivity context) {
        userOperation.startRecording(context);
    }

}

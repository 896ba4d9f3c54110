/*
 * Declares the navigation and recording actions that LocalRecording forwards.
 * IdleRecordingOperation and StopRecordingOperation implement them, and the state in use decides
 * whether an action first asks to stop a running recording.
 */
package com.ixdafen.rxdrone.video.record;

import com.ixdafen.rxdrone.ui.base.BaseActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.roughike.bottombar.BottomBar;

public interface RecordingOperation {

    void gotoFullscreen(BaseFragment context);

    void gotoGallery(BaseActivity activity, BottomBar bottomBar);

    void gotoSettings(BaseActivity activity, BottomBar bottomBar);

    void returnBack(BaseActivity context);

    void startRecording(final BaseFragment context);

    void startRecording(final BaseActivity context);
}

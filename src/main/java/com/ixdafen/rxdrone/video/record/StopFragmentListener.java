/*
 * Confirmation handler for the dialog that StopRecordingOperation.gotoFullscreen shows. On confirm
 * it releases the VideoFragment, and StopFragmentRunnable opens playback 100 ms later; cancel does
 * nothing.
 */
package com.ixdafen.rxdrone.video.record;

import com.ixdafen.callback2.ActionListener;
import com.ixdafen.rxdrone.ui.fragment.VideoFragment;
import com.ixdafen.rxdrone.util.ThreadUtil;

class StopFragmentListener implements ActionListener {
    final VideoFragment fragment;
    StopFragmentListener(StopRecordingOperation stopRecordingOperation, VideoFragment videoFragment) {
        fragment=videoFragment;
    }

    @Override
    public void onConfirm() {
        fragment.release();
        ThreadUtil.postDelayed(new StopFragmentRunnable(this), 100);
    }

    @Override
    public void onCancel() {

    }
}

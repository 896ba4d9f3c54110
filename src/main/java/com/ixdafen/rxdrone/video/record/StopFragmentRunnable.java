/*
 * The delayed step posted by StopFragmentListener.onConfirm: it opens playback on the listener's
 * VideoFragment with a null FileInfo, once release has been called.
 */
package com.ixdafen.rxdrone.video.record;

import com.ixdafen.rxdrone.bean.FileInfo;

class StopFragmentRunnable implements Runnable {
    final StopFragmentListener listener;
    StopFragmentRunnable(StopFragmentListener stopFragmentListener) {
        listener=stopFragmentListener;
    }

    @Override
    public void run() {
        listener.fragment.openPlayback((FileInfo) null);
    }
}

/*
 * Adds a one-shot capture flag and a full-size switch, shared by the photo recorders. Both are
 * volatile because they are read or cleared on threads other than the one that sets them.
 */
package com.ixdafen.media.recording;

import com.ixdafen.callback.BitmapListener;
import com.jieli.lib.dv.control.player.Stream;

public abstract class PhotoRecorder extends StreamRecorder {
    volatile boolean pendingCapture = false;
    volatile boolean fullSize = false;

    PhotoRecorder(Stream stream) {
        super(stream);
    }

    public abstract void setOnCaptureListener(BitmapListener listener);
    public void setFullSize(boolean enable) {
        fullSize = enable;
    }

    public boolean isFullSize() {
        return fullSize;
    }
}

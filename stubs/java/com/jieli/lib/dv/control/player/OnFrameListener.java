/* Stand-in for the JieLi DV device SDK's OnFrameListener. */
package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.PictureInfo;

/**
 * Gets each thumbnail frame on the receiver thread; info is null when its description was
 * unreadable.
 */
public interface OnFrameListener {
    void onFrame(byte[] data, PictureInfo info);
}

/* Stand-in for the JieLi DV device SDK's OnConnectStateListener. */
package com.jieli.lib.dv.control.connect.listener;

/**
 * Told of every change of the control link's state (numbers in Constants), on the main thread.
 */
public interface OnConnectStateListener {
    void onStateChanged(Integer state);
}

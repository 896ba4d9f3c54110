/* Stand-in for the JieLi DV device SDK's OnCompletedListener. */
package com.jieli.lib.dv.control.player;

/**
 * Told on the receiver thread when the device has ended a thumbnail transfer (or the link broke).
 */
public interface OnCompletedListener {
    void onCompleted();
}

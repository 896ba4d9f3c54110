/* Stand-in for the JieLi DV device SDK's OnSendStateListener. */
package com.jieli.lib.dv.control.projection;

/**
 * Told when an outgoing media sender (IntercomManager) stops on an error; event is -1.
 */
public interface OnSendStateListener {
    void onState(int event, String msg);
}

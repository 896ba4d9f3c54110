/* Stand-in for the JieLi DV device SDK's SendResponse. */
package com.jieli.lib.dv.control.connect.response;

/**
 * Result of writing one command, on the main thread: 1 written, 0 not connected, -1 write failed.
 * The device's answer arrives later as a notification.
 */
public interface SendResponse {
    void onResponse(Integer code);
}

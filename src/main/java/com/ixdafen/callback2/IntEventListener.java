/*
 * Listener that receives one int event code per call, with nothing returned.
 */
package com.ixdafen.callback2;

public interface IntEventListener {
    void onEvent(int event);
}

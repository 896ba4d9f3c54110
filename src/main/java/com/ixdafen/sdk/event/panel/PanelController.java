package com.ixdafen.sdk.event.panel;

/**
 * Drives a control panel shown over a screen; destroy lets go of it when the screen goes.
 */
public class PanelController {
    public void destroy() {
    }
}

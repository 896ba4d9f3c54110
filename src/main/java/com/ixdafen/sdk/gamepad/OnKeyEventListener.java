package com.ixdafen.sdk.gamepad;

/**
 * Receives the keys of a game pad paired with the phone, as key codes.
 */
public interface OnKeyEventListener {
    void onKeyEvent(int key);
}

package com.ixdafen.callback2;

import android.os.Message;

/**
 * Both paths receive the android.os.Message: onMessage for a control message, onReset when the
 * sticks are let go.
 */
public interface MessageHandlerCallback {
    void onMessage(Message msg);

    void onReset(Message msg);
}

package com.ixdafen.callback2;

import android.os.Message;

/**
 * Both paths receive the android.os.Message, so errors keep their message context.
 */
public interface MessageHandlerCallback {
    void onMessage(Message msg);

    void onMessageError(Message msg);
}

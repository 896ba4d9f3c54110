/*
 * Forwards each message to a Handler.Callback that is held only weakly, so the handler does not
 * keep the callback alive; once it has been collected, messages are dropped.
 */
package com.ixdafen.rxdrone.util.media;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakCallbackHandler extends Handler {

    private WeakReference<Callback> callbackRef;

    public WeakCallbackHandler(Callback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}

/*
 * Passes a raw Android MotionEvent on to whichever class implements this interface.
 */
package com.ixdafen.callback2;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouch(MotionEvent event);
}

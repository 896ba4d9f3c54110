/*
 * Callback for a capture: notified at start, then handed the captured Bitmap.
 */
package com.ixdafen.callback;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onStart();
    void onCapture(Bitmap bitmap);
}

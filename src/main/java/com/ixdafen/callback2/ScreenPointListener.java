/*
 * Reports a screen point together with an int type value for each change.
 */
package com.ixdafen.callback2;

import android.graphics.Point;

public interface ScreenPointListener {
    void onPointChanged(int type, Point point);
}

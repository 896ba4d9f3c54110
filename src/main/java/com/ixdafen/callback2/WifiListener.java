/*
 * Reports Wi-Fi changes, either as an int state code or as an Android WifiInfo.
 */
package com.ixdafen.callback2;

import android.net.wifi.WifiInfo;

public interface WifiListener {
    void onStateChanged(int state);

    void onInfoChanged(WifiInfo info);
}

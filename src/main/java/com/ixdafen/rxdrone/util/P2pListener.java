/*
 * Callbacks that P2pManager's receiver makes for peer-list and connection changes.
 */
package com.ixdafen.rxdrone.util;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.List;

/**
 * Wi-Fi Direct events reported by P2pManager.
 */
public interface P2pListener {

    void onPeersChanged(List<WifiP2pDevice> peers);

    void onConnectionChanged(WifiP2pInfo info);
}

package com.ixdafen.rxdrone.util;

import android.net.wifi.p2p.WifiP2pManager;

/**
 * Listener that ignores both outcomes of a Wi-Fi P2P request.
 */
class WifiP2pActionListener implements WifiP2pManager.ActionListener {

    @Override
    public void onSuccess() {
        // nothing to do on success
    }

    @Override
    public void onFailure(int reason) {
        // nothing to do on failure
    }
}

/*
 * A lazily created singleton that registers its broadcast receiver once, in the constructor, for
 * peer and connection changes. Peer lists reach the listener as copies. A connection change sets
 * connectedDevice from whatever targetDevice holds at that moment and then forwards the P2P info.
 * connect() reads targetDevice, so setTargetDevice must be called first.
 */
package com.ixdafen.rxdrone.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Wi-Fi Direct link to the device: connects to the chosen peer and reports peer and connection
 * changes to the listener.
 */
@SuppressWarnings("deprecation")
public final class P2pManager {

    private static final String TAG = "P2pManager";
    /**
     * Only written inside the synchronized getInstance.
     */
    private static P2pManager instance;

    private final WifiP2pManager manager;
    private final WifiP2pManager.Channel channel;
    private volatile WifiP2pDevice targetDevice;
    private volatile WifiP2pDevice connectedDevice;
    /**
     * Volatile because the receiver runs on the main looper while setters may be called from other
     * threads.
     */
    private volatile P2pListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                WifiP2pDeviceList peers = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                P2pListener l = listener;
                if (l != null && peers != null) {
                    // A fresh list, so the listener can keep or change it without touching the
                    // broadcast's data.
                    l.onPeersChanged(new ArrayList<>(peers.getDeviceList()));
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                boolean connected = networkInfo != null && networkInfo.isConnected();
                // If the target was changed after connect(), the new target is recorded, not the
                // peer that actually joined.
                connectedDevice = connected ? targetDevice : null;
                P2pListener l = listener;
                if (l != null) {
                    // The info extra may be null, and it is passed on as it is.
                    l.onConnectionChanged(intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO));
                }
            }
        }
    };

    private P2pManager(Context context) {
        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // With no Wi-Fi Direct service, manager is null; connect() checks that before using the
        // channel.
        channel = manager == null ? null : manager.initialize(context, context.getMainLooper(), null);
        IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // From Android 13, RECEIVER_NOT_EXPORTED stops other apps' broadcasts from reaching the
        // receiver. System broadcasts such as these still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static synchronized P2pManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            // Uses the application context so the singleton does not hold on to an activity.
            instance = new P2pManager(app != null ? app : context);
        }
        return instance;
    }

    public void setListener(P2pListener listener) {
        this.listener = listener;
    }

    /**
     * The peer that connect() joins.
     */
    public void setTargetDevice(WifiP2pDevice device) {
        targetDevice = device;
    }

    /**
     * The target peer while the Wi-Fi Direct group is up, else null.
     */
    public WifiP2pDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Asks to join the target peer with push-button setup; the result comes as a connection
     * change.
     */
    public void connect() {
        WifiP2pDevice device = targetDevice;
        if (manager == null || device == null) {
            Logger.debug(TAG, "No Wi-Fi Direct or no target device");
            return;
        }
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // Push-button setup, so no PIN is exchanged.
        config.wps.setup = WpsInfo.PBC;
        try {
            // Returns at once; the outcome arrives later as a connection-change broadcast.
            manager.connect(channel, config, new WifiP2pActionListener());
        } catch (SecurityException e) {
            Logger.warning(TAG, "Wi-Fi Direct permission missing: " + e.getMessage());
        }
    }
}

package com.ixdafen.rxdrone.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.callback2.WifiListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.WifiHelper;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists devices to connect to. Search mode 0 (the default, argument "search_mode") lists the
 * device hotspots in the Wi-Fi scan, whose SSID starts with DEVICE_NAME_PREFIX; a tap joins the
 * hotspot and connects to the device at its gateway. Search mode 1 lists the devices on the
 * phone's own networks (station mode, after the QR code step), found by their answering on the
 * control port; a tap connects to that address. Connecting goes through MainActivity.
 */
public class DeviceListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /** The device client's control port, the one CommunicationService connects to. */
    private static final int CONTROL_PORT = 3333;
    private static final int PROBE_TIMEOUT_MS = 400;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** SSIDs in mode 0, IP addresses in mode 1. */
    private final List<String> devices = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView titleView;
    private int searchMode;
    private ExecutorService probePool;
    private String pendingSsid;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showScanResults();
        }
    };

    private final WifiListener wifiListener = new WifiListener() {
        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onInfoChanged(WifiInfo info) {
            // The hotspot tapped last is joined: its gateway is the device.
            if (pendingSsid != null && info != null && pendingSsid.equals(WifiHelper.formatSsid(info.getSSID()))) {
                pendingSsid = null;
                connect(wifiHelper.getGatewayIp(application));
            }
        }
    };

    /** The mode searched on creation; the station list overrides it. */
    int initialSearchMode() {
        return getArguments() == null ? 0 : getArguments().getInt("search_mode", 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_list, container, false);
        titleView = rootView.findViewById(R.id.device_list_title);
        ListView listView = rootView.findViewById(R.id.device_list_view);
        listView.setEmptyView(rootView.findViewById(R.id.device_list_empty));
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        rootView.findViewById(R.id.start_search_btn).setOnClickListener(this);
        rootView.findViewById(R.id.device_list_switch_search_mode).setOnClickListener(this);
        searchMode = initialSearchMode();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        application.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiHelper.addListener(wifiListener);
        search();
    }

    @Override
    public void onStop() {
        super.onStop();
        application.unregisterReceiver(scanReceiver);
        wifiHelper.removeListener(wifiListener);
        stopProbe();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.device_list_switch_search_mode) {
            searchMode = searchMode == 0 ? 1 : 0;
            search();
        } else if (id == R.id.start_search_btn) {
            search();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = devices.get(position);
        if (searchMode == 1) {
            connect(item);
        } else if (item.equals(wifiHelper.getSsid())) {
            connect(wifiHelper.getGatewayIp(application));
        } else {
            // Joins with the password saved under the SSID; wifiListener connects once joined.
            pendingSsid = item;
            LogHelper.setLogTag(getString(R.string.connecting));
            wifiHelper.connect(item);
        }
    }

    private void connect(String ip) {
        if (getActivity() instanceof MainActivity) {
            LogHelper.setLogTag(getString(R.string.connecting));
            ((MainActivity) getActivity()).connectToDevice(ip);
        }
    }

    private void search() {
        stopProbe();
        devices.clear();
        adapter.notifyDataSetChanged();
        titleView.setText(searchMode == 1 ? R.string.connect_device_in_wlan : R.string.device_list_hotspots);
        if (searchMode == 1) {
            probeLocalNetworks();
        } else {
            WifiManager manager = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (manager != null && !manager.startScan()) {
                // Scans are throttled; the last results still apply.
                showScanResults();
            }
        }
    }

    private void showScanResults() {
        if (searchMode != 0 || !isAdded()) return;
        WifiManager manager = (WifiManager) application.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> results;
        try {
            results = manager == null ? null : manager.getScanResults();
        } catch (SecurityException e) {
            results = null;
        }
        devices.clear();
        if (results != null) {
            for (ScanResult result : results) {
                String ssid = result.SSID;
                if (ssid != null && ssid.startsWith(DEVICE_NAME_PREFIX) && !devices.contains(ssid)) {
                    devices.add(ssid);
                }
            }
        }
        Collections.sort(devices);
        adapter.notifyDataSetChanged();
    }

    /** Tries the control port on every other address of each local IPv4 /24 network. */
    private void probeLocalNetworks() {
        List<InetAddress> targets = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface nif : interfaces == null ? new ArrayList<NetworkInterface>() : Collections.list(interfaces)) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InterfaceAddress address : nif.getInterfaceAddresses()) {
                    InetAddress own = address.getAddress();
                    if (!(own instanceof Inet4Address) || !own.isSiteLocalAddress()) continue;
                    byte[] ip = own.getAddress();
                    for (int host = 1; host < 255; host++) {
                        if (host == (ip[3] & 0xFF)) continue;
                        byte[] other = ip.clone();
                        other[3] = (byte) host;
                        targets.add(InetAddress.getByAddress(other));
                    }
                }
            }
        } catch (IOException e) {
            Logger.warning(tag, "No network interfaces: " + e);
        }
        final ExecutorService pool = Executors.newFixedThreadPool(32);
        probePool = pool;
        for (final InetAddress target : targets) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(target, CONTROL_PORT), PROBE_TIMEOUT_MS);
                    } catch (IOException e) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String ip = target.getHostAddress();
                            if (probePool == pool && !devices.contains(ip)) {
                                devices.add(ip);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        pool.shutdown();
    }

    private void stopProbe() {
        if (probePool != null) {
            probePool.shutdownNow();
            probePool = null;
        }
    }
}

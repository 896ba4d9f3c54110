package com.ixdafen.rxdrone.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.ixdafen.callback2.WifiListener;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wi-Fi state and connections to the device's access point. The Wi-Fi broadcasts handled in
 * BaseActivity report through onWifiConnected and onWifiError, which pass them on to the
 * registered WifiListeners.
 */
@SuppressWarnings("deprecation")
public class WifiHelper {

    private static final String TAG = "WifiHelper";
    /**
     * Error codes also sent by BaseActivity: Wi-Fi is off or disconnected, and the active network
     * is not Wi-Fi.
     */
    private static final int ERROR_WIFI_DISCONNECTED = 61174;
    private static final int ERROR_NOT_WIFI = 61169;

    private static WifiHelper instance;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final List<WifiListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * SSID last asked for with connectToWifi or connect.
     */
    private volatile String targetSsid;
    private ConnectivityManager.NetworkCallback networkCallback;

    private WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new WifiHelper(app != null ? app : context);
        }
    }

    public static WifiHelper getInstance(Context context) {
        init(context);
        return instance;
    }

    /**
     * type 0 checks the location permission, without which Android hides the SSID; any other
     * type checks the permission to change Wi-Fi state.
     */
    public static boolean checkPermission(Context context, int type) {
        String permission = type == 0 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.CHANGE_WIFI_STATE;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An SSID without its surrounding quotes; "" for none or the system's unknown SSID.
     */
    public static String formatSsid(String ssid) {
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * An IPv4 address held as Android's little-endian int, as a dotted quad.
     */
    static String formatIp(int ip) {
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xFF, (ip >> 8) & 0xFF, (ip >> 16) & 0xFF, (ip >> 24) & 0xFF);
    }

    public void addListener(WifiListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(WifiListener listener) {
        listeners.remove(listener);
    }

    public void onWifiConnected(WifiInfo info) {
        for (WifiListener listener : listeners) {
            listener.onInfoChanged(info);
        }
    }

    public void onWifiError(int code) {
        Logger.debug(TAG, "Wi-Fi error " + code);
        for (WifiListener listener : listeners) {
            listener.onStateChanged(code);
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public String getSsid() {
        WifiInfo info = getConnectionInfo();
        return info == null ? "" : formatSsid(info.getSSID());
    }

    /**
     * The gateway of the current Wi-Fi network (the device when joined to its access point);
     * "0.0.0.0" when unknown.
     */
    public String getGatewayIp(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = manager == null ? null : manager.getDhcpInfo();
        return formatIp(dhcpInfo == null ? 0 : dhcpInfo.gateway);
    }

    /**
     * True while Wi-Fi is connected to the network last asked for with connectToWifi or connect.
     */
    public boolean isConnected() {
        String target = targetSsid;
        return target != null && isWifiConnected() && target.equals(getSsid());
    }

    private boolean isWifiConnected() {
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true;
                }
            }
            return false;
        }
        android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Joins the network ssid with password pwd (an open network when pwd is empty). From Android
     * 10 on, the system asks the user and the app's traffic is bound to that network.
     */
    public void connectToWifi(Context context, String ssid, String pwd) {
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        targetSsid = ssid;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestNetwork(ssid, pwd);
            return;
        }
        if (wifiManager == null) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        int id = findNetworkId(ssid);
        if (id == -1 || !TextUtils.isEmpty(pwd)) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            if (TextUtils.isEmpty(pwd)) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                config.preSharedKey = "\"" + pwd + "\"";
            }
            if (id != -1) {
                config.networkId = id;
                id = wifiManager.updateNetwork(config);
            } else {
                id = wifiManager.addNetwork(config);
            }
        }
        if (id == -1) {
            Logger.warning(TAG, "Cannot configure " + ssid);
            return;
        }
        wifiManager.disconnect();
        wifiManager.enableNetwork(id, true);
        wifiManager.reconnect();
    }

    /**
     * Joins ssid again with the password saved under that SSID, if any.
     */
    public void connect(String ssid) {
        connectToWifi(context, ssid, PrefsUtil.getPrefs(context).getString(ssid, null));
    }

    /**
     * Drops the saved configuration of ssid, and the request for it from Android 10 on.
     */
    public void forgetNetwork(String ssid) {
        if (ssid == null) {
            return;
        }
        if (ssid.equals(targetSsid)) {
            releaseRequest();
            targetSsid = null;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && wifiManager != null) {
            int id;
            while ((id = findNetworkId(ssid)) != -1) {
                if (!wifiManager.removeNetwork(id)) {
                    break;
                }
            }
            wifiManager.saveConfiguration();
        }
    }

    /**
     * Reports the current Wi-Fi state through onWifiConnected or onWifiError.
     */
    public void refresh() {
        if (!isWifiEnabled()) {
            onWifiError(ERROR_WIFI_DISCONNECTED);
        } else if (!isWifiConnected()) {
            onWifiError(ERROR_NOT_WIFI);
        } else {
            onWifiConnected(getConnectionInfo());
        }
    }

    /**
     * Forgets the target network and releases the network request.
     */
    public void reset(Context context) {
        releaseRequest();
        targetSsid = null;
    }

    private int findNetworkId(String ssid) {
        List<WifiConfiguration> configs;
        try {
            configs = wifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            return -1;
        }
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (ssid.equals(formatSsid(config.SSID))) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }

    private synchronized void requestNetwork(String ssid, String pwd) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || connectivityManager == null) {
            return;
        }
        releaseRequest();
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (!TextUtils.isEmpty(pwd)) {
            specifier.setWpa2Passphrase(pwd);
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                connectivityManager.bindProcessToNetwork(network);
                onWifiConnected(getConnectionInfo());
            }

            @Override
            public void onLost(Network network) {
                connectivityManager.bindProcessToNetwork(null);
                onWifiError(ERROR_WIFI_DISCONNECTED);
            }

            @Override
            public void onUnavailable() {
                onWifiError(ERROR_WIFI_DISCONNECTED);
            }
        };
        connectivityManager.requestNetwork(request, networkCallback);
    }

    private synchronized void releaseRequest() {
        if (networkCallback != null && connectivityManager != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                Logger.debug(TAG, "Callback already released");
            }
            connectivityManager.bindProcessToNetwork(null);
        }
        networkCallback = null;
    }
}

/*
 * Base for the app's activities, handling language, Wi-Fi state and fragment swaps. onCreate fills
 * the static app and wifiHelper fields and registers with the event bus; the saved language is
 * applied at base context attach, on each start and on configuration change. While started, each
 * activity keeps a WifiStateReceiver on the application context that turns Wi-Fi, supplicant,
 * signal and connectivity broadcasts into WifiHelper callbacks, flags on the application and
 * signal level broadcasts. A static count of started activities sets the foreground flag, which
 * gates starting CommunicationService with command 2 when Wi-Fi is lost or the remembered SSID
 * changes.
 */
package com.ixdafen.rxdrone.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.EventBusManager;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LocaleUtils;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.WifiHelper;

public abstract class BaseActivity extends FragmentActivity implements ActivityCallback {
    /**
     * Shared by all subclasses and the receiver; null until the first activity runs onCreate.
     */
    public static MainApplication app;
    /**
     * Singleton for the application, set alongside app in onCreate.
     */
    public static WifiHelper wifiHelper;
    /**
     * Set in onStart and cleared in onStop once no activity remains started. The communication
     * service is started from here only while this is true.
     */
    protected static boolean foreground;
    /**
     * Activities between onStart and onStop. Example: A starts (1), B starts (2), A stops (1,
     * still foreground), B stops (0, foreground false).
     */
    private static int startedCount;
    /**
     * Subclass simple name, used as the log tag.
     */
    protected String tag = getClass().getSimpleName();
    /**
     * Created on the first registration and dropped in onStop, so each start gets a new receiver.
     */
    private WifiStateReceiver wifiReceiver;

    /**
     * Static nested so it holds no activity reference; it still reads the outer static app and
     * foreground fields.
     */
    private static class WifiStateReceiver extends BroadcastReceiver {

        WifiHelper wifiHelper;

        WifiStateReceiver(WifiHelper wifiHelper2) {
            wifiHelper = wifiHelper2;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or empty action is ignored.
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "android.net.wifi.WIFI_STATE_CHANGED":
                            // A missing extra reads as -1, which matches no Wi-Fi state, so only
                            // an explicit disabled state acts.
                            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                            Logger.info("BaseActivity","WIFI状态-wifiState:" + wifiState);
                            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {  //WIFI未開啟
                                // Wi-Fi switched off: report the error, clear the flag and start
                                // the service unless it already runs or no activity is started.
                                wifiHelper.onWifiError(61174);
                                app.wifiConnected = false;
                                if (!app.isServiceRunning() && foreground) {
                                    Intent intent3 = new Intent(app.getApplicationContext(), CommunicationService.class);
                                    intent3.putExtra("service_command", 2);
                                    // From API 26 a foreground service start is used, since the
                                    // platform restricts starting services from the background.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) app.startForegroundService(intent3);
                                    else app.startService(intent3);
                                }
                            }
                            return;
                        case "android.net.wifi.STATE_CHANGE":
                            // The platform adds the WifiInfo extra to this broadcast when the
                            // state is connected.
                            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                            WifiInfo wifiInfo2 = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                            if (networkInfo == null) {
                                Logger.info("BaseActivity", "ConnectdDevice- networkInfo is null");
                                // No network info: only the error is reported, and the flags are
                                // left as they were.
                                wifiHelper.onWifiError(61168);

                            } else {
                                //仅连上wifi才触发
                                boolean deviceConnected = networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
                                if (deviceConnected) {
                                    int networkType = networkInfo.getType();
                                    // Connected, but not over Wi-Fi: both connection flags are
                                    // cleared.
                                    if (networkType != ConnectivityManager.TYPE_WIFI) {
                                        Logger.info("BaseActivity","ConnectdDevice- networkType is not TYPE_WIFI");
                                        wifiHelper.onWifiError(61169);

                                        app.wifiConnected = false;
                                        app.deviceConnected = false;

                                    } else {
                                        // Connected over Wi-Fi with a known SSID counts as
                                        // connected.
                                        if (wifiInfo2 != null && !TextUtils.isEmpty(wifiInfo2.getSSID())) {

                                            app.wifiConnected = true;

                                            Logger.info("BaseActivity","ConnectdDevice- NETWORK_STATE_CHANGED_ACTION");
                                            wifiHelper.onWifiConnected(wifiInfo2);

                                            // Five levels give 0 to 4; for example an RSSI of -50
                                            // dBm maps to 4 and -100 dBm to 0.
                                            int strength = WifiManager.calculateSignalLevel(wifiInfo2.getRssi(), 5);// 获取wifi连接强度

                                            //发送广播通知
                                            Intent intent2 = new Intent("com.rxdrone_rssi");
                                            // The level goes out both as a broadcast and in
                                            // app.signalLevel.
                                            intent2.putExtra("com.rxdrone_rssi_num",strength);
                                            app.sendBroadcast(intent2);
                                            app.signalLevel = strength;
                                            Logger.info("BaseActivity"," strength 1 = " + strength);

                                        } else {
                                            Logger.info("BaseActivity","ConnectdDevice- wifiInfo is  empty or ssid is null");

                                            // Without an SSID, the connection is judged from the
                                            // device IP address instead.
                                            BaseActivity.updateWifiState();
                                            wifiHelper.onWifiError(61170);

                                        }
                                    }
                                } else {
                                    // Any detailed state other than CONNECTED is handled like
                                    // Wi-Fi being switched off.
                                    wifiHelper.onWifiError(61174);
                                    app.wifiConnected = false;
                                    if (!app.isServiceRunning() && foreground) {
                                        Intent intent3 = new Intent(app.getApplicationContext(), CommunicationService.class);
                                        intent3.putExtra("service_command", 2);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) app.startForegroundService(intent3);
                                        else app.startService(intent3);
                                    }
                                    Logger.info("BaseActivity","CONNECTIVITY=ERROR_WIFI_IS_DISCONNECTED断开");
                                }
                            }
                            return;
                        case "android.net.wifi.supplicant.STATE_CHANGE":
                            SupplicantState parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                            // A missing error extra reads as -1.
                            int integerExtra = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                            Logger.info("BaseActivity", "ConnectdDevice- supplicantError=" + integerExtra + ", state=" + parcelableExtra);
                            // Error 1 is WifiManager.ERROR_AUTHENTICATING; on that error with a
                            // drop to DISCONNECTED the remembered network is forgotten and its
                            // saved entries removed.
                            if (SupplicantState.DISCONNECTED.equals(parcelableExtra) && integerExtra == 1) {
                                wifiHelper.onWifiError(61171);
                                // The remembered SSID doubles as the key of its own saved entry,
                                // which is removed as well.
                                String string = PrefsUtil.getPrefs(app).getString("current_wifi_ssid", null);
                                if (!TextUtils.isEmpty(string)) {
                                    wifiHelper.forgetNetwork(string);
                                    PrefsUtil.remove(app, string);
                                    PrefsUtil.remove(app, "current_wifi_ssid");
                                }
                            }
                            return;
                        case "android.net.wifi.RSSI_CHANGED":
                            //監聽wifi的訊號強度
                            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                            // The current connection is read from the system instead of the
                            // intent; a null BSSID means no access point is associated, and then
                            // nothing is sent.
                            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            if (connectionInfo.getBSSID() != null) {
                                connectionInfo.getRssi();
                                // Same five-level scale as in the network state branch.
                                int strength3 = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 5);
                                Logger.info("BaseActivity"," strength = " + strength3);

                                //發送廣播通知
                                Intent intent2 = new Intent("com.rxdrone_rssi");
                                intent2.putExtra("com.rxdrone_rssi_num",strength3);
                                app.sendBroadcast(intent2);
                                app.signalLevel = strength3;
                            }

                            return;
                        case "android.net.conn.CONNECTIVITY_CHANGE":
                            // With Wi-Fi off, the first error is 61172 when the permission check
                            // fails and 61169 otherwise, and 61174 always follows.
                            if (!wifiHelper.isWifiEnabled()) {
                                int wifiErrCode = 61169;
                                if (!WifiHelper.checkPermission(app, 0)) wifiErrCode = 61172;
                                wifiHelper.onWifiError(wifiErrCode);
                                wifiHelper.onWifiError(61174);
                            } else {
                                NetworkInfo activeNetworkInfo = null;
                                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                if (connectivityManager != null) {
                                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                                    // Networks are listed for logging only.
                                    Network[] allNetworks = connectivityManager.getAllNetworks();
                                    for (Network network : allNetworks) {
                                        Logger.info("测试USB","network=" + network.toString());
                                    }
                                }
                                // No active network, or one that is not Wi-Fi, reports an error
                                // without touching the flags.
                                if (activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                                    wifiHelper.onWifiError(61169);
                                    Logger.debug("BaseActivity","ConnectdDevice- Don't have Wifi Connection");
                                } else {
                                    WifiInfo wifiStateInfo = wifiHelper.getConnectionInfo();
                                    // No connection info: return with flags unchanged.
                                    if (wifiStateInfo == null) {
                                        return;
                                    }
                                    Logger.info("BaseActivity","ConnectdDevice- Have Wifi Connection:" + wifiStateInfo.getSSID());
                                    wifiHelper.onWifiConnected(wifiStateInfo);
                                    app.wifiConnected = true;
                                }
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    /**
     * Registered on the application context in onStart and unregistered in onStop, so each start
     * pairs with one stop.
     */
    private void registerWifiReceiver() {
        if (wifiReceiver == null) wifiReceiver = new WifiStateReceiver(wifiHelper);
        IntentFilter wifiFilter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        wifiFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        wifiFilter.addAction("android.net.wifi.RSSI_CHANGED");
        wifiFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        MainApplication.getInstance().registerReceiver(wifiReceiver, wifiFilter);
    }

    /**
     * Decides the connection by comparing the device IP address with a few fixed addresses, one of
     * which depends on app.deviceType being 1. A match sets the connected flag and reports the
     * current connection; anything else clears the flag and reports an error. Needs app and
     * wifiHelper set, since it reads both.
     */
    protected static void updateWifiState() {

        Context applicationContext = MainApplication.getInstance().getApplicationContext();
        MainApplication.getInstance();
        WifiManager systemService = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        String ipAddress = LanguageUtil.getIpAddress(MainApplication.getInstance().getApplicationContext());

        WifiInfo connectionInfo = systemService.getConnectionInfo();
        String ssid = connectionInfo != null ? connectionInfo.getSSID() : "";
        // Strips the quotes the platform puts around UTF-8 SSIDs, so a quoted abc becomes abc.
        if (ssid != null && ssid.endsWith("\"") && ssid.startsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }

        String gatewayIP = "192.168.70.1";
        if (app.deviceType == 1) {
            gatewayIP = "192.168.80.1";
        }

        // getIpAddress must not return null, as equals is called on its result.
        if (ipAddress.equals("192.168.81.1") || ipAddress.equals(gatewayIP) || ipAddress.equals("192.168.1.1")) {
            app.wifiConnected = true;
            wifiHelper.onWifiConnected(systemService.getConnectionInfo());
        } else if (ipAddress.equals("192.168.80.1")) {
            app.wifiConnected = true;
            wifiHelper.onWifiConnected(systemService.getConnectionInfo());
        } else {
            app.wifiConnected = false;
            wifiHelper.onWifiError(61170);
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {
        if (configuration != null) {
            int i = configuration.uiMode;
            configuration.setTo(getBaseContext().getResources().getConfiguration());
            configuration.uiMode = i;
        }
        super.applyOverrideConfiguration(configuration);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The wrapper's configuration holds the saved language and is captured for the override
        // below.
        Context wrapWithSavedLanguage = LocaleUtils.wrapWithSavedLanguage(context);
        final Configuration localizedConfig = wrapWithSavedLanguage.getResources().getConfiguration();
        // Keeps the localized configuration when an override configuration is applied
        super.attachBaseContext(new ContextThemeWrapper(wrapWithSavedLanguage, R.style.Base_Theme_AppCompat_Empty) {
            @Override
            public void applyOverrideConfiguration(Configuration configuration) {
                if (configuration != null) {
                    configuration.setTo(localizedConfig);
                }
                super.applyOverrideConfiguration(configuration);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.info(tag,"onConfigurationChanged setPortrait= " + newConfig.orientation);

        // "-1" means no saved language, and the new configuration goes to super as is. Otherwise
        // the saved locale is written into the resources first, so a rotation keeps the chosen
        // language.
        String string = PrefsUtil.getPrefs(app.getApplicationContext()).getString("language_code", "-1");
        if (!"-1".equals(string)) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            Configuration configuration = getResources().getConfiguration();
            configuration.locale = LanguageUtil.toLocale(string);
            getResources().updateConfiguration(configuration, displayMetrics);
            super.onConfigurationChanged(getResources().getConfiguration());
        } else {
            super.onConfigurationChanged(newConfig);
        }
        // Recorded on either path for code that reads the orientation from the application.
        app.currentOrientation = newConfig.orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static fields are reassigned on every create; subclasses must call super.onCreate before
        // using them.
        app = MainApplication.getInstance();
        wifiHelper = WifiHelper.getInstance(app);
        EventBusManager.getInstance().register(this);
        // Each new activity marks user_operation true in preferences.
        PrefsUtil.putBoolean(app, "user_operation", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusManager.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a remembered SSID exists and differs from the current one, the remembered SSID and
        // IP are cleared and the service is started if idle. onResume follows onStart, so
        // foreground is already true here.
        String ssid = wifiHelper.getSsid();
        String string = PrefsUtil.getPrefs(app).getString("current_wifi_ssid", null);
        Logger.warning("BaseActivity", "ConnectdDevice- onResume: ssid=" + ssid + ", cSSID=" + string);
        if (!TextUtils.isEmpty(string)) {
            if (!string.equals(ssid)) {
                PrefsUtil.putBoolean(app, "user_operation", true);
                PrefsUtil.remove(app, "current_wifi_ssid");
                PrefsUtil.remove(app, "current_ip");
                if (!app.isServiceRunning() && foreground) {
                    Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
                    intent.putExtra("service_command", 2);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        app.startForegroundService(intent);
                    } else {
                        app.startService(intent);
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counted before foreground is set so onStop can tell when the last activity stops.
        startedCount++;
        foreground = true;
        String string = PrefsUtil.getPrefs(app.getApplicationContext()).getString("language_code", "-1");
        // The saved language is applied on every start.
        LanguageUtil.applyLanguage(this, string);
        registerWifiReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        // Foreground only turns false when the last started activity stops.
        foreground = startedCount > 0;
        WifiStateReceiver wifiStateReceiver = this.wifiReceiver;
        if (wifiStateReceiver != null) {
            MainApplication.getInstance().unregisterReceiver(wifiStateReceiver);
            // Cleared so the next onStart builds and registers a fresh receiver.
            this.wifiReceiver = null;
        }
    }

    /**
     * Does nothing for a null fragment or a finishing or destroyed activity. Each replacement uses
     * slide animations, gets a tag only when name is non-empty, and joins the back stack so Back
     * restores the previous fragment. commitAllowingStateLoss lets a commit made after state
     * saving go through instead of throwing.
     */
    public void replaceFragment(int containerId, Fragment newFragment, String name) {
        if (newFragment != null && !isFinishing() && !isDestroyed()) {
            FragmentManager fm = this.getSupportFragmentManager();
            if (fm != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_top, R.anim.slide_out_bottom);
                if (transaction != null) {
                    if (!TextUtils.isEmpty(name)) {
                        transaction.replace(containerId, newFragment, name);
                    } else {
                        transaction.replace(containerId, newFragment);
                    }
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Replaces without a tag.
     */
    public void replaceFragment(int containerId, Fragment fragment) {
        replaceFragment(containerId, fragment, null);
    }
}

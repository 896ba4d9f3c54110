/*
 * Drives the home screen: it inflates the home layout, picks a background and label visibility
 * from the channel value, shows the version and device-type labels, and sends every tap through
 * one onClick handler. The start-flying buttons use the Wi-Fi gateway address and the device
 * client state to decide whether to open VideoFragment, open VideoIcatchFragment, or start a
 * connection first. A broadcast receiver registered in onActivityCreated passes language, location
 * and permission events to the labels and the map view. The fragment's lifecycle callbacks forward
 * to the RxMapView. onResume and onConfigurationChanged apply the orientation by switching which
 * start button and separators are shown.
 */
package com.ixdafen.rxdrone.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.ui.activity.MainActivity;
import com.ixdafen.rxdrone.ui.activity.me.DeviceSettingActivity;
import com.ixdafen.rxdrone.ui.base.BaseActivity;
import com.ixdafen.rxdrone.ui.base.BaseFragment;
import com.ixdafen.rxdrone.ui.widget.RxMapView;
import com.ixdafen.rxdrone.ui.widget.media.IjkVideoView;
import com.ixdafen.rxdrone.util.ActivityCallback;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.P2pListener;
import com.ixdafen.rxdrone.util.P2pManager;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.WifiHelper;

import java.net.InetAddress;
import java.util.List;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    private RxMapView rxMapView;

    /**
     * Taps on the app version label are timed against this value. A tap more than 1200 ms after
     * the previous one resets debugClickCount.
     */
    private long lastClickTime;
    /**
     * Counts quick taps on the version label. The first tap of a burst resets it to 0, so the
     * count reaches 5, and debug flight toggles, on the sixth tap in a row with each tap under
     * 1200 ms after the last.
     */
    private int debugClickCount = 0;

    private ImageView goToWifiIcon;
    private TextView wifiNameText;
    private TextView goToVideoText;
    private TextView goToVideoText1;
    private ImageView goToAlbumIcon;
    private LinearLayout homeLayout;
    private TextView passwordText;
    private TextView operationText;
    private TextView personalCenterText;
    private TextView forumText;
    private ImageView websiteIcon;
    private ImageView cityImage;
    private TextView cityText;
    private ImageView backgroundImage;
    private TextView appVersionText;
    private TextView uavVersionText;
    private TextView deviceTypeText;

    String videoUri = "";
    /**
     * Starts true and is cleared by the first start tap that triggers a location permission
     * request. Only that one tap is swallowed; later taps go on even if the request still returns
     * true.
     */
    private boolean firstDialogShown = true;

    /**
     * Bound to the main looper and created in onActivityCreated. The receiver and updateUavVersion
     * post through it, so neither may run before onActivityCreated.
     */
    private Handler handler;
    /**
     * Time of the last connectToDevice call made from a start tap. It is compared against the
     * current time so that a client in state 2 is closed only when more than 5000 ms have passed.
     */
    private long lastConnectAttempt;

    private View separator0;
    private View separator1;
    private View separator2;
    private View separator3;

    /**
     * Fetched lazily from the application context on the first call to getConnectedIp.
     */
    WifiManager wifiManager;
    // 监听语言切换、定位更新和权限授予
    private final BroadcastReceiver appEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no action are ignored. The action is checked with three separate
            // ifs, not else-ifs, but each action string matches at most one of them.
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if ("com.rxdrone_language_change".equals(action)) {
                // The refresh runs 500 ms later and checks isAdded first, because the fragment can
                // be detached during the delay and getString would then throw.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            refreshTexts();
                        }
                    }
                }, 500);
            }
            if ("com.rxdrone_location".equals(action)) {
                // Both map calls use the coordinates stored on the application. The address text
                // reaches cityText through mapCallback.onAddressFound.
                if (application.location != null) {
                    if (rxMapView != null) {
                        rxMapView.moveToLocation(application.location.getLatitude(), application.location.getLongitude());
                        rxMapView.requestAddress(application.location.getLatitude(), application.location.getLongitude());
                    }
                }
            }

            // 地图申请权限
            if ("com.rxdrone_permission".equals(action)) {
                // The map view can be null here because onDestroyView clears it.
                if (rxMapView != null) {
                    rxMapView.restartLocation();
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        // 检查启动mode, 检查模式
        Bundle args = getArguments();
        if (args != null) {
            // With no argument the mode defaults to 0, and the P2P listener callbacks act only in
            // mode 0. With no arguments bundle at all, the application's mode is left unchanged.
            int mode = args.getInt("search_mode", 0);

            // 记录当前主页的模式
            application.setMode(mode);
            Logger.debug(TAG, "onActivityCreated: mode=" + mode);
        }
        // Builds an android.resource URI from this package name and a fixed numeric resource id.
        videoUri = "android.resource://" + getActivity().getPackageName() + "/2131689482";

        IntentFilter filter = new IntentFilter("com.rxdrone_language_change");
        filter.addAction("com.rxdrone_location");
        filter.addAction("com.rxdrone_permission");
        // Registered on the application object, not the activity, so onDestroyView must unregister
        // from the same MainApplication instance.
        MainApplication.getInstance().registerReceiver(appEventReceiver, filter);
        handler = new Handler(Looper.getMainLooper(), null);
    }

    @Override
    public void onClick(View v) {
        // The version label is handled before the fast-click guard, so rapid taps still count.
        // Afterwards it still passes the guard, plays the click sound and matches no later branch.
        if (appVersionText == v) {
            // Example: with a previous tap at t=1000, a tap at t=2100 is 1100 ms later, so the
            // count goes up. A tap at t=2300 is 1300 ms later, so the count goes back to 0.
            if ((lastClickTime + 1200) <= System.currentTimeMillis()) {
                debugClickCount = 0;
            } else {
                debugClickCount += 1;
                // The test is equality, so taps beyond the fifth push the count past 5 without
                // toggling again. The delayed reset below sets it back to 0 after 1200 ms.
                if (debugClickCount == 5) {
                    application.debugFly = !application.debugFly;
                    // The new state is saved under "debug_fly" so it outlasts the session.
                    PrefsUtil.put(application, "debug_fly", application.debugFly);
                    if (application.debugFly) {
                        LogHelper.showToast(getString(R.string.debug_mode_on));
                    } else {
                        LogHelper.showToast(getString(R.string.debug_mode_off));
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            debugClickCount = 0;
                        }
                    }, 1200);
                }
            }
            lastClickTime = System.currentTimeMillis();
        }
        // Any tap that LanguageUtil.isFastClick(500) rejects stops here, before the click sound
        // and any navigation.
        if(LanguageUtil.isFastClick(500)) {
            return;
        }

        SoundPlayer.getInstance().playEffect(2);

        if (passwordText == v) {
            openDeviceSettings();

        } else if (goToWifiIcon == v || wifiNameText == v) {
            openWifiSettings();

        } else if (goToVideoText == v || goToVideoText1 == v) {
            // When requestLocationPermission returns true, the first such tap only clears
            // firstDialogShown and does nothing else.
            if (((MainActivity) getActivity()).requestLocationPermission() && firstDialogShown) {
                firstDialogShown = false;
                return;
            }

            String connectedIp = getConnectedIp();
            BaseActivity baseActivity = (BaseActivity) getActivity();
            // If the shared wifiHelper already reports a connection, the video screen opens
            // without any gateway checks.
            boolean ret = BaseActivity.wifiHelper.isConnected();

            if (ret) {
                showVideo();
                return;
            }

            // getConnectedIp returns an empty string when there is no connection info; in that
            // case the else branch opens the video screen directly.
            if (!TextUtils.isEmpty(connectedIp)) {
                String snapGD = application.deviceType == 1? "192.168.80.1" : "192.168.70.1";
                if (BaseActivity.wifiHelper.getGatewayIp(application).equals("192.168.81.1") || BaseActivity.wifiHelper.getGatewayIp(application).equals(snapGD)
                    || BaseActivity.wifiHelper.getGatewayIp(application).equals("192.168.1.1")) {
                    // If the device is already ready, the Icatch video screen opens. Otherwise the
                    // tap starts connectToCamera with the gateway address and shows a "connecting"
                    // toast.
                    if (application.deviceReady) {
                        showIcatchVideo();
                        return;
                    }
                    ((MainActivity) getActivity()).connectToCamera(connectedIp);
                    LogHelper.showToast(R.string.connecting);
                    return;
                } else if (BaseActivity.wifiHelper.getGatewayIp(application).equals("192.168.80.1")) {
                    Logger.info(TAG, "ConnectdDevice- connectState ip =" + DeviceClientHolder.getClient().getAddress());

                    if (application.deviceReady) {
                        showVideo();
                        return;
                    } else {
                        LogHelper.showToast(R.string.connecting);
                        long curr = System.currentTimeMillis();
                        // Example: lastConnectAttempt starts at 0, so a client in state 2 is
                        // closed on the first tap. If state 2 is seen again within 5000 ms of an
                        // attempt, the code falls through to the isConnected check. A client in
                        // state 1 gets a new connectToDevice call, and the time of that attempt is
                        // recorded.
                        if ((DeviceClientHolder.getClient().getState() == 2) && (curr - lastConnectAttempt > 5000)) {
                            DeviceClientHolder.getClient().close();
                        } else if (DeviceClientHolder.getClient().isConnected()) {
                            if(!application.deviceReady){
                                DeviceClientHolder.getClient().close();
                            }
                        } else if (DeviceClientHolder.getClient().getState() == 1) {
                            ((MainActivity) getActivity()).connectToDevice(connectedIp);
                            lastConnectAttempt = curr;
                        }
                    }
                    return;

                } else {
                    // A gateway that matches none of the known addresses opens the standard video
                    // screen.
                    showVideo();
                    return;
                }
        } else {
                showVideo();
            }

        } else if (goToAlbumIcon == v) {
            ((MainActivity) getActivity()).openGallery();
        }else if (operationText == v) {
            // Opens the device settings activity at page index 2, the same index showVideo uses on
            // first run, sliding in from the bottom.
            DeviceSettingActivity.startWithFragment(getActivity(),2);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
        } else if (personalCenterText == v) {

            showPersonalCenter();
        } else if (forumText == v || websiteIcon == v) {

            Intent enterWeb = new Intent(Intent.ACTION_VIEW);
            enterWeb.setData(Uri.parse("http://www.drone-maker.example/"));
            startActivity(enterWeb);
        } else if (deviceTypeText == v) {
            // The device type cannot change while a device is connected. A long toast, in Chinese,
            // tells the user to disconnect first.
            if (((MainActivity)getActivity()).isDeviceConnected()) {
                LogHelper.showLongToast("请断开设备后设置设备类型");
                return;
            }

            // Toggles between 0 and 1; any non-zero value becomes 0. The label mapping (1 to
            // "IC4K-80", otherwise "IC4K-81") must match the one in onCreateView. The value is
            // saved under key_device_type.
            if (application.deviceType == 0) {
                application.deviceType = 1;
                deviceTypeText.setText("IC4K-80");
            } else {
                application.deviceType = 0;
                deviceTypeText.setText("IC4K-81");
            }
            PrefsUtil.put(this.application.getApplicationContext(), "key_device_type", application.deviceType);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 添加动态转换
        int orientation = newConfig.orientation;
        // Orientation values other than portrait or landscape leave the layout as it is.
        adjustLayoutForRotation(orientation);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        goToWifiIcon = view.findViewById(R.id.go_to_wifi);
        wifiNameText = view.findViewById(R.id.home_wifi_name);
        goToVideoText = view.findViewById(R.id.go_to_video);
        goToVideoText1 = view.findViewById(R.id.go_to_video1);
        goToAlbumIcon = view.findViewById(R.id.go_to_album);
        homeLayout = view.findViewById(R.id.home_ll);
        passwordText = view.findViewById(R.id.tv_change_password);
        operationText = view.findViewById(R.id.home_operation);
        personalCenterText = view.findViewById(R.id.home_personal_center);
        forumText = view.findViewById(R.id.home_website);

        websiteIcon = view.findViewById(R.id.home_website_1);
        cityImage = view.findViewById(R.id.home_city_img);
        cityText = view.findViewById(R.id.home_city_text);
        appVersionText = view.findViewById(R.id.home_app_version);
        uavVersionText = view.findViewById(R.id.home_uav_version);
        deviceTypeText = view.findViewById(R.id.home_chg_type);

        separator0 = view.findViewById(R.id.separated_0);
        separator1 = view.findViewById(R.id.separated_1);
        separator2 = view.findViewById(R.id.separated_2);
        separator3 = view.findViewById(R.id.separated_3);

        backgroundImage = view.findViewById(R.id.home_background);
        // 添加多渠道
        if (MainApplication.channel == 0) {
            if (MainApplication.backgroundStyle == 0) {
                backgroundImage.setImageResource(R.mipmap.bg_background_ctrl_0);
            } else if (MainApplication.backgroundStyle == 1) {
                backgroundImage.setImageResource(R.mipmap.bg_background_ctrl_1);
            } else if (MainApplication.backgroundStyle == 2) {
                backgroundImage.setImageResource(R.mipmap.bg_background_ctrl_2);
            } else if (MainApplication.backgroundStyle == 3) {
                backgroundImage.setImageResource(R.mipmap.bg_background_ctrl_3);
            }
        } else if (MainApplication.channel == 1) {
            backgroundImage.setImageResource(R.mipmap.bg_background_ctrl_xil);
            appVersionText.setVisibility(View.VISIBLE);
            cityImage.setVisibility(View.INVISIBLE);
            cityText.setVisibility(View.INVISIBLE);
        } else if (MainApplication.channel == 2) {
            backgroundImage.setImageResource(R.mipmap.bg_background_ctrl_csj);
            appVersionText.setVisibility(View.INVISIBLE);
            cityImage.setVisibility(View.INVISIBLE);
            cityText.setVisibility(View.INVISIBLE);
        } else if (MainApplication.channel == 3) {
            backgroundImage.setImageResource(R.mipmap.bg_background_4drc);
            cityImage.setVisibility(View.VISIBLE);
            cityText.setVisibility(View.VISIBLE);
        }

        // 设置当前的遥控器的版本类型
        if (application.deviceType == 1) {
            deviceTypeText.setText("IC4K-80");
        } else {
            deviceTypeText.setText("IC4K-81");
        }

        goToWifiIcon.setOnClickListener(this);
        wifiNameText.setOnClickListener(this);
        goToVideoText.setOnClickListener(this);
        goToVideoText1.setOnClickListener(this);
        goToAlbumIcon.setOnClickListener(this);
        passwordText.setOnClickListener(this);
        operationText.setOnClickListener(this);
        personalCenterText.setOnClickListener(this);
        forumText.setOnClickListener(this);
        websiteIcon.setOnClickListener(this);


        deviceTypeText.setOnClickListener(this);

        appVersionText.setOnClickListener(this);

        // The saved language code defaults to "-1" when none is stored. It is applied before
        // refreshTexts reads the string resources.
        String code = PrefsUtil.getPrefs(application.getApplicationContext()).getString("language_code", "-1");
        LanguageUtil.applyLanguage(getContext(), code);
        refreshTexts();

        // The map gets the saved state here. onStart, onResume, onPause, onStop and onDestroyView
        // then forward to it.
        rxMapView = view.findViewById(R.id.rx_map);
        //地图初始化
        rxMapView.setUpMap(savedInstanceState, mapCallback);

        ((MainActivity) getActivity()).startLocationUpdates();
        return view;
    }
    // 地图回调：更新城市地址
    private RxMapView.MapCallback mapCallback = new RxMapView.MapCallback() {
        @Override
        public boolean onLocationUpdate(double lat, double lng) {
            return false;
        }

        @Override
        public boolean onAddressFound(String addr) {
            cityText.setText(addr);
            return false;
        }

        @Override
        public boolean onMarkerAction(int progress) {
            return false;
        }

        @Override
        public boolean isTouchEnabled() {
            return false;
        }
    };
    @Override
    public void onDestroyView() {
        // Matches the registration in onActivityCreated.
        MainApplication.getInstance().unregisterReceiver(appEventReceiver);
        if (rxMapView != null) {
            rxMapView.onDestroy();
            // Clearing the map view makes the null checks in the later lifecycle methods and in
            // the receiver skip it.
            rxMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (rxMapView != null) {
            rxMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug(TAG, "Current mode=" + application.getMode());
        WifiHelper.getInstance(getContext()).refresh();

        if (rxMapView != null) {
            rxMapView.onResume();
        }
        // When orientation is not locked, portraitCode picks the layout: 0 follows the current
        // configuration, 1 forces the portrait layout and 2 the landscape layout. Any other value
        // leaves the views unchanged. Only view visibility changes; the activity's orientation
        // does not.
        if (!application.orientationLocked) {
            Configuration configuration = this.getResources().getConfiguration();
            if (application.portraitCode == 0) {
                adjustLayoutForRotation(configuration.orientation);
            } else if (application.portraitCode == 1) {
                adjustLayoutForRotation(Configuration.ORIENTATION_PORTRAIT);
            } else if (application.portraitCode == 2) {
                adjustLayoutForRotation(Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public void onStart() {

        // The map view is started before super.onStart, and in onStop it is stopped before
        // super.onStop.
        if (rxMapView != null) {
            rxMapView.onStart();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (rxMapView != null) {
            rxMapView.onStop();
        }
        super.onStop();
    }

    /**
     * Re-reads the label strings from resources so the current language shows. It runs from
     * onCreateView and, after a language-change broadcast, from the receiver.
     */
    private void refreshTexts() {
        passwordText.setText(R.string.password);
        operationText.setText(R.string.title_operation);
        personalCenterText.setText(R.string.title_persional);
        forumText.setText(R.string.title_forum);

        appVersionText.setText(getString(R.string.app_version) + ":" + MainApplication.getInstance().getVersionName());
        // Uses application.uavVersion, not the value last passed to updateUavVersion, so a
        // language refresh shows whatever is stored on the application.
        uavVersionText.setText(getString(R.string.uav_version) + ":" + application.uavVersion);

        goToVideoText1.setText(R.string.home_start_fly);
    }

    /**
     * Returns the Wi-Fi gateway address from wifiHelper, not this phone's own IP. It returns an
     * empty string when the WifiManager gives no connection info. The SSID, with its quotes
     * removed, is only logged.
     */
    public String getConnectedIp() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }

        String ip = "";
        String ssid = "";

        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
            ssid = connectionInfo.getSSID().replace("\"", "");

            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            ip = wifiHelper.getGatewayIp(getContext());

            Logger.info(className, "ConnectdDevice- > ssid: " + ssid + " ,ip = " + ip);
            boolean wifiEnabled = wifiManager.isWifiEnabled();
            if (wifiEnabled) {
                ssid.isEmpty();
            }
        }

        return ip;
    }

    /**
     * The anonymous P2pListener built here reads application and getActivity only when its
     * callbacks run. Both callbacks ignore null input and act only when the mode is 0.
     */
    public HomeFragment() {
        new P2pListener() {
            @Override
            public void onPeersChanged(
                    List<WifiP2pDevice> peers) {
                if (peers == null) {
                    return;
                }
                /* 连接的工作模式 */
                if (application.getMode() != 0) {
                    return;
                }
                Logger.info(TAG, "-onCallP2pPeersChanged- size : " + peers.size());
                if (peers.size() > 0) {
                    WifiP2pDevice connectDevice = null;
                    for (WifiP2pDevice device : peers) {
                        Logger.info(TAG, "-onCallP2pPeersChanged- device : " + device
                                + ", isGroupOwner : " + device.isGroupOwner());
                        // This condition reduces to "is group owner, or status is not AVAILABLE",
                        // which includes CONNECTED. The loop keeps the first peer that passes it.
                        if ((!device.isGroupOwner() && device.status != WifiP2pDevice.AVAILABLE) ||
                                device.isGroupOwner() || device.status == WifiP2pDevice.CONNECTED) {
                            connectDevice = device;
                            break;
                        }
                    }
                    if (connectDevice != null) {
                        String ssidSnap = connectDevice.deviceName;
                        /* 设备名以设备前缀开头 */
                        if (!TextUtils.isEmpty(ssidSnap) && ssidSnap.startsWith(ActivityCallback.DEVICE_NAME_PREFIX)) {
                            P2pManager.getInstance(getContext()).setTargetDevice(connectDevice);
                            if (DeviceClientHolder.getClient().isConnected()) {
                                showVideo();
                            } else {
                                // The SSID and a reconnect type of 1 are saved before the connect
                                // is attempted. The connect itself happens only when
                                // isWifiDirectGo is true.
                                PrefsUtil.put(application, "current_wifi_ssid", ssidSnap);
                                PrefsUtil.put(application, "reconnect_type", 1);
                                if (application.isWifiDirectGo()) {
                                    P2pManager.getInstance(getContext()).connect();
                                } else {
                                    Logger.debug(TAG, "It isn't WiFi direct go");
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onConnectionChanged(WifiP2pInfo info) {
                if (info == null) {
                    return;
                }

                Logger.info(TAG, "-onCallP2pConnectionChanged- : " + info);
                /* 连接的工作模式 */
                if (application.getMode() != 0) {
                    return;
                }
                // Acts only once a group has formed in Wi-Fi Direct mode. A null group owner
                // address stops it.
                if (application.isWifiDirectGo() && info.groupFormed) {
                    InetAddress groupOwnerAddress = info.groupOwnerAddress;
                    if (groupOwnerAddress == null) {
                        return;
                    }
                    if (DeviceClientHolder.getClient().isConnected()) {
                        showVideo();
                    } else {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            // Connects to the group owner's host address. If the activity is
                            // already gone, this step is skipped.
                            mainActivity.connectToDevice(groupOwnerAddress.getHostAddress());
                        }
                    }
                }
            }
        };
    }
    /**
     * Layout follows the given orientation. Landscape: the portrait start button is gone and
     * only separator3 shows. Portrait: the landscape button stays invisible but keeps its space,
     * and separators 0 to 2 show.
     */
    private void adjustLayoutForRotation(int orientation) {

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            /* 横屏 */
            goToVideoText.setVisibility(View.VISIBLE);
            goToVideoText1.setVisibility(View.GONE);
            separator0.setVisibility(View.GONE);
            separator1.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
            separator3.setVisibility(View.VISIBLE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            /* 竖屏 */
            goToVideoText.setVisibility(View.INVISIBLE);
            goToVideoText1.setVisibility(View.VISIBLE);
            separator0.setVisibility(View.VISIBLE);
            separator1.setVisibility(View.VISIBLE);
            separator2.setVisibility(View.VISIBLE);
            separator3.setVisibility(View.GONE);
        }
    }

    private void showPersonalCenter(){
        if(getActivity() == null){
            return;
        }

        // The fragment is looked up by its simple class name, which is also the tag passed to
        // replaceFragment, so repeated taps reuse one instance.
        BaseFragment fragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(PersonalCenterFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new PersonalCenterFragment();
        }
        ((MainActivity) getActivity()).replaceFragment(com.ixdafen.rxdrone.R.id.container, fragment, fragment.getClass().getSimpleName());
    }

    /**
     * Opens the standard video screen. It does nothing without an activity, and it is gated by a
     * first-run flag.
     */
    public void showVideo() {
        if (getActivity() == null) {
            return;
        }

        // 是否初始化
        boolean init = PrefsUtil.getPrefs(application.getApplicationContext()).getBoolean("init_code", false);

        // On first use (init_code false), the device settings page 2 opens and the flag is set
        // instead. The video screen appears only on the next call.
        if (!init) {
            DeviceSettingActivity.startWithFragment(getActivity(), 2);
            PrefsUtil.put(application.getApplicationContext(), "init_code", true);
            return;
        }
        // bitmapDebug is a static flag on IjkVideoView. It is set from the config before the video
        // fragment is shown or reused.
        IjkVideoView.bitmapDebug = application.getConfig().isBitmapDebug();
        BaseFragment fragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new VideoFragment();
        }
        ((MainActivity) getActivity()).replaceFragment(com.ixdafen.rxdrone.R.id.container, fragment, fragment.getClass().getSimpleName());
    }
    /**
     * Settings page 0 opens only when the device client reports a connection; otherwise a long
     * toast asks the user to connect.
     */
    public void openDeviceSettings() {
        if (DeviceClientHolder.getClient().isConnected()) {
            DeviceSettingActivity.startWithFragment(getActivity(), 0);
        } else {
            LogHelper.showLongToast(getString(R.string.please_connect_device_to_use));
        }
    }
    private void openWifiSettings() {
        try {
            Intent settingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // The activity is started only if some app can handle the Wi-Fi settings intent, and
            // only then is user_operation set. A missing handler or an exception both show the
            // same toast.
            if (settingsIntent.resolveActivity(application.getPackageManager()) != null) {
                Logger.info(TAG, "Go to WLAN Settings...");
                startActivity(settingsIntent);

                PrefsUtil.put(application, "user_operation", true);
            } else {
                LogHelper.showToast(getString(R.string.go_to_wifi_settings));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.showToast(getString(R.string.go_to_wifi_settings));
        }
    }

    public void updateUavVersion(String version) {
        // Posts to the main looper so it can be called from any thread. The value is shown but not
        // stored, so a later refreshTexts replaces it with application.uavVersion.
        handler.post(new Runnable() {
            @Override
            public void run() {
                uavVersionText.setText(getString(R.string.uav_version) + ":" + version);
            }
        });
    }

    /**
     * Uses the same init_code gate as showVideo, so whichever of the two runs first uses up the
     * first-run redirect.
     */
    public void showIcatchVideo() {

        if (getActivity() == null) {
            return;
        }

        // 是否初始化
        boolean init = PrefsUtil.getPrefs(application.getApplicationContext()).getBoolean("init_code", false);

        if (!init) {
            DeviceSettingActivity.startWithFragment(getActivity(), 2);
            PrefsUtil.put(application.getApplicationContext(), "init_code", true);
            return;
        }

        // Unlike showVideo, this sets bitmapDebug to true no matter what the config says.
        IjkVideoView.bitmapDebug = true;

        BaseFragment fragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentByTag(VideoIcatchFragment.class.getSimpleName());
        if (fragment == null) {
            fragment = new VideoIcatchFragment();
        }
        Logger.info(TAG, "hasFuction-enterIcatchVideo");
        ((MainActivity) getActivity()).replaceFragment(com.ixdafen.rxdrone.R.id.container, fragment, fragment.getClass().getSimpleName());
    }
}

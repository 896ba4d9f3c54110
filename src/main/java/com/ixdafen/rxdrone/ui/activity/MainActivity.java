package com.ixdafen.rxdrone.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixdafen.callback2.DroneControlListener;
import com.ixdafen.gps.protocol.GpsProtocol;
import com.ixdafen.gps.protocol.ProtocolBase;
import com.ixdafen.pancam.session.ConnectionManager;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.ui.base.BaseActivity;
import com.ixdafen.rxdrone.ui.fragment.HomeFragment;
import com.ixdafen.rxdrone.ui.fragment.VideoFragment;
import com.ixdafen.rxdrone.ui.fragment.VideoIcatchFragment;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.ui.service.ScanLocationService;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.video.record.LocalRecording;
import com.roughike.bottombar.BottomBar;

/**
 * Main host, opened by FlashActivity. HomeFragment fills R.id.container first; the bottom bar
 * switches between the device page (HomeFragment), the gallery and the settings page, through
 * LocalRecording so that a running recording is stopped first. It owns the flight controller that
 * the flight screens and dialogs read: its frames go to the drone over UDP once the device link
 * is up, and the drone's messages are shown as they come.
 */
public class MainActivity extends BaseActivity {
    private static final int REQUEST_LOCATION = 110;
    private static final int REQUEST_STORAGE = 111;
    /** The control port of a camera driven through the camera SDK. */
    private static final int CAMERA_PORT = 15740;

    /** The drone's flight protocol; the flight screens send their sticks and commands through it. */
    public ProtocolBase flightController;
    /** Set while the control values shown on a screen still have to be sent to the drone. */
    public boolean controlSyncPending;
    /** SSID of the Wi-Fi network the phone is on, as last read. */
    public String wifiSsid;

    private BottomBar bottomBar;
    private volatile boolean cameraConnecting;
    private final BroadcastReceiver linkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = String.valueOf(intent.getAction());
            if (action.equals("com.rxdrone_ctp_connected")) {
                LogHelper.showToast(R.string.connect_suc);
                flightController.startSending(DeviceClientHolder.getClient().getAddress());
            } else if (action.equals("com.rxdrone_connection_timeout")) {
                LogHelper.showToast(R.string.connection_timeout);
                flightController.stopSending();
            } else {
                // com.rxdrone_account_change: the device's access changed, so its link is redone.
                flightController.stopSending();
                DeviceClientHolder.getClient().close();
            }
        }
    };
    private LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            app.location = location;
            sendBroadcast(new Intent("com.rxdrone_location"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (app.portraitCode == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if (app.portraitCode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        app.initSdks();
        // Copies the app's own songs into StoragePaths.musicPath (set by initSdks) and loads them.
        startForegroundService(new Intent(this, ScanLocationService.class).putExtra("cmd", 2002));
        setContentView(R.layout.activity_main);
        flightController = new GpsProtocol(new DroneEvents());
        IntentFilter linkFilter = new IntentFilter("com.rxdrone_ctp_connected");
        linkFilter.addAction("com.rxdrone_connection_timeout");
        linkFilter.addAction("com.rxdrone_account_change");
        registerReceiver(linkReceiver, linkFilter, Context.RECEIVER_NOT_EXPORTED);
        bottomBar = findViewById(R.id.bottombar);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new HomeFragment(), HomeFragment.class.getSimpleName())
                    .commit();
        }
        bottomBar.setOnTabSelectListener(tabId -> {
            if (tabId == R.id.tab_gallery) {
                LocalRecording.INSTANCE.gotoGallery(this, bottomBar);
            } else if (tabId == R.id.tab_me) {
                LocalRecording.INSTANCE.gotoSettings(this, bottomBar);
            } else {
                // The device page is HomeFragment, at the bottom of the back stack.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        // The flight screens fill the window: the tabs are hidden while one is shown.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> bottomBar.setVisibility(
                getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoFragment
                        || getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoIcatchFragment
                        ? View.GONE : View.VISIBLE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(linkReceiver);
        flightController.stopSending();
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (isFinishing()) {
            app.releaseAppResource();
            app.resetNetwork();
        }
        super.onDestroy();
    }

    /**
     * Asks for the location permission that reading the Wi-Fi network needs. Returns true when
     * the request dialog was shown, false when the permission is already granted.
     */
    public boolean requestLocationPermission() {
        if (isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        return true;
    }

    /**
     * Has CommunicationService connect the device client to the device at this address, or at the
     * address of the "device_host" setting when one is set (a device reached another way).
     */
    public void connectToDevice(String ip) {
        ip = PrefsUtil.getPrefs(this).getString("device_host", ip);
        Logger.info(tag, "connectToDevice: " + ip);
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", 1);
        intent.putExtra("device_ip", ip);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Opens, on a worker thread, the link to a camera driven through the camera SDK at this
     * address, or at the "device_host" setting's (as connectToDevice). Once it is open the camera
     * is the app's device, ready for its flight screen, and the flight controller flies the drone
     * at the same address.
     */
    public void connectToCamera(String ip) {
        if (cameraConnecting) {
            return;
        }
        cameraConnecting = true;
        String host = PrefsUtil.getPrefs(this).getString("device_host", ip);
        Logger.info(tag, "connectToCamera: " + host);
        new Thread(() -> {
            boolean open = ConnectionManager.getInstance().createConnection(0, host, "", CAMERA_PORT, CAMERA_PORT).open();
            runOnUiThread(() -> {
                cameraConnecting = false;
                if (!open) {
                    LogHelper.showToast(R.string.connection_timeout);
                    return;
                }
                app.isPancam = true;
                app.deviceConnected = true;
                app.deviceReady = true;
                LogHelper.showToast(R.string.connect_suc);
                flightController.startSending(host);
            });
        }, "CameraConnect").start();
    }

    public boolean isDeviceConnected() {
        return DeviceClientHolder.getClient().isConnected();
    }

    /** Selects the gallery tab, whose listener opens the gallery. */
    public void openGallery() {
        bottomBar.selectTabAtPosition(bottomBar.findPositionForTabWithId(R.id.tab_gallery));
    }

    /**
     * True when the storage permission is granted; otherwise asks for it and returns false. From
     * Android 10 the app's own media folders need no permission.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }

    /**
     * Follows the phone's position: each fix is stored in app.location and announced with
     * com.rxdrone_location. Without the permission it asks for it first.
     */
    public void startLocationUpdates() {
        if (!isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestLocationPermission();
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 2000L, 1f, locationListener);
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && app.location == null) {
                    locationListener.onLocationChanged(last);
                }
            }
        } catch (SecurityException e) {
            Logger.warning(tag, "startLocationUpdates: " + e.getMessage());
        }
    }

    /** True when the flight screen may go to another page: no local recording runs. */
    public boolean isPageSwitchable() {
        return !LocalRecording.INSTANCE.isRecording();
    }

    /** The flight screen's page key: the gallery. */
    public void switchPage() {
        openGallery();
    }

    /**
     * Steers the drone after the rectangle the gesture detector found in a view of width by
     * height: while tracking (and active) yaw turns toward its centre and the throttle climbs or
     * sinks toward it; 128 keeps a stick still.
     */
    public void handleGesture(Rect rect, boolean tracking, boolean yaw, boolean climb, boolean active,
                              int width, int height) {
        if (!tracking || !active || rect == null || width <= 0 || height <= 0) {
            return;
        }
        if (yaw) {
            flightController.setChannelFour(stick(rect.exactCenterX() / width));
        }
        if (climb) {
            flightController.setChannelThree(stick(1 - rect.exactCenterY() / height));
        }
    }

    /** A stick value for a position 0..1 across the view, 0.5 being the centre (128). */
    private static int stick(float position) {
        return Math.max(0, Math.min(255, Math.round(position * 255)));
    }

    /** Shows a fragment over the current one in the container; Back returns to the one below. */
    public void showFragment(int containerId, Fragment fragment, String tag) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_top, R.anim.slide_out_bottom);
        Fragment current = fm.findFragmentById(containerId);
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(containerId, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendBroadcast(new Intent("com.rxdrone_permission"));
            startLocationUpdates();
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The flight screen while it is shown, or null. */
    private VideoFragment flightScreen() {
        Fragment screen = getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getSimpleName());
        return screen instanceof VideoFragment && screen.getView() != null ? (VideoFragment) screen : null;
    }

    /** The drone's events: its messages are shown, and its first status gives its version. */
    private class DroneEvents implements DroneControlListener {
        @Override
        public void onErrorCodeChanged(int message) {
            LogHelper.showToast(message);
        }

        @Override
        public void onTakeOff() {
            // A status frame: the drone flies by GPS, and the flight screen shows its state.
            app.setGpsEnabled(true);
            VideoFragment screen = flightScreen();
            if (screen != null) {
                screen.updateDroneDirection(flightController.getDroneInfo());
            }
            if (app.uavVersion.isEmpty() && app.hwVersion != 0) {
                app.uavVersion = app.hwVersion + "." + app.swVersion;
                Fragment home = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
                if (home instanceof HomeFragment && home.getView() != null) {
                    ((HomeFragment) home).updateUavVersion(app.uavVersion);
                }
            }
        }

        @Override
        public void onBatteryChanged(int batteryLevel) {
        }

        /** The flight mode: 1 GPS, 2 altitude hold. */
        @Override
        public void onAltitudeChanged(int altitude) {
            VideoFragment screen = flightScreen();
            if (screen != null) {
                screen.updateGpsStatus(altitude);
            }
        }

        @Override
        public void onModeChanged(boolean armed, boolean flipping) {
        }

        @Override
        public void onArmedChanged(boolean armed) {
        }

        /** The GPS fix came or went. */
        @Override
        public void onFlipChanged(boolean isFlipping) {
            VideoFragment screen = flightScreen();
            if (screen != null) {
                screen.setGpsFixIcon(isFlipping);
            }
        }

        @Override
        public void onSignalChanged(int signalStrength) {
        }

        @Override
        public void onCameraChanged(int state) {
        }

        @Override
        public void onGimbalChanged(int angle) {
        }

        @Override
        public void onModeSwitched(int mode) {
        }

        @Override
        public void onWarningChanged(int warningLevel) {
        }

        @Override
        public void onLand() {
            VideoFragment screen = flightScreen();
            if (screen != null) {
                screen.notifyLandState(1);
            }
        }

        @Override
        public void onSpeedChanged(int speed) {
        }

        @Override
        public void onThrottleChanged(int throttle) {
        }

        @Override
        public void onStickMoved(int x, int y, int angle) {
        }

        @Override
        public void onPitchChanged(int pitch) {
        }

        @Override
        public void onRollChanged(int roll) {
        }

        /** The flight state: 0 motors stopped, 1 motors spinning, 2 flying. */
        @Override
        public void onYawChanged(int yaw) {
            Fragment camera = getSupportFragmentManager().findFragmentByTag("VideoIcatchFragment");
            if (camera instanceof VideoIcatchFragment && camera.getView() != null) {
                ((VideoIcatchFragment) camera).onTakeoffStateChanged(yaw);
            }
            VideoFragment screen = flightScreen();
            if (screen != null) {
                screen.updateLockState(yaw);
                if (yaw == 2) {
                    screen.notifyTakeOffState(1);
                }
            }
        }

        @Override
        public void onTrimChanged(int trimX, int trimY, int trimZ) {
        }
    }
}

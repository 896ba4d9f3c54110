/*
 * Process-wide state holder for the app: the single Application object keeps the device link
 * flags, UI and orientation options, song lists and settings objects that the screens read and
 * write directly through getInstance(). onCreate stores the instance statically, loads persisted
 * keys and version data, registers the activity counter and sets up sounds. initSdks starts the
 * map, location, image, Wi-Fi, account and crash-report libraries, with storage paths set up
 * first. releaseAppResource, resetNetwork and disconnect tear down the device client and helpers
 * and drop the cached settings, so later getters rebuild them from defaults.
 */
package com.ixdafen.rxdrone.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import cn.bmob.v3.Bmob;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.ixdafen.media.recording.RecorderManager;
import com.ixdafen.rxdrone.bean.Song;
import com.ixdafen.rxdrone.bean.AppSettings;
import com.ixdafen.rxdrone.bean.DroneSettings;
import com.ixdafen.rxdrone.bean.FlightRecord;
import com.ixdafen.rxdrone.util.WifiHelper;
import com.ixdafen.rxdrone.util.AudioHelper;
import com.ixdafen.rxdrone.util.PrefsUtil;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.LogHelper;
import com.ixdafen.rxdrone.util.VideoThumbnailManager;
import com.ixdafen.rxdrone.util.FileIoUtils;
import com.ixdafen.rxdrone.util.SoundPlayer;
import com.ixdafen.rxdrone.util.SpeechHelper;
import com.ixdafen.rxdrone.util.StoragePaths;
import com.ixdafen.rxdrone.ui.service.CommunicationService;
import com.ixdafen.rxdrone.ui.widget.YuvToRgbConverter;
import com.dorlerex.easyshow3d.model.ModelLoader;
import com.nortavel.ImageStitcher;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.syrelio.imageloader.core.ImageLoader;

public class MainApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance() and getAppContext() return null for any code that
     * runs before the Application's onCreate.
     */
    private static MainApplication instance;

    public static int maxRetries = 3;
    public static boolean debugMode = false;
    public static boolean shouldLog = true;
    public static boolean baiduEnabled = true;

    public boolean lowMemory;
    public boolean isPortrait;
    public boolean needsRestart;
    public boolean hasPermission;
    public boolean isActive;
    public boolean soundOn;
    public int mediaType;
    public int cameraMode;
    public int frameCount;

    public boolean isDroneConnected;

    public boolean isSimulator;

    public List<Song> songList;
    public List<Song> localSongs;

    public Map<String, Integer> sequenceMap;

    public Location location;
    public String lastError;

    public static float scaleX;
    public static float scaleY;

    public final String productCode = "63.13.V82275T21.HFGPS";
    public int videoWidth;
    public int videoHeight;
    public static int screenWidth;
    public static int screenHeight;

    private boolean gpsEnabled;
    private boolean recordingActive;
    private boolean appReady;
    private boolean altHoldEnabled;


    public boolean isFlying;
    public boolean isCalibrating;
    public int deviceType;

    private String versionName;
    private int versionCode;
    private String rootPathName;
    private String deviceName;
    private int displayMode;
    private ArrayList<ModelLoader.Mesh> meshes;
    private AppSettings appSettings;
    private DroneSettings settings;
    public FlightRecord flightRecord;
    private boolean testMode;

    public static int randomIndex;
    public String separator;

    public int lastSeq;
    public int lastCount;

    public boolean autoConnect;
    public int deviceAesKey;
    /**
     * Net count of started but not yet stopped activities. It is raised and lowered only by
     * lifecycleCallbacks and read by isAppInBackground.
     */
    private int startedActivityCount;



    /**
     * Field initializers declared further down (imageStitcher, portraitCode, uiStyle, photo size,
     * song collections) run before this body, whatever their position in the class. The static
     * screen size written here is reset to 1920×1080 each time an instance is constructed.
     */
    public MainApplication() {
        super();
        this.lastError = "";
        this.mediaType = 1;
        this.soundOn = true;


        this.speedMode = 1;
        this.rotateMode = 2;
        this.isInitialized = false;
        this.isDroneConnected = false;
        this.testMode = false;
        this.separator = "------------";
        this.screenWidth = 1920;
        this.screenHeight = 1080;
        this.videoWidth = 1920;
        this.videoHeight = 1080;
        this.isFlying = false;
        this.isCalibrating = false;
        this.lastSeq = -1;
        this.lastCount = -1;
        this.deviceType = 0;
        this.deviceAesKey = 0;
        this.autoConnect = true;
        this.startedActivityCount = 0;
        // Built here but only takes effect once onCreate registers it. Most callbacks only log;
        // started and stopped keep the activity count.
        this.lifecycleCallbacks = new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Logger.info("MainApplication", "onActivityCreated");
            }

            public void onActivityDestroyed(Activity activity) {
                Logger.info("MainApplication", "onActivityDestroyed");
            }

            public void onActivityPaused(Activity activity) {
                Logger.info("MainApplication", "onActivityPaused");
            }

            public void onActivityResumed(Activity activity) {
                Logger.info("MainApplication", "onActivityResumed");
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Logger.info("MainApplication", "onActivitySaveInstanceState");
            }

            public void onActivityStarted(Activity activity) {
                Logger.info("MainApplication", "onActivityStarted");
                // One increment per started activity. A started and stopped pair cancels out, so
                // the count tracks how many activities are visible.
                MainApplication.this.startedActivityCount = MainApplication.this.startedActivityCount + 1;
            }

            public void onActivityStopped(Activity activity) {
                Logger.info("MainApplication", "onActivityStopped");
                // Paired with onActivityStarted. The count reaches 0 only after every started
                // activity has stopped.
                MainApplication.this.startedActivityCount = MainApplication.this.startedActivityCount - 1;
            }
        };
    }

    /** Build variant and look: choose the backgrounds and controls the screens show. */
    public static int appVariant;
    public static int controllerStyle;
    public static int channel;
    public static int backgroundStyle;
    public static int controlBackgroundIndex;
    public static int backgroundType;
    public static int backgroundIndex;
    public static int customBgIndex;
    public static int deviceModel;
    public static int rcControlType;
    /** True for the Baidu map (map_code 0), false for the Google map. */
    public static boolean isUseBaiduMap;
    public static boolean frameRateOk;
    /** Set when the account changed, so the device connection is redone. */
    public static boolean accountChanged;
    /** Flight screen option of this build: the map's confirm button. */
    public static boolean confirmButtonVisible;
    /** Flight screen: the gimbal keeps its pitch when let go; trims stay as set (no reset). */
    public boolean keepPitchPosition;
    public boolean settingTitles;
    /** The media helper a photo download frees when it is done: the panorama stitcher. */
    public ImageStitcher imageStitcher = new ImageStitcher();

    /** The orientation setting, portrait_code: 0 follows the sensor, 1 portrait, 2 landscape. */
    public int portraitCode = 2;
    /** The screen's orientation as last seen (Configuration.ORIENTATION_*). */
    public int currentOrientation;
    public boolean orientationLocked;
    public boolean layoutLocked;
    public boolean fixedLayout;
    public int uiStyle = 1;
    public int calibrationOrientationCode;
    public boolean isChinese;

    /** Device link state. */
    public boolean wifiConnected;
    public boolean deviceConnected;
    public boolean connectedWifi;
    public boolean deviceReady;
    public boolean keepUdpClient;
    public int signalLevel;
    /** True while the device is a camera reached through the camera SDK (ConnectionManager). */
    public boolean isPancam;
    public boolean cameraOpened;
    public boolean eisEnabled;
    public int photoWidth = 1280;
    public int photoHeight = 720;

    /** Versions of the app, the drone, its GPS board and the Wi-Fi module, and their updates. */
    public String uavVersion = "";
    /** Version of the camera firmware image the app carries (raw/sphost). */
    public String latestSphostVersion = "";
    /** The GPS board's type and software version as it reports them; -1: not reported yet. */
    public int hwVersion = -1;
    public int swVersion;
    public boolean wifiUpdateAvailable;
    public boolean gpsUpdateAvailable;

    public Location lastLocation;

    /** Songs for recordings (ScanLocationService): the app's own (music folder), the device's. */
    public Map<String, Integer> rawSongs = new LinkedHashMap<>();
    public List<Song> fileSongs = new ArrayList<>();
    public List<Song> mediaSongs = new ArrayList<>();

    private int mode;
    private int connectionMode;
    private boolean rightHandMode;
    private boolean mediaReady;
    private boolean wifiDirectGo;

    /** The application context, for code that has no context of its own. */
    public static Context getAppContext() {
        // This is the static instance itself, which has the type Context because Application
        // extends it.
        return instance;
    }

    public DroneSettings getDroneSettings() {
        return getSettings();
    }

    /**
     * Alias of getAppSettings. getDeviceInfo returns the same lazily created AppSettings object,
     * so changes made through either are shared.
     */
    public AppSettings getConfig() {
        return getAppSettings();
    }

    public AppSettings getDeviceInfo() {
        return getAppSettings();
    }

    /** The id the device asks for in the access handshake: the stored device key. */
    public int getAccessId() {
        return deviceAesKey;
    }

    /** Forgets what the last device reported; the connection itself is left alone. */
    public void resetDeviceState() {
        deviceConnected = false;
        deviceReady = false;
        mediaReady = false;
        uavVersion = "";
    }

    /** Lets go of the device and its Wi-Fi, e.g. before sharing over another network. */
    public void disconnect() {
        // Clears the reported device state first, then closes the device client and resets Wi-Fi
        // through resetNetwork.
        resetDeviceState();
        resetNetwork();
    }

    public boolean isServiceRunning() {
        // Scans running services for CommunicationService by class name. On newer Android versions
        // getRunningServices lists only the caller's own services, and that list still includes
        // this app's CommunicationService.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (CommunicationService.class.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public String getCurrentWifiSsid() {
        return WifiHelper.getInstance(this).getSsid();
    }

    /** Home screen mode: 0 finds devices by Wi-Fi, 1 by the access point search. */
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** 0 connects to the device's own access point, 1 to a router (STA mode). */
    public void setConnectionMode(int connectionMode) {
        this.connectionMode = connectionMode;
    }

    public void setRightHandMode(boolean rightHandMode) {
        this.rightHandMode = rightHandMode;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    /** Tells the screens that the device's settings were read again. */
    public void notifySettingsChanged() {
        // Screens that listen for this action re-read the device settings. The intent carries no
        // extras.
        sendBroadcast(new android.content.Intent("com.rxdrone_device_settings"));
    }

    /** True while the device reports its storage card ready. */
    public boolean isMediaReady() {
        return mediaReady;
    }

    public void setMediaReady(boolean mediaReady) {
        this.mediaReady = mediaReady;
    }

    /** True when this phone owns the Wi-Fi Direct group with the device. */
    public boolean isWifiDirectGo() {
        return wifiDirectGo;
    }

    public int speedMode;
    public int rotateMode;
    public boolean isInitialized;

    private ActivityLifecycleCallbacks lifecycleCallbacks;


    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Returns "" when the package lookup fails. onCreate, by contrast, leaves versionName null on
     * failure.
     */
    private String queryVersionName() {
        String v = "";
        try {
            v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public DroneSettings getSettings() {
        // Created lazily with defaults. releaseAppResource nulls the field, so the next call after
        // a release returns a fresh, default DroneSettings.
        if (settings == null) {
            settings = new DroneSettings();
        }
        return settings;
    }

    public AppSettings getAppSettings() {
        // Same lazy pattern as getSettings; releaseAppResource clears this object too.
        if (appSettings == null) {
            appSettings = new AppSettings();
        }
        return appSettings;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public ArrayList<ModelLoader.Mesh> getMeshes() {
        return this.meshes;
    }

    /**
     * Order matters. Storage paths come first, the map and location privacy consents are set
     * before SDKInitializer.initialize, and the crash reporter is set up last.
     */
    public void initSdks() {
        StoragePaths.initPaths(this);
        SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
        SDKInitializer.initialize(getApplicationContext());
        // Map coordinates are handled in GCJ02, so locations from other sources must be in the
        // same system before they are drawn on the Baidu map.
        SDKInitializer.setCoordType(CoordType.GCJ02);
        LocationClient.setAgreePrivacy(true);
        ImageLoader.getInstance().init(getInstance());
        WifiHelper.init(getApplicationContext());
        YuvToRgbConverter.getInstance().init(getApplicationContext());
        // The account service: its store (users and session) is this app's own.
        Bmob.initialize(getApplicationContext(), getPackageName());
        initCrashReport();
    }

    /**
     * Builds a Bugly strategy tagged with the build's baiduEnabled flag, the version from
     * queryVersionName, the package, the device's android_id and a brand/model/device/display
     * string. It then starts the reporter with that strategy.
     */
    public void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppChannel("HFDrone:baidu=" + baiduEnabled);
        strategy.setAppVersion(queryVersionName());
        strategy.setAppPackageName(getPackageName());
        strategy.setDeviceID(Settings.Secure.getString(getContentResolver(), "android_id"));
        strategy.setDeviceModel(Build.BRAND + " - " + Build.MODEL + " - " + Build.DEVICE + " - " + Build.DISPLAY);
        // Reports are uploaded 15000 ms, that is 15 s, after start-up.
        strategy.setAppReportDelay(15000L);
        // The crash callback writes a readable summary to a local file and returns a small map,
        // which the SDK attaches to the report.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                String versionName = "";
                String versionCode = "";
                LinkedHashMap<String, String> crashData = new LinkedHashMap<>();
                // Only this one fixed entry is returned to the SDK as user data.
                crashData.put("key", "testValue");
                try {
                    PackageInfo pi = MainApplication.getInstance().getPackageManager().getPackageInfo(MainApplication.getInstance().getPackageName(), 1);
                    if (pi != null) {
                        // A missing versionName is written as the text "null". If the package
                        // lookup throws, both version strings stay "".
                        if (pi.versionName == null) {
                            versionName = "null";
                        } else {
                            versionName = pi.versionName;
                        }
                        // Concatenation turns the int into text, e.g. versionCode 12 gives "12".
                        versionCode = versionCode + pi.versionCode;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                // Crash type, error and message, then OS release, SDK level, vendor and CPU ABI,
                // then the app version, then the stack, on separate "--" lines.
                String crashLog = "--CrashType=" + crashType + " ,errorType=" + errorType + " ,errorMessage=" + errorMessage + "\n --Build.VERSION.RELEASE=" + Build.VERSION.RELEASE + " ,SDK:" + Build.VERSION.SDK_INT + " ,Vendor:" + Build.MANUFACTURER + " ,CPU ABI:" + Build.CPU_ABI + "\n --VersionName=" + versionName + " ,versionCode=" + versionCode + "\n --ErrorStack=" + errorStack;
                // Every crash writes Debug1.txt under StoragePaths.crashPath with the same name,
                // and the last argument is passed as false.
                FileIoUtils.writeLine(StoragePaths.crashPath, "Debug1.txt", crashLog, false);
                return crashData;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int i, String s, String s1, String s2) {
                byte[] bytes = null;
                try {
                    // The extra data is this fixed UTF-8 text. If the encoding call throws, null
                    // is returned.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return bytes;
                }
            }
        });
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
        CrashReport.setUserId("userID");
    }

    public boolean isAltHoldEnabled() {
        return this.altHoldEnabled;
    }

    // True when no activity is currently started.
    public boolean isAppInBackground() {
        // Worked example: A starts (1), B starts (2), A stops (1), so the app is not in the
        // background. When B stops (0), it is.
        return this.startedActivityCount == 0;
    }

    public boolean isGpsEnabled() {
        return this.gpsEnabled;
    }

    public boolean isRecordingActive() {
        return this.recordingActive;
    }

    public boolean isAppReady() {
        return this.appReady;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // "-1" means no app language was chosen, and the system configuration passes through
        // unchanged.
        String lang = PrefsUtil.getPrefs(getApplicationContext()).getString("language_code", "-1");
        if ("-1".equals(lang)) {
            super.onConfigurationChanged(config);
            return;
        }
        // Applies the saved language to the base context, then hands the resulting resource
        // configuration, not the incoming one, to the superclass.
        LanguageUtil.applyLanguage(getBaseContext(), lang);
        super.onConfigurationChanged(getResources().getConfiguration());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set straight after super.onCreate so that helpers initialised below can already reach
        // the app through getInstance().
        instance = this;
        LogHelper.init(this);
        // The stored device key; 0 when none was saved. getAccessId returns this value for the
        // access handshake.
        deviceAesKey = PrefsUtil.getPrefs(getApplicationContext()).getInt("key_device_aes", 0);
        rootPathName = PrefsUtil.getPrefs(getApplicationContext()).getString("key_root_path_name", null);
        this.deviceType = PrefsUtil.getPrefs(getApplicationContext()).getInt("key_device_type", 0);
        this.debugFly = PrefsUtil.getPrefs(getApplicationContext()).getBoolean("debug_fly", false);
        PackageManager manager = getPackageManager();
        // With no stored root path name, or an empty one, the app's label is used.
        if (TextUtils.isEmpty(this.rootPathName)) {
            this.rootPathName = getApplicationInfo().loadLabel(manager).toString();
        }
        try {
            // If the lookup fails, versionCode stays 0 and versionName stays null.
            this.versionCode = manager.getPackageInfo(getPackageName(), 0).versionCode;
            this.versionName = manager.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.flightRecord = new FlightRecord();
        // nextInt(4) gives a value from 0 to 3.
        randomIndex = new Random().nextInt(4);
        this.songList = new ArrayList<>();
        this.localSongs = new ArrayList<>();
        this.sequenceMap = new HashMap<>();
        // Registering the callbacks from the constructor starts the started-activity count used by
        // isAppInBackground.
        registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        // Clicks and voice prompts as the settings left them; with no voice_code saved, pack 3
        // (English), the flight screens' default while voice support is off.
        SoundPlayer.getInstance().init(this);
        // Click effects default to on when "sound_code" has never been saved.
        SoundPlayer.getInstance().setEffectsEnabled(PrefsUtil.getPrefs(this).getBoolean("sound_code", true));
        SoundPlayer.getInstance().loadVoicePack(PrefsUtil.getPrefs(this).getInt("voice_code", 3));
    }

    public boolean isTestMode() {
        return this.testMode;
    }

    public void releaseAppResource() {
        // Releases the thumbnail manager before the device client is closed.
        VideoThumbnailManager.getInstance().destroy();
        Logger.warning("ConnectdDevice", "ConnectdDevice- releaseAppResource");
        // Closes the shared device client, and closes it again if it still reports being
        // connected.
        DeviceClientHolder.getClient().close();
        if (DeviceClientHolder.getClient().isConnected()) {
            DeviceClientHolder.getClient().close();
        }
        SpeechHelper.release();
        AudioHelper.release();
        RecorderManager.release();
        // Dropping both settings objects makes the next getSettings or getAppSettings return new
        // defaults, not the last device's values.
        this.appSettings = null;
        this.settings = null;
    }

    public void resetNetwork() {
        // Closes the device client before resetting Wi-Fi through WifiHelper.
        DeviceClientHolder.getClient().close();
        WifiHelper.getInstance(this).reset(this);
    }

    public String getRootPathName() {
        return this.rootPathName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSettings(DroneSettings settings) {
        // A null argument is ignored, so only releaseAppResource can clear the cached settings.
        if (settings != null) {
            this.settings = settings;
        }
    }

    public void setRecordingActive(boolean recordingActive) {
        this.recordingActive = recordingActive;
    }

    public void setRootPathName(String rootPathName) {
        this.rootPathName = rootPathName;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setGpsEnabled(boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public void setMeshes(ArrayList<ModelLoader.Mesh> meshes) {
        this.meshes = meshes;
    }

    public boolean debugFly;

    // The camera flight screen (VideoIcatchFragment).
    /** Whether the drone flies with GPS: follow, circle, waypoints, calibrations, the GPS lock. */
    public boolean gpsSupported = true;
    /** Build options: the offline map button shows; the default voice pack is 1 (else 3). */
    public static boolean offlineMapEnabled = true;
    public static boolean voiceFlag = true;

    /** True with the throttle on the right stick (hand mode "right"). */
    public boolean isRightHanded() {
        return rightHandMode;
    }

    /** True (the default) while the trims set on the flight screens are kept ("save_trim"). */
    public boolean shouldSaveTrim() {
        // Read from preferences on each call, so a change to "save_trim" takes effect at once
        // without restarting.
        return PrefsUtil.getPrefs(this).getBoolean("save_trim", true);
    }

    /** See setConnectionMode. */
    public int getConnectionMode() {
        return connectionMode;
    }

    /** Stops the music player (a song being played for a recording). */
    public void stopPlayback() {
        // Sends a stop command through the MusicPlayerController singleton, using this Application
        // as the context.
        com.ixdafen.rxdrone.util.media.MusicPlayerController.getInstance().send(this,
                com.ixdafen.rxdrone.bean.PlayCmd.Type.stop);
    }
}

package com.ixdafen.rxdrone.bean;

import android.content.SharedPreferences;

import com.ixdafen.rxdrone.util.PrefsUtil;

/**
 * The connected device's settings, read from the "device_settings" preferences file (keys as
 * named below) and the per-camera stream settings ("front_view_info", "rear_view_info", key
 * "live_v_fps"). reload() reads them again.
 */
public class AppSettings {

    public static final String FILE = "device_settings";

    private int cameraType;
    private int deviceMode;
    private int mode;
    private int videoMode;
    private int deviceType;
    private boolean recordState;
    private boolean voiceOpen;
    private boolean streamOpen;
    private boolean dualCamera;
    private int frontFps;
    private int rearFps;
    private boolean bitmapDebug;

    public AppSettings() {
        reload();
    }

    public void reload() {
        SharedPreferences prefs = PrefsUtil.getPreferences(FILE);
        cameraType = prefs.getInt("camera_type", 0);
        deviceMode = prefs.getInt("device_mode", 0);
        mode = prefs.getInt("mode", 0);
        videoMode = prefs.getInt("video_mode", 0);
        deviceType = prefs.getInt("device_type", 0);
        recordState = prefs.getBoolean("record_state", false);
        voiceOpen = prefs.getBoolean("voice_open", false);
        streamOpen = prefs.getBoolean("stream_open", false);
        dualCamera = prefs.getBoolean("dual_camera", false);
        frontFps = PrefsUtil.getPreferences("front_view_info").getInt("live_v_fps", 30);
        rearFps = PrefsUtil.getPreferences("rear_view_info").getInt("live_v_fps", 30);
        bitmapDebug = PrefsUtil.getPrefs(com.ixdafen.rxdrone.ui.MainApplication.getInstance()).getBoolean("debug_settings", false);
    }

    /**
     * 0 for the front camera, 1 for the rear one.
     */
    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
        PrefsUtil.getPreferences(FILE).edit().putInt("camera_type", cameraType).apply();
    }

    public int getDeviceMode() {
        return deviceMode;
    }

    public int getMode() {
        return mode;
    }

    public int getVideoMode() {
        return videoMode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public boolean isRecordState() {
        return recordState;
    }

    public boolean isVoiceOpen() {
        return voiceOpen;
    }

    public boolean isStreamOpen() {
        return streamOpen;
    }

    public boolean isDualCamera() {
        return dualCamera;
    }

    public int getFrontFps() {
        return frontFps;
    }

    public int getRearFps() {
        return rearFps;
    }

    /** The debug setting: the video view shows its frame statistics. */
    public boolean isBitmapDebug() {
        return bitmapDebug;
    }
}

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

    // The live stream and capabilities the device reported, read from FILE when asked.

    /** Live picture format: 0 a JPEG per frame, 1 H.264. */
    public int getVideoFormat() {
        return PrefsUtil.getPreferences(FILE).getInt("video_format", 0);
    }

    /** Live stream transport: 0 TCP from the device, 1 UDP to the phone. */
    public int getProtocolType() {
        return PrefsUtil.getPreferences(FILE).getInt("protocol_type", 0);
    }

    /** Which camera streams: 0 front, 1 rear. */
    public int getStreamMode() {
        return PrefsUtil.getPreferences(FILE).getInt("stream_mode", getCameraType());
    }

    /** 1 when the app decodes the live picture itself for gestures and tracking. */
    public int getPreviewMode() {
        return PrefsUtil.getPreferences(FILE).getInt("preview_mode", 0);
    }

    /** True when the app processes the live frames (stabilizer, frame display). */
    public boolean isEnabled() {
        return PrefsUtil.getPreferences(FILE).getBoolean("frame_process", true);
    }

    /** Degrees the camera is mounted turned by. */
    public int getRotation() {
        return PrefsUtil.getPreferences(FILE).getInt("rotation", 0);
    }

    /** The drone's orientation as the device reports it (0 level). */
    public int getOrientation() {
        return PrefsUtil.getPreferences(FILE).getInt("orientation", 0);
    }

    /** True when the device records on its own card only (no trims on the screen). */
    public boolean isLocalMode() {
        return PrefsUtil.getPreferences(FILE).getBoolean("local_mode", false);
    }

    /** 1 over the device's own access point with a second link, else 0. */
    public int getLinkType() {
        return PrefsUtil.getPreferences(FILE).getInt("link_type", 0);
    }

    public boolean isMesh() {
        return PrefsUtil.getPreferences(FILE).getBoolean("mesh", false);
    }

    public boolean isVideoSupported() {
        return PrefsUtil.getPreferences(FILE).getBoolean("video_supported", true);
    }

    public boolean isBodyFollowing() {
        return PrefsUtil.getPreferences(FILE).getBoolean("body_follow", true);
    }

    public boolean isPalmFollowing() {
        return PrefsUtil.getPreferences(FILE).getBoolean("palm_follow", true);
    }

    public boolean isPalmTaking() {
        return PrefsUtil.getPreferences(FILE).getBoolean("palm_take", true);
    }

    /** Same as isDualCamera. */
    public boolean hasRearCamera() {
        return dualCamera;
    }

    /** Same as getCameraType. */
    public int getCameraIndex() {
        return cameraType;
    }

    public void setCameraIndex(int index) {
        setCameraType(index);
    }
}

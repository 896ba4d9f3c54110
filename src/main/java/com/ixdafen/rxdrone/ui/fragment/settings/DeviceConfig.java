package com.ixdafen.rxdrone.ui.fragment.settings;

import android.text.TextUtils;

import com.ixdafen.event.CommandDispatcher;
import com.ixdafen.event.CommandListener;
import com.jieli.lib.dv.control.json.bean.CmdInfo;

import java.util.Map;

/**
 * The device settings last reported by the device. The single instance registers with
 * CommandDispatcher when first used and keeps the values of every successful notification on the
 * topics below, so the setting screens can show the current choice before they send a new one.
 */
public final class DeviceConfig implements CommandListener<CmdInfo> {

    /** Recording resolution topic; the same parameter name is used for reading and setting. */
    static final String TOPIC_VIDEO_QUALITY = "VIDEO_QUALITY";
    /** TF card capacity topic, parameters "left" and "total" in MB. */
    static final String TOPIC_TF_CAP = "TF_CAP";

    private static final class Holder {
        private static final DeviceConfig instance = new DeviceConfig();
    }

    private volatile int photoQuality = 0;
    private volatile int recordQuality = 0;
    private volatile String wifiMode = "0";
    private volatile String apSsid;
    /** -1 until the device reports its card state. */
    private volatile int sdOnline = -1;
    private volatile long tfLeftMb = -1;
    private volatile long tfTotalMb = -1;

    private DeviceConfig() {
        CommandDispatcher.getInstance().register(this);
    }

    public static DeviceConfig getInstance() {
        return Holder.instance;
    }

    /** Photo quality as the index of its option: 0 low, 1 medium, 2 high. */
    public int getPhotoQuality() {
        return photoQuality;
    }

    /** Recording resolution as the index of its option: 0 1080p, 1 720p, 2 VGA. */
    public int getRecordQuality() {
        return recordQuality;
    }

    /** "0" for the 2.4 GHz band, "1" for 5 GHz. */
    public String getWifiMode() {
        return wifiMode;
    }

    /** The device's access point name, or null before AP_SSID_INFO arrived. */
    public String getApSsid() {
        return apSsid;
    }

    /** 1 card present, 0 no card, -1 not reported yet. */
    public int getSdOnline() {
        return sdOnline;
    }

    /** Free TF card space in MB, -1 when unknown. */
    public long getTfLeftMb() {
        return tfLeftMb;
    }

    /** TF card size in MB, -1 when unknown. */
    public long getTfTotalMb() {
        return tfTotalMb;
    }

    @Override
    public void onCommand(CmdInfo cmd) {
        if (cmd == null || cmd.getErrorType() != 0 || cmd.getTopic() == null) {
            return;
        }
        Map<String, String> params = cmd.getParams();
        switch (cmd.getTopic()) {
            case "PHOTO_QUALITY":
                photoQuality = clampIndex(parseInt(params.get("quality"), photoQuality));
                break;
            case TOPIC_VIDEO_QUALITY:
                recordQuality = clampIndex(parseInt(params.get("quality"), recordQuality));
                break;
            case "WIFI_MODE":
                if (!TextUtils.isEmpty(params.get("mode"))) {
                    wifiMode = "1".equals(params.get("mode")) ? "1" : "0";
                }
                break;
            case "AP_SSID_INFO":
                if (!TextUtils.isEmpty(params.get("ssid"))) {
                    apSsid = params.get("ssid");
                }
                break;
            case "SD_STATUS":
                sdOnline = parseInt(params.get("online"), sdOnline);
                if (sdOnline == 0) {
                    tfLeftMb = -1;
                    tfTotalMb = -1;
                }
                break;
            case TOPIC_TF_CAP:
                tfLeftMb = parseInt(params.get("left"), -1);
                tfTotalMb = parseInt(params.get("total"), -1);
                break;
            default:
                break;
        }
    }

    /** The screens use the value as a child index of a three-option group. */
    private static int clampIndex(int value) {
        return Math.max(0, Math.min(2, value));
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

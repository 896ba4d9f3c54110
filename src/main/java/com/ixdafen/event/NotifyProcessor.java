package com.ixdafen.event;

import android.content.Context;
import android.content.Intent;

import com.ixdafen.rxdrone.bean.FileInfo;
import com.ixdafen.rxdrone.device.record.DeviceRecording;
import com.ixdafen.rxdrone.device.record.IdleRecordState;
import com.ixdafen.rxdrone.device.record.RecordingState;
import com.ixdafen.rxdrone.task.DeviceDescDownloader;
import com.ixdafen.rxdrone.task.MediaListLoader;
import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.cache.FileListCache;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Turns the device's notifications into the application's device state and into the broadcasts
 * the flight screens listen to: a new file on the card, the card's file list, a formatted card
 * and the drone holding its position.
 */
public class NotifyProcessor {
    private static final String TAG = "NotifyProcessor";

    private final Context context;
    private final MainApplication app;

    public NotifyProcessor(Context context) {
        this.context = context.getApplicationContext();
        this.app = MainApplication.getInstance();
    }

    public void handleNotify(NotifyInfo info) {
        String topic = info.getTopic();
        if (topic == null) {
            return;
        }
        Map<String, String> params = info.getParams();
        switch (topic) {
            case "APP_ACCESS":
                app.deviceConnected = true;
                app.deviceReady = true;
                // Once access is granted: the device's description and its card's media list.
                DeviceDescDownloader desc = new DeviceDescDownloader();
                desc.setListener(new DeviceDescDownloader.DownloadListener() {
                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        readDeviceDesc(filePath);
                    }
                });
                desc.start();
                DeviceClientHolder.getClient().tryToRequestMediaFiles(app.getDeviceInfo().getCameraType(), null);
                break;
            case "SD_STATUS":
                app.setMediaReady("1".equals(params.get("online")));
                break;
            case "FORMAT":
                app.setMediaReady(true);
                FileListCache.getInstance().setAllFileList(null);
                context.sendBroadcast(new Intent("com.rxdrone_format_sdcard"));
                break;
            case "VIDEO_CYC_SAVEFILE":
            case "PHOTO_CTRL":
                String path = params.get("path");
                if (path != null) {
                    FileInfo file = new FileInfo();
                    file.setPath(path);
                    file.setName(path.substring(path.lastIndexOf('/') + 1));
                    file.setVideo("VIDEO_CYC_SAVEFILE".equals(topic));
                    file.setSource(0);
                    context.sendBroadcast(new Intent("com.rxdrone_device_file_updated")
                            .putExtra("device_file_updated", file));
                    // The card's list again, with the new file in it.
                    DeviceClientHolder.getClient().tryToRequestMediaFiles(app.getDeviceInfo().getCameraType(), null);
                }
                break;
            case "VIDEO_CTRL":
                // The card recording started or stopped: the next record key does the other.
                DeviceRecording.INSTANCE.setState("1".equals(params.get("status"))
                        ? new RecordingState() : new IdleRecordState());
                // A stopped recording names its new file: the card's list again.
                if (params.get("path") != null) {
                    DeviceClientHolder.getClient().tryToRequestMediaFiles(app.getDeviceInfo().getCameraType(), null);
                }
                break;
            case "MEDIA_FILES":
                // The answer names the list on the device's HTTP side; the cache takes it in
                // before the screens hear of it.
                MediaListLoader.getInstance().requestMediaFiles(params.get("path"), new MediaListLoader.MediaListCallback() {
                    @Override
                    public void onSuccess(String response) {
                        FileListCache.getInstance().setAllFileList(FileListCache.parse(response));
                        context.sendBroadcast(new Intent("com.rxdrone_device_file_json_updated")
                                .putExtra("device_file_json_updated", true));
                    }

                    @Override
                    public void onError(String message) {
                        Logger.warning(TAG, "media list: " + message);
                    }
                });
                break;
            case "FLIGHT_HOLD":
                context.sendBroadcast(new Intent("com.rxdrone_hold"));
                break;
            default:
                break;
        }
    }

    /**
     * The device's description: its chip (product_type), which picks the Wi-Fi module's firmware
     * file, and that firmware's version, shown as the current one. An update is offered when it
     * differs from the version the app carries (MainApplication.productCode).
     */
    private void readDeviceDesc(String filePath) {
        try {
            JSONObject desc = new JSONObject(new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8));
            String version = desc.optString("firmware_version");
            app.getDroneSettings().setSubtitle(desc.optString("product_type"));
            app.getDroneSettings().setTip(version);
            app.wifiUpdateAvailable = !version.isEmpty() && !version.equals(app.productCode);
        } catch (IOException | JSONException e) {
            Logger.warning(TAG, "device description: " + e.getMessage());
        }
    }

    public void handleError(NotifyInfo info) {
        Logger.warning(TAG, "device error " + info.getErrorType() + " on " + info.getTopic());
        if ("APP_ACCESS".equals(info.getTopic())) {
            app.deviceReady = false;
        }
    }

    public void onDisconnected() {
        app.resetDeviceState();
    }

    public void clear() {
        app.setMediaReady(false);
    }
}

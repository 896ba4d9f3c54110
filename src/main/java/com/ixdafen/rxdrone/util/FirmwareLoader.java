package com.ixdafen.rxdrone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Uploads a Wi-Fi module firmware file (e.g. "JL_AC54.bfu") to the connected device over FTP;
 * the device updates itself from the uploaded file. The FTP login and port are read from the
 * default preferences ("ftp_user", "ftp_password", "ftp_port"), anonymous on port 21 when not set.
 */
public final class FirmwareLoader {

    private static final String TAG = "FirmwareLoader";
    private static final FirmwareLoader INSTANCE = new FirmwareLoader();

    private FirmwareLoader() {
    }

    public static FirmwareLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the firmware file name, taken from the app's assets or else from
     * StoragePaths.rxDronePath, to remoteDir on the device ("" for the FTP root). Blocks until the
     * transfer ends, so it runs off the main thread; the caller reports the result on its
     * handler.
     *
     * @return true when the whole file was sent
     */
    public boolean uploadFirmware(String name, String remoteDir, Handler handler, FragmentActivity activity) {
        String host = DeviceClientHolder.getClient().getAddress();
        if (TextUtils.isEmpty(host) || activity == null) {
            Logger.warning(TAG, "No device address or activity");
            return false;
        }
        try (InputStream in = openFirmware(activity, name)) {
            URLConnection connection = new URL(buildUrl(activity, host, remoteDir, name)).openConnection();
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            Logger.info(TAG, "Uploaded " + name);
            return true;
        } catch (IOException e) {
            Logger.warning(TAG, "Upload of " + name + " failed: " + e.getMessage());
            return false;
        }
    }

    public boolean load(String name, String remoteDir, Handler handler, FragmentActivity activity) {
        return uploadFirmware(name, remoteDir, handler, activity);
    }

    private static InputStream openFirmware(Context context, String name) throws IOException {
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            return new FileInputStream(new File(StoragePaths.rxDronePath, name));
        }
    }

    /**
     * "ftp://user:password@host:port/dir/name;type=i" (binary transfer).
     */
    private static String buildUrl(Context context, String host, String remoteDir, String name)
            throws UnsupportedEncodingException {
        SharedPreferences prefs = PrefsUtil.getPrefs(context);
        String user = URLEncoder.encode(prefs.getString("ftp_user", "anonymous"), "UTF-8");
        String password = URLEncoder.encode(prefs.getString("ftp_password", ""), "UTF-8");
        StringBuilder url = new StringBuilder("ftp://").append(user).append(':').append(password)
                .append('@').append(host).append(':').append(prefs.getInt("ftp_port", 21)).append('/');
        String dir = remoteDir == null ? "" : remoteDir.replaceAll("^/+|/+$", "");
        if (!dir.isEmpty()) {
            url.append(dir).append('/');
        }
        return url.append(name).append(";type=i").toString();
    }
}

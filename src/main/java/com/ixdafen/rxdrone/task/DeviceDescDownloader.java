/*
 * Runs as a one-shot background thread that downloads a text file from the connected device and
 * saves it locally as dev_desc.txt under StoragePaths.rxDronePath. run() only builds the URL from
 * the client's address and starts an asynchronous GET through HttpHelper, so the thread ends
 * before the download finishes. The file write and the DownloadListener callbacks then happen on
 * the thread that delivers the HTTP callback. Set the listener before start() so that it is in
 * place when those callbacks read it.
 */
package com.ixdafen.rxdrone.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixdafen.rxdrone.util.DeviceClientHolder;
import com.ixdafen.rxdrone.util.HttpHelper;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DeviceDescDownloader extends Thread {

    /**
     * Log tag for every message this downloader writes.
     */
    private String tag = DeviceDescDownloader.class.getSimpleName();

    /**
     * Optional receiver of the result; both HTTP callbacks check it for null before use.
     */
    private DownloadListener listener;

    @Override
    public void run() {
        super.run();

        // With an empty address nothing is requested and the listener hears nothing at all.
        String host = DeviceClientHolder.getClient().getAddress();
        if (!TextUtils.isEmpty(host)) {
            String path = "mnt/spiflash/res/dev_desc.txt";
            String url = LanguageUtil.buildUrl(host, 8080, path);
            Logger.info(tag, "download url = " + url);
            // The host, port 8080 and device-side path go to LanguageUtil.buildUrl, and the
            // request is only queued here.
            HttpHelper.enqueueGet(url, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Logger.warning(tag, "download failed, reason = " + e.getMessage());
                    // The call is queued again only when isExecuted reports false; onError is
                    // reported in either case.
                    if (!call.isExecuted()) {
                        call.enqueue(this);
                    }
                    if (listener != null) {
                        listener.onError(e.getMessage());
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    Logger.info(tag, "download code = " + response.code());
                    // Only HTTP 200 with a non-null body writes the file and calls onSuccess; any
                    // other code gives no listener callback.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            byte[] bytes = body.bytes();
                            if (bytes != null) {
                                String filePath = StoragePaths.rxDronePath + File.separator + "dev_desc.txt";
                                // Opening the stream replaces any earlier copy of the file.
                                OutputStream os = new FileOutputStream(new File(filePath));
                                try {
                                    os.write(bytes);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    os.close();
                                }
                                if (listener != null) {
                                    listener.onSuccess(filePath);
                                }
                            }
                        }
                    }
                    // Closed for every status code, including those that skip the write.
                    response.close();
                }
            });
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Result callbacks, run on the HTTP callback thread rather than the caller's thread.
     */
    public interface DownloadListener {
        void onError(String error);

        void onSuccess(String filePath);
    }
}

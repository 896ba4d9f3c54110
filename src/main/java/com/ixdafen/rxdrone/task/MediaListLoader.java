/*
 * Fetches a camera media list from the connected device on a dedicated looper thread.
 * requestMediaFiles packs the path and callback into a message that is posted 200 ms later.
 * handleMessage unpacks the message on the worker thread, and fetchMediaList then checks that the
 * camera type parsed from the path matches the connected camera before it starts an asynchronous
 * GET. One instance is shared through getInstance; quit() clears it, so the next getInstance call
 * builds and starts a fresh thread.
 */
package com.ixdafen.rxdrone.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixdafen.rxdrone.ui.MainApplication;
import com.ixdafen.rxdrone.util.HttpHelper;
import com.ixdafen.rxdrone.util.LanguageUtil;
import com.ixdafen.rxdrone.util.Logger;
import com.ixdafen.rxdrone.util.DeviceClientHolder;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class MediaListLoader extends HandlerThread implements Handler.Callback {

    private String tag = MediaListLoader.class.getSimpleName();

    /**
     * The only message code that handleMessage acts on; requestMediaFiles stamps it on each
     * message.
     */
    private static int messageWhat = 1;

    /**
     * Shared instance; it is reset to null by quit().
     */
    private static MediaListLoader instance;

    /**
     * Bound to this thread's looper; it is null after quit(), and requestMediaFiles then only
     * logs.
     */
    private Handler workerHandler;

    /**
     * The first call creates the instance, whose constructor also starts the thread.
     */
    public static MediaListLoader getInstance() {
        if (instance == null) {
            synchronized (MediaListLoader.class) {
                if (instance == null) {
                    instance = new MediaListLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Runs on the worker thread. Every outcome reaches the callback through onError or onSuccess,
     * except a 200 response whose body is null, which reports nothing.
     */
    private void fetchMediaList(String path, final MediaListCallback callback) {
        if (TextUtils.isEmpty(path)) {
            if (callback != null) {
                callback.onError("path is empty");
            }
            return;
        }

        // The media list is only fetched when its camera type matches the connected camera
        int deviceT = LanguageUtil.parseCameraType(path);
        int cameraT = MainApplication.getInstance().getDeviceInfo().getCameraType();
        // Example: a path parsed as type 2 while the connected camera reports 1 gives "Camera type
        // does not correspond: 1!=2, " followed by the path.
        if (deviceT == cameraT) {
            String host = DeviceClientHolder.getClient().getAddress();
            String url = LanguageUtil.buildUrl(host, 8080, path);
            HttpHelper.enqueueGet(url, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    if (callback != null) {
                        callback.onError(e.getMessage());
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            // The body bytes are decoded with the platform default charset.
                            String json = new String(body.bytes());
                            if (!TextUtils.isEmpty(json)) {
                                if (callback != null) {
                                    callback.onSuccess(json);
                                }
                            } else {
                                if (callback != null) {
                                    // An empty body on a 200 reply lands here, giving for example
                                    // "Fail to download:200".
                                    callback.onError("Fail to download:" + response.code());
                                }
                            }
                        }
                    } else {
                        if (callback != null) {
                            // Any non-200 status is reported with this fixed message.
                            callback.onError("Media list is empty");
                        }
                    }
                    // Closed on every response branch.
                    response.close();
                }
            });
        } else {
            if (callback != null) {
                callback.onError("Camera type does not correspond: " + cameraT + "!=" + deviceT + ", " + path);
            }
        }
    }

    private MediaListLoader() {
        super("DeviceMediaListTask");
        // start() must come before getLooper(); getLooper waits until the started thread has
        // prepared its looper.
        start();
        workerHandler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        Bundle bundle = msg.getData();
        if (what == messageWhat) {
            if (bundle == null) {
                Logger.debug(tag, "Bundle data is null");
                return false;
            }
            // A missing "file_path" key gives "", which fetchMediaList rejects as empty; the
            // callback in msg.obj may be null, which the fetch code allows.
            fetchMediaList(bundle.getString("file_path", ""),
                    (MediaListCallback) msg.obj);
        }
        // Returning false lets Handler fall through to its own handleMessage.
        return false;
    }

    @Override
    public boolean quit() {
        if (workerHandler != null) {
            // Drops requests still waiting out their delay; fetches already sent can still call
            // back.
            workerHandler.removeCallbacksAndMessages(null);
        }

        workerHandler = null;
        // Clearing the singleton makes the next getInstance create a new thread.
        instance = null;

        return super.quit();
    }

    /**
     * Each call queues its own message 200 ms ahead, and repeated requests are not merged.
     */
    public void requestMediaFiles(String filePath, MediaListCallback callback) {
        if (workerHandler != null) {
            Message msg = Message.obtain();
            msg.what = messageWhat;
            msg.obj = callback;
            Bundle bundle = new Bundle();
            bundle.putString("file_path", filePath);
            msg.setData(bundle);
            workerHandler.sendMessageDelayed(msg, 200);
        } else {
            Logger.debug(tag, "requestMediaFiles: mWorkerHandler is null");
        }
    }

    public interface MediaListCallback {
        void onSuccess(String response);

        void onError(String message);
    }
}

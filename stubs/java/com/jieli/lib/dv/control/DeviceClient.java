/*
 * Stand-in for the JieLi DV device SDK's DeviceClient: the control link to a Wi-Fi camera/drone.
 * It speaks the plain wire format below, which a stand-in device program can implement.
 *
 * CONTROL LINK: TCP to the address and port given to create(address, port). UTF-8 text, one JSON
 * object per line ('\n').
 *   app -> device:  {"topic":"T","op":"PUT"|"GET","params":{"name":"value" | ["v1","v2",...]}}
 *                   Numbers and booleans are sent as strings (booleans as "1"/"0"); lists as arrays.
 *   device -> app:  {"topic":"T","op":"NOTIFY"|"PUT"|"GET","errno":0,"params":{"name":"value"}}
 *                   errno 0 is success, anything else an error code (see Code). Every line, answer
 *                   or spontaneous notification alike, becomes a NotifyInfo (param values turned
 *                   into strings) handed to each OnNotifyListener on the main thread.
 *   Keep-alive:     when nothing has arrived for 5 s the app sends
 *                   {"topic":"CTP_KEEP_ALIVE","op":"GET","params":{}}, which the device answers
 *                   with any line; after 15 s without a line the app drops the link (state 4).
 * Connection states (OnConnectStateListener, main thread; Constants): 2 connecting, 0 connected,
 * 1 disconnected (close() or the device hung up), -1 error (connect refused / I/O error), 3 no
 * connection within 5 s, 4 device silent.
 * SendResponse (main thread): 1 the line was written, 0 not connected, -1 the write failed.
 *
 * Commands (topic, op, params):
 *   tryToAccessDevice(id)                    APP_ACCESS PUT {id}
 *   tryToRecordVideo(start)                  VIDEO_CTRL PUT {status}
 *   tryToRequestRecordState()                VIDEO_CTRL GET {}
 *   tryToSaveCycVideo()                      VIDEO_CYC_SAVEFILE PUT {}
 *   tryToTakePhoto()                         PHOTO_CTRL PUT {}
 *   tryToOpenRTStream(cam, enc, w, h, fps)   OPEN_RT_STREAM (cam 0) | OPEN_PULL_RT_STREAM PUT
 *                                            {format, w, h, fps}
 *   tryToCloseRTStream(cam)                  CLOSE_RT_STREAM (cam 0) | CLOSE_PULL_RT_STREAM PUT {}
 *   tryToRTIntercom(on)                      RT_TALK_CTL PUT {status}
 *   tryToStreamingPush(on, w, h, fps)        NET_SCR PUT {status, w, h, fps}
 *   tryToRequestMediaFiles(cam)              MEDIA_FILES GET {type}
 *   tryToRequestVideoCover(paths)            MULTI_COVER_FIGURE PUT {path: [..]}
 *   tryToRequestVideoContentThumbnail(path, offset, interval, count)
 *                                            THUMBNAILS PUT {path, offset, interval, count}
 *   tryToDeleteFile(paths)                   FILES_DELETE PUT {path: [..]}
 *   tryToFormatTFCard()                      FORMAT PUT {}
 *   tryToSetPhotoQuality(q)                  PHOTO_QUALITY PUT {quality}
 *   tryToRequestApInfo()                     AP_SSID_INFO GET {}
 *   tryToSetApAccount(ssid, pwd, reboot)     AP_SSID_INFO PUT {ssid, pwd, reboot}
 *   tryToSetSTAAccount(ssid, pwd, save)      STA_SSID_INFO PUT {ssid, pwd, save}
 *   tryToSetWiFiMode(mode)                   WIFI_MODE PUT {mode}
 *   tryToPut(SettingCmd) / tryToGet(RequestCmd)  the command's own topic, op ("PUT"/"GET" when
 *                                            unset) and params
 * Answers the app reads: status "1"/"0" on VIDEO_CTRL, RT_TALK_CTL, NET_SCR, VIDEO_CYC_SAVEFILE,
 * CLOSE_*RT_STREAM; format/w/h/fps/rate on OPEN_*RT_STREAM; status "0" on MULTI_COVER_FIGURE and
 * THUMBNAILS when the frames are ready on the thumbnail socket; one FILES_DELETE {path} per deleted
 * file; AP_SSID_INFO {ssid, pwd}; SD_STATUS {online}.
 *
 * MEDIA SOCKETS (player.Stream): packets of a 20-byte big-endian header and a payload:
 *   u8 type (1 PCM audio, 2 JPEG frame, 3 H.264 Annex-B frame, 0x20 stream hello), u8 channel,
 *   u16 0, u32 payload length, u64 timestamp in microseconds, u32 sequence number.
 *   RealtimeStream, protocol 0: create(port, address) connects by TCP to the device; protocol 1:
 *     create(port) listens for UDP on the app's local port, one whole packet per datagram. configure(a, b) sends (TCP only) a type 0x20 packet whose
 *     payload is JSON {"id":[a,b],"w":..,"h":..,"fps":..,"rate":..}; the device then streams.
 *   VideoThumbnail.create(port, address): TCP to the device; each packet's payload is a u16 length
 *     n, n bytes of JSON {"path":..,"w":..,"h":..}, then the JPEG or H.264 frame. The device closes
 *     the socket when it has sent all frames.
 *   IntercomManager: UDP datagrams to the device's port 2230, type 1 packets of the app's PCM audio.
 */
package com.jieli.lib.dv.control;

import android.content.Context;
import android.util.Log;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.ClientContext;
import com.jieli.lib.dv.control.utils.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DeviceClient {
    private static final String TAG = "DeviceClient";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int IDLE_MS = 5000;
    private static final int MAX_IDLE_ROUNDS = 3;

    private final List<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
    private final List<OnConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
    /** Writes go through one thread, in order and off the main thread. */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG + "-writer");
        t.setDaemon(true);
        return t;
    });
    private volatile int state = Constants.DEVICE_STATE_DISCONNECTED;
    private volatile String address;
    private volatile OutputStream out;
    private Socket socket; // guarded by this

    /**
     * This stand-in keeps no state from the context and has one mode; both are taken for the
     * caller's sake.
     */
    public DeviceClient(Context context, int mode) {
    }

    /**
     * Connects in the background to the device's control port, dropping any earlier link without
     * a state report. States follow through the connect-state listeners.
     */
    public void create(String address, int port) {
        final Socket s = new Socket();
        synchronized (this) {
            dropSocket();
            this.address = address;
            socket = s;
            setState(Constants.DEVICE_STATE_CONNECTING);
        }
        Thread reader = new Thread(() -> runLink(s, address, port), TAG);
        reader.setDaemon(true);
        reader.start();
    }

    /** Closes the link; listeners get state 1 if it was open or opening. */
    public synchronized void close() {
        if (socket == null) return;
        dropSocket();
        setState(Constants.DEVICE_STATE_DISCONNECTED);
    }

    /** Closes the link and stops the writer; the client is not used again. */
    public void release() {
        close();
        notifyListeners.clear();
        stateListeners.clear();
        writer.shutdownNow();
    }

    public boolean isConnected() {
        return state == Constants.DEVICE_STATE_CONNECTED;
    }

    /** The link's state (Constants). */
    public int getState() {
        return state;
    }

    /** The address last given to create(), or null. */
    public String getAddress() {
        return address;
    }

    public void registerNotifyListener(OnNotifyListener listener) {
        if (listener != null && !notifyListeners.contains(listener)) notifyListeners.add(listener);
    }

    public void unregisterNotifyListener(OnNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    public void registerConnectStateListener(OnConnectStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) stateListeners.add(listener);
    }

    public void unregisterConnectStateListener(OnConnectStateListener listener) {
        stateListeners.remove(listener);
    }

    public void tryToAccessDevice(String id, SendResponse response) {
        send("APP_ACCESS", "PUT", params("id", id), response);
    }

    public void tryToRecordVideo(boolean start, SendResponse response) {
        send("VIDEO_CTRL", "PUT", params("status", start), response);
    }

    public void tryToRequestRecordState(SendResponse response) {
        send("VIDEO_CTRL", "GET", params(), response);
    }

    /** Asks the device to keep the current loop-recording clip. */
    public void tryToSaveCycVideo(SendResponse response) {
        send("VIDEO_CYC_SAVEFILE", "PUT", params(), response);
    }

    public void tryToTakePhoto(SendResponse response) {
        send("PHOTO_CTRL", "PUT", params(), response);
    }

    /** Camera 0 is the front camera, any other the rear (pull) camera. */
    public void tryToOpenRTStream(int camera, int encodeType, int width, int height, int fps,
                                  SendResponse response) {
        send(camera == 0 ? "OPEN_RT_STREAM" : "OPEN_PULL_RT_STREAM", "PUT",
                params("format", encodeType, "w", width, "h", height, "fps", fps), response);
    }

    public void tryToCloseRTStream(int camera, SendResponse response) {
        send(camera == 0 ? "CLOSE_RT_STREAM" : "CLOSE_PULL_RT_STREAM", "PUT", params(), response);
    }

    /** Turns the device's talk-back (IntercomManager audio) on or off. */
    public void tryToRTIntercom(boolean on, SendResponse response) {
        send("RT_TALK_CTL", "PUT", params("status", on), response);
    }

    /** Turns screen projection to the device on or off, with the picture size and frame rate. */
    public void tryToStreamingPush(boolean on, int width, int height, int fps,
                                   SendResponse response) {
        send("NET_SCR", "PUT", params("status", on, "w", width, "h", height, "fps", fps),
                response);
    }

    public void tryToRequestMediaFiles(int camera, SendResponse response) {
        send("MEDIA_FILES", "GET", params("type", camera), response);
    }

    /** Asks for the cover frames of these device videos, sent on the thumbnail socket. */
    public void tryToRequestVideoCover(List<String> paths, SendResponse response) {
        send("MULTI_COVER_FIGURE", "PUT", params("path", paths), response);
    }

    /**
     * Asks for count frames of a device video starting at offset, interval apart, sent on the
     * thumbnail socket.
     */
    public void tryToRequestVideoContentThumbnail(String path, int offset, int interval, int count,
                                                  SendResponse response) {
        send("THUMBNAILS", "PUT",
                params("path", path, "offset", offset, "interval", interval, "count", count),
                response);
    }

    public void tryToDeleteFile(List<String> paths, SendResponse response) {
        send("FILES_DELETE", "PUT", params("path", paths), response);
    }

    public void tryToFormatTFCard(SendResponse response) {
        send("FORMAT", "PUT", params(), response);
    }

    public void tryToSetPhotoQuality(int quality, SendResponse response) {
        send("PHOTO_QUALITY", "PUT", params("quality", quality), response);
    }

    public void tryToRequestApInfo(SendResponse response) {
        send("AP_SSID_INFO", "GET", params(), response);
    }

    public void tryToSetApAccount(String ssid, String pwd, boolean reboot, SendResponse response) {
        send("AP_SSID_INFO", "PUT", params("ssid", ssid, "pwd", pwd, "reboot", reboot), response);
    }

    public void tryToSetSTAAccount(String ssid, String pwd, boolean save, SendResponse response) {
        send("STA_SSID_INFO", "PUT", params("ssid", ssid, "pwd", pwd, "save", save), response);
    }

    public void tryToSetWiFiMode(String mode, SendResponse response) {
        send("WIFI_MODE", "PUT", params("mode", mode), response);
    }

    public void tryToPut(SettingCmd cmd, SendResponse response) {
        sendCmd(cmd, "PUT", response);
    }

    public void tryToGet(RequestCmd cmd, SendResponse response) {
        sendCmd(cmd, "GET", response);
    }

    private void sendCmd(CmdInfo cmd, String defaultOp, SendResponse response) {
        String op = cmd.getOperation() != null ? cmd.getOperation() : defaultOp;
        send(cmd.getTopic(), op, new JSONObject(cmd.getParams()), response);
    }

    /** Builds params from name/value pairs, in the wire format's value forms. */
    private static JSONObject params(Object... pairs) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                Object value = pairs[i + 1];
                if (value instanceof Collection) {
                    value = new JSONArray((Collection<?>) value);
                } else if (value instanceof Boolean) {
                    value = (Boolean) value ? "1" : "0";
                } else {
                    value = String.valueOf(value);
                }
                params.put((String) pairs[i], value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return params;
    }

    private void send(String topic, String op, JSONObject params, final SendResponse response) {
        final byte[] line;
        try {
            line = (new JSONObject().put("topic", topic).put("op", op).put("params", params)
                    .toString() + "\n").getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        try {
            writer.execute(() -> respond(response, write(line)));
        } catch (RejectedExecutionException e) {
            respond(response, 0);
        }
    }

    private int write(byte[] line) {
        OutputStream o = out;
        if (o == null) return 0;
        try {
            synchronized (o) {
                o.write(line);
                o.flush();
            }
            return 1;
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + e);
            return -1;
        }
    }

    private static void respond(final SendResponse response, final int code) {
        if (response == null) return;
        ClientContext.post(() -> response.onResponse(code));
    }

    /** Connects, then reads lines until the link ends; reports the end unless it was dropped. */
    private void runLink(Socket s, String host, int port) {
        int end = Constants.DEVICE_STATE_ERROR;
        Exception failure = null;
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            s.setSoTimeout(IDLE_MS);
            synchronized (this) {
                if (socket != s) return;
                out = s.getOutputStream();
                setState(Constants.DEVICE_STATE_CONNECTED);
            }
            end = readLines(s.getInputStream());
        } catch (SocketTimeoutException e) {
            end = Constants.DEVICE_STATE_CONNECT_TIMEOUT; // reads time out inside readLines
        } catch (IOException | IllegalArgumentException e) {
            failure = e;
        } finally {
            synchronized (this) {
                if (socket == s) {
                    if (failure != null) Log.w(TAG, host + ":" + port + " failed: " + failure);
                    dropSocket();
                    setState(end);
                }
            }
        }
    }

    private int readLines(InputStream stream) throws IOException {
        InputStream in = new BufferedInputStream(stream);
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int idleRounds = 0;
        while (true) {
            int b;
            try {
                b = in.read();
            } catch (SocketTimeoutException e) {
                if (++idleRounds >= MAX_IDLE_ROUNDS) return Constants.DEVICE_STATE_LINK_TIMEOUT;
                send("CTP_KEEP_ALIVE", "GET", params(), null);
                continue;
            }
            if (b < 0) return Constants.DEVICE_STATE_DISCONNECTED;
            idleRounds = 0;
            if (b != '\n') {
                line.write(b);
                continue;
            }
            dispatch(line.toString("UTF-8").trim());
            line.reset();
        }
    }

    private void dispatch(String line) {
        if (line.isEmpty()) return;
        final NotifyInfo info;
        try {
            JSONObject o = new JSONObject(line);
            Map<String, String> params = new HashMap<>();
            JSONObject p = o.optJSONObject("params");
            if (p != null) {
                for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                    String name = it.next();
                    params.put(name, String.valueOf(p.opt(name)));
                }
            }
            info = new NotifyInfo(o.optString("topic", null), o.optString("op", null),
                    o.optInt("errno", 0), params);
        } catch (JSONException e) {
            Log.w(TAG, "bad line from device: " + line);
            return;
        }
        ClientContext.post(() -> {
            for (OnNotifyListener l : notifyListeners) l.onNotify(info);
        });
    }

    /** Call while holding this. */
    private void dropSocket() {
        out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    /** Call while holding this, so state changes are reported in order. */
    private void setState(final int newState) {
        if (state == newState) return;
        state = newState;
        ClientContext.post(() -> {
            for (OnConnectStateListener l : stateListeners) l.onStateChanged(newState);
        });
    }
}

/*
 * Stand-in for the JieLi DV device SDK's RealtimeStream: receives the device's live audio/video
 * packets (TCP or UDP by protocol type, see DeviceClient) and hands them to its listeners.
 */
package com.jieli.lib.dv.control.player;

import android.text.TextUtils;

import com.jieli.lib.dv.control.base.IClient;
import com.jieli.lib.dv.control.utils.ClientContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealtimeStream extends Stream implements IClient {
    /** Listener states: the first packet arrived / the stream stopped. */
    private static final int STATE_RECEIVING = 2;
    private static final int STATE_STOPPED = 5;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_HELLO = 0x20;

    private final int protocolType;
    private final List<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean deviceTimestamp;
    private volatile boolean started;
    private int width;
    private int height;
    private int frameRate;
    private int sampleRate;

    /** Protocol 0: TCP from the device's address; 1: UDP datagrams on a local port. */
    public RealtimeStream(int protocolType) {
        this.protocolType = protocolType;
    }

    @Override
    public void registerStreamListener(OnRealTimeListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void unregisterStreamListener(OnRealTimeListener listener) {
        listeners.remove(listener);
    }

    /** Opens the stream; protocol 0 connects to address:port in the background. */
    public boolean create(int port, String address) {
        if (protocolType == 1) return create(port);
        started = false;
        return !TextUtils.isEmpty(address) && open(port, address);
    }

    /** Protocol 1 only: receives UDP datagrams on this local port. */
    public boolean create(int port) {
        started = false;
        return protocolType == 1 && open(port, null);
    }

    /** True once the first packet has come, until the stream closes. */
    @Override
    public synchronized boolean isReceiving() {
        return super.isReceiving() && started;
    }

    /** Stops receiving; listeners get state 5 if the stream was open. */
    @Override
    public void close() {
        boolean wasOpen = super.isReceiving();
        super.close();
        if (wasOpen) postState(STATE_STOPPED);
    }

    /** True: frames carry the device's timestamps; false: their arrival time in microseconds. */
    public void useDeviceTimestamp(boolean use) {
        deviceTimestamp = use;
    }

    /** The stream description sent by configure(). */
    public synchronized void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public synchronized void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Sends the stream hello (TCP only) with the two identifiers and the stream description,
     * asking the device to start sending.
     */
    public void configure(int firstId, int secondId) {
        JSONObject hello = new JSONObject();
        synchronized (this) {
            try {
                hello.put("id", new JSONArray().put(firstId).put(secondId)).put("w", width)
                        .put("h", height).put("fps", frameRate).put("rate", sampleRate);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        byte[] payload = hello.toString().getBytes(StandardCharsets.UTF_8);
        sendToDevice(packet(TYPE_HELLO, System.nanoTime() / 1000, 0, payload));
    }

    @Override
    protected void onPacket(int type, int channel, byte[] payload, long timestamp, long sequence) {
        if (!started) {
            started = true;
            postState(STATE_RECEIVING);
        }
        long time = deviceTimestamp ? timestamp : System.nanoTime() / 1000;
        for (OnRealTimeListener l : listeners) {
            if (type == TYPE_AUDIO) {
                l.onAudio(type, channel, payload, time, sequence);
            } else {
                l.onVideo(type, channel, payload, time, sequence);
            }
        }
    }

    @Override
    protected void onEnd(final String error) {
        if (error != null) {
            ClientContext.post(() -> {
                for (OnRealTimeListener l : listeners) l.onError(-1, error);
            });
        }
        postState(STATE_STOPPED);
    }

    private void postState(final int state) {
        ClientContext.post(() -> {
            for (OnRealTimeListener l : listeners) l.onStateChanged(state);
        });
    }
}

package com.ixdafen.rxdrone.util;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.player.RealtimeStream;

/**
 * Holds the app's one live stream from the device (video and sound), so it can be closed when
 * the app lets go of the device.
 */
public final class SpeechHelper {

    private static RealtimeStream stream;

    private SpeechHelper() {
    }

    /**
     * Closes the stream held so far and makes a new one for the device protocol type; the
     * caller opens it.
     */
    public static synchronized RealtimeStream createStream(int protocolType) {
        release();
        stream = new RealtimeStream(protocolType);
        return stream;
    }

    /**
     * The live stream of the client's device: the one createStream made last (the app has one
     * device), or null before it.
     */
    public static synchronized RealtimeStream getRealtimeStream(DeviceClient client) {
        return stream;
    }

    /**
     * Closes and drops the held stream, if any.
     */
    public static synchronized void release() {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}

/* Stand-in for the JieLi DV device SDK's OnRealTimeListener. */
package com.jieli.lib.dv.control.player;

/**
 * Receives a RealtimeStream. Frames come on the receiver thread with their packet type (1 PCM
 * audio, 2 JPEG, 3 H.264), channel, timestamp in microseconds and sequence number. State (2
 * receiving, 5 stopped) and errors come on the main thread.
 */
public interface OnRealTimeListener {
    void onVideo(int type, int channel, byte[] data, long timestamp, long sequence);

    default void onAudio(int type, int channel, byte[] data, long timestamp, long sequence) {
    }

    default void onStateChanged(int state) {
    }

    default void onError(int code, String message) {
    }
}

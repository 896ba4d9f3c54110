package com.ixdafen.sdk.command;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * The phone's microphone for talking back to the device (intercom). While it captures, each chunk
 * of PCM audio (16-bit mono, 8000 Hz) goes to the listener's sendIntercomAudio, which passes it to
 * the device. One instance serves the app; it needs the RECORD_AUDIO permission, without which
 * getState reports 0 and nothing is captured.
 */
public class CommandCallback {

    private static final String TAG = "CommandCallback";
    private static final int SAMPLE_RATE = 8000;
    /** 20 ms of audio. */
    private static final int CHUNK_BYTES = SAMPLE_RATE / 50 * 2;

    private static CommandCallback instance;

    private AudioRecord record;
    private volatile ConnectionListener listener;
    private volatile Thread capture;

    /** Receives the captured audio. */
    public interface ConnectionListener {

        /**
         * One chunk of captured PCM; the first length bytes of bytes are valid, and the array is
         * reused for the next chunk.
         */
        default void sendIntercomAudio(byte[] bytes, int length) {
        }

        /** A frame for listener listenerId; the microphone capture does not call it. */
        default void onFrameData(byte[] frameData, int listenerId) {
        }
    }

    private CommandCallback() {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(min, CHUNK_BYTES * 4));
        } catch (RuntimeException e) {
            Log.e(TAG, "no microphone: " + e);
            record = null;
        }
    }

    /** The app's microphone; a new one after release. */
    public static synchronized CommandCallback getInstance() {
        if (instance == null) {
            instance = new CommandCallback();
        }
        return instance;
    }

    /** Sets where audio goes and starts capturing if it is not; stop ends the capture again. */
    public synchronized void setListener(ConnectionListener listener) {
        this.listener = listener;
        if (capture == null && listener != null && getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                record.startRecording();
            } catch (IllegalStateException e) {
                Log.e(TAG, "startRecording: " + e);
                return;
            }
            capture = new Thread(this::captureLoop, "IntercomCapture");
            capture.start();
        }
    }

    /** AudioRecord's state: 1 when the microphone is ready, 0 when it is not (or released). */
    public int getState() {
        AudioRecord r = record;
        return r == null ? AudioRecord.STATE_UNINITIALIZED : r.getState();
    }

    /** Ends the capture; the microphone stays ready for the next setListener. */
    public synchronized void stop() {
        Thread t = capture;
        capture = null;
        if (t != null) {
            t.interrupt();
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /** Ends the capture and frees the microphone; getInstance then makes a new one. */
    public void release() {
        synchronized (CommandCallback.class) {
            if (instance == this) {
                instance = null;
            }
        }
        synchronized (this) {
            stop();
            if (record != null) {
                record.release();
                record = null;
            }
            listener = null;
        }
    }

    private void captureLoop() {
        byte[] chunk = new byte[CHUNK_BYTES];
        AudioRecord r = record;
        while (capture == Thread.currentThread() && r != null) {
            int n = r.read(chunk, 0, chunk.length);
            ConnectionListener l = listener;
            if (n > 0 && l != null) {
                l.sendIntercomAudio(chunk, n);
            } else if (n < 0) {
                Log.e(TAG, "read: " + n);
                return;
            }
        }
    }
}

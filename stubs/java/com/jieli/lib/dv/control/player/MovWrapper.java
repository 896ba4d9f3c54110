/*
 * Stand-in for the JieLi DV device SDK's MovWrapper: writes the stream's H.264 frames into an MP4
 * file with Android's MediaMuxer. That container takes no PCM, so the audio track is refused.
 */
package com.jieli.lib.dv.control.player;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MovWrapper {
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_H264 = 3;
    private static final int STATE_FILE_DONE = 2;
    private static final int STATE_STOPPED = 3;

    private int durationMinutes;
    private int width, height;
    private int frameRate = 30;
    private OnRecordListener listener;
    private MediaMuxer muxer;
    private String path;
    private int track = -1;
    private long frames;
    private boolean reportedFormat;

    /** Longest recording in minutes (0: no limit); the file is completed when it is reached. */
    public void setVideoDuration(int minutes) {
        durationMinutes = minutes;
    }

    public void setResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    /** Frame rate used for the frames' presentation times; false when not positive. */
    public boolean setFrameRate(int frameRate) {
        if (frameRate <= 0) return false;
        this.frameRate = frameRate;
        return true;
    }

    /** Always false: PCM cannot go into MP4, so audio frames are skipped. */
    public boolean setAudioTrack(int sampleRate, int channels, int bits) {
        return false;
    }

    public synchronized boolean create(String path) {
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            error("Cannot create " + path + ": " + e);
            return false;
        }
        this.path = path;
        track = -1;
        frames = 0;
        reportedFormat = false;
        return true;
    }

    /**
     * Writes one frame of the stream (type 1 PCM audio, skipped; 3 H.264). Frames before the
     * first one carrying SPS and PPS are skipped, since the track starts from them.
     */
    public synchronized boolean write(int type, byte[] data) {
        if (muxer == null || data == null) return false;
        if (type == TYPE_AUDIO) return true;
        if (type != TYPE_H264) {
            if (!reportedFormat) error("Only H.264 frames can be written to MP4");
            reportedFormat = true;
            return false;
        }
        try {
            if (track < 0) {
                byte[] sps = findNal(data, 7);
                byte[] pps = findNal(data, 8);
                if (sps == null || pps == null) return true;
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
                format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
                track = muxer.addTrack(format);
                muxer.start();
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, data.length, frames * 1000000L / frameRate,
                    isKeyFrame(data) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, ByteBuffer.wrap(data), info);
            frames++;
        } catch (RuntimeException e) {
            error("Write failed: " + e);
            return false;
        }
        if (durationMinutes > 0 && frames >= durationMinutes * 60L * frameRate) close();
        return true;
    }

    /**
     * Completes the file: state 2 with its path when it holds video, then state 3. False when no
     * video was written or the muxer failed.
     */
    public synchronized boolean close() {
        if (muxer == null) return false;
        boolean ok = track >= 0;
        try {
            if (ok) muxer.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        muxer.release();
        muxer = null;
        if (ok) {
            report(STATE_FILE_DONE, path);
        } else {
            error("No video written to " + path);
        }
        report(STATE_STOPPED, path);
        return ok;
    }

    /** True when the Annex-B frame holds an IDR slice or an SPS. */
    static boolean isKeyFrame(byte[] frame) {
        return findNal(frame, 5) != null || findNal(frame, 7) != null;
    }

    /** The first NAL unit of this type in an Annex-B frame, with a 4-byte start code, or null. */
    private static byte[] findNal(byte[] frame, int type) {
        int start = nextStartCode(frame, 0);
        while (start >= 0) {
            int begin = start + 3;
            int next = nextStartCode(frame, begin);
            if (begin < frame.length && (frame[begin] & 0x1f) == type) {
                int end = next < 0 ? frame.length : (frame[next - 1] == 0 ? next - 1 : next);
                byte[] nal = new byte[4 + end - begin];
                nal[3] = 1;
                System.arraycopy(frame, begin, nal, 4, end - begin);
                return nal;
            }
            start = next;
        }
        return null;
    }

    private static int nextStartCode(byte[] frame, int from) {
        for (int i = from; i + 2 < frame.length; i++) {
            if (frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1) return i;
        }
        return -1;
    }

    private void error(String message) {
        if (listener != null) listener.onError(-1, message);
    }

    private void report(int state, String output) {
        if (listener != null) listener.onStateChanged(state, output);
    }
}

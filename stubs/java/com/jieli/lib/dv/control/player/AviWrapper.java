/*
 * Stand-in for the JieLi DV device SDK's AviWrapper: writes the stream's frames into an AVI file
 * (RIFF with an idx1 index): JPEG frames as MJPG or H.264 frames as H264 video, and PCM audio.
 */
package com.jieli.lib.dv.control.player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AviWrapper {
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_H264 = 3;
    private static final int STATE_FILE_DONE = 2;
    private static final int STATE_STOPPED = 3;

    private String folder;
    private String path;
    private long segmentSeconds;
    private OnRecordListener listener;
    private int sampleRate, channels, bits;
    private int frameRate, width, height;

    private boolean recording;
    private boolean failed;
    private RandomAccessFile file;
    private String filePath;
    private String videoCodec;
    private final ByteArrayOutputStream index = new ByteArrayOutputStream();
    private int videoFrames, maxVideoChunk, maxAudioChunk;
    private long audioBytes;
    private long moviEnd;

    /** For one file, whose path is given with setPath. */
    public boolean create() {
        folder = null;
        return true;
    }

    /** For loop recording: files named by their start time go into this folder. */
    public boolean create(String folder) {
        File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) return false;
        this.folder = folder;
        return true;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Length of each file in loop recording, in seconds. */
    public void setVideoDuration(long seconds) {
        segmentSeconds = seconds;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    /** PCM audio track; without one, audio frames are dropped. */
    public void setAudioTrack(int sampleRate, int channels, int bits) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    public void configureVideo(int frameRate, int width, int height) {
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
    }

    public synchronized void startRecording() {
        if (recording) return;
        failed = false;
        recording = openFile();
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /** Completes the current file (state 2 with its path), then reports state 3. */
    public synchronized void stopRecording() {
        if (!recording) return;
        recording = false;
        String done = finishFile();
        report(STATE_STOPPED, done);
    }

    /** Stops if still recording; false when a file could not be written completely. */
    public synchronized boolean close() {
        stopRecording();
        return !failed;
    }

    /** Writes one frame of the stream (type 1 PCM audio, 2 JPEG, 3 H.264). */
    public synchronized boolean write(int type, byte[] data) {
        if (!recording || data == null) return false;
        boolean audio = type == TYPE_AUDIO;
        if (audio && !hasAudio()) return true;
        try {
            if (!audio && videoCodec == null) videoCodec = type == TYPE_H264 ? "H264" : "MJPG";
            boolean key = audio || type != TYPE_H264 || MovWrapper.isKeyFrame(data);
            writeChunk(audio ? "01wb" : "00dc", data, key);
            if (audio) {
                audioBytes += data.length;
                maxAudioChunk = Math.max(maxAudioChunk, data.length);
            } else {
                videoFrames++;
                maxVideoChunk = Math.max(maxVideoChunk, data.length);
            }
        } catch (IOException e) {
            fail("Write failed: " + e);
            return false;
        }
        if (folder != null && segmentSeconds > 0 && frameRate > 0
                && videoFrames >= segmentSeconds * frameRate) {
            finishFile();
            if (!openFile()) recording = false;
        }
        return recording;
    }

    private boolean hasAudio() {
        return sampleRate > 0 && channels > 0 && bits > 0;
    }

    private boolean openFile() {
        filePath = folder == null ? path : loopFileName();
        if (filePath == null) {
            fail("No output path");
            return false;
        }
        videoCodec = null;
        index.reset();
        videoFrames = maxVideoChunk = maxAudioChunk = 0;
        audioBytes = 0;
        moviEnd = moviStart() + 4;
        try {
            file = new RandomAccessFile(filePath, "rw");
            file.setLength(0);
            file.write(header());
            return true;
        } catch (IOException e) {
            file = null;
            fail("Cannot open " + filePath + ": " + e);
            return false;
        }
    }

    /** Start time as the name, with a count added when a file of that second exists. */
    private String loopFileName() {
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File f = new File(folder, name + ".avi");
        for (int i = 1; f.exists(); i++) f = new File(folder, name + "_" + i + ".avi");
        return f.getPath();
    }

    /** Appends the index, rewrites the header with the final counts; returns the file's path. */
    private String finishFile() {
        if (file == null) return null;
        try {
            byte[] entries = index.toByteArray();
            file.seek(file.length());
            file.write(fourcc("idx1"));
            file.write(le(entries.length));
            file.write(entries);
            file.seek(0);
            file.write(header());
            file.close();
            report(STATE_FILE_DONE, filePath);
        } catch (IOException e) {
            fail("Cannot complete " + filePath + ": " + e);
        }
        file = null;
        return filePath;
    }

    private void writeChunk(String id, byte[] data, boolean key) throws IOException {
        long offset = file.length();
        file.seek(offset);
        file.write(fourcc(id));
        file.write(le(data.length));
        file.write(data);
        if ((data.length & 1) != 0) file.write(0);
        moviEnd = file.getFilePointer();
        // idx1 offsets count from the "movi" fourcc
        ByteBuffer entry = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        entry.put(fourcc(id)).putInt(key ? 0x10 : 0).putInt((int) (offset - moviStart()))
                .putInt(data.length);
        index.write(entry.array(), 0, 16);
    }

    private int headerListSize() {
        int size = 4 + 8 + 56 + 8 + 116;
        return hasAudio() ? size + 8 + 94 : size;
    }

    private long moviStart() {
        return 12 + 8 + headerListSize() + 8;
    }

    /** RIFF, hdrl (avih and one strl per stream) and the movi list header, sized from the file. */
    private byte[] header() throws IOException {
        long length = Math.max(file.length(), moviEnd);
        int fps = Math.max(frameRate, 1);
        int blockAlign = Math.max(channels * bits / 8, 1);
        ByteBuffer b = ByteBuffer.allocate((int) moviStart() + 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put(fourcc("RIFF")).putInt((int) (length - 8)).put(fourcc("AVI "));
        b.put(fourcc("LIST")).putInt(headerListSize()).put(fourcc("hdrl"));
        b.put(fourcc("avih")).putInt(56).putInt(1000000 / fps).putInt(0).putInt(0).putInt(0x10)
                .putInt(videoFrames).putInt(0).putInt(hasAudio() ? 2 : 1)
                .putInt(Math.max(maxVideoChunk, maxAudioChunk)).putInt(width).putInt(height)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        String codec = videoCodec != null ? videoCodec : "MJPG";
        b.put(fourcc("LIST")).putInt(116).put(fourcc("strl"));
        b.put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(fourcc(codec)).putInt(0)
                .putShort((short) 0).putShort((short) 0).putInt(0).putInt(1).putInt(fps)
                .putInt(0).putInt(videoFrames).putInt(maxVideoChunk).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) width)
                .putShort((short) height);
        b.put(fourcc("strf")).putInt(40).putInt(40).putInt(width).putInt(height)
                .putShort((short) 1).putShort((short) 24).put(fourcc(codec))
                .putInt(width * height * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        if (hasAudio()) {
            b.put(fourcc("LIST")).putInt(94).put(fourcc("strl"));
            b.put(fourcc("strh")).putInt(56).put(fourcc("auds")).putInt(0).putInt(0)
                    .putShort((short) 0).putShort((short) 0).putInt(0).putInt(blockAlign)
                    .putInt(sampleRate * blockAlign).putInt(0).putInt((int) (audioBytes / blockAlign))
                    .putInt(maxAudioChunk).putInt(-1).putInt(blockAlign)
                    .putShort((short) 0).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 0);
            b.put(fourcc("strf")).putInt(18).putShort((short) 1).putShort((short) channels)
                    .putInt(sampleRate).putInt(sampleRate * blockAlign)
                    .putShort((short) blockAlign).putShort((short) bits).putShort((short) 0);
        }
        b.put(fourcc("LIST")).putInt((int) (moviEnd - moviStart())).put(fourcc("movi"));
        return b.array();
    }

    private void fail(String message) {
        failed = true;
        if (listener != null) listener.onError(-1, message);
    }

    private void report(int state, String output) {
        if (listener != null) listener.onStateChanged(state, output);
    }

    private static byte[] fourcc(String id) {
        return id.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] le(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}

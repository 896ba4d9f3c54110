/* Stand-in for the camera SDK's global settings: output codec, preview cache and the dump of the
 * received stream to a file. */
package com.evsalor.pancam.customer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ICatchPancamConfig {
    private static final ICatchPancamConfig INSTANCE = new ICatchPancamConfig();

    private int outputCodec;
    private int outputFormat;
    private int previewCacheTime;
    private int previewCacheLimit;
    private OutputStream dump;

    public static ICatchPancamConfig getInstance() {
        return INSTANCE;
    }

    /** Recorded only: frames are handed out as the camera sends them. */
    public synchronized void setOutputCodec(int codec, int format) {
        outputCodec = codec;
        outputFormat = format;
    }

    /** The cache time goes to the camera with each START. */
    public synchronized void setPreviewCacheParam(int cacheTimeMs, int maxCacheMs) {
        previewCacheTime = cacheTimeMs;
        previewCacheLimit = maxCacheMs;
    }

    /** The cache time set last (milliseconds), 0 before any. */
    public synchronized int getPreviewCacheTime() {
        return previewCacheTime;
    }

    /**
     * From now on every received video frame is appended to a new file
     * stream_&lt;time&gt;.dump in directory (created if needed). Only the video stream exists here,
     * so video false does nothing.
     */
    public synchronized void enableDumpTransportStream(boolean video, String directory) throws IOException {
        if (!video) {
            return;
        }
        disableDumpTransportStream(true);
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        dump = new FileOutputStream(new File(dir, "stream_" + System.currentTimeMillis() + ".dump"));
    }

    public synchronized void disableDumpTransportStream(boolean video) {
        if (video && dump != null) {
            try {
                dump.close();
            } catch (IOException ignored) {
            }
            dump = null;
        }
    }

    /** Called by the stream provider with each frame; a write error ends the dump. */
    public synchronized void writeDump(byte[] frame) {
        if (dump != null) {
            try {
                dump.write(frame);
            } catch (IOException e) {
                disableDumpTransportStream(true);
            }
        }
    }
}

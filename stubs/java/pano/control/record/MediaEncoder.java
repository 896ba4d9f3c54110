/* Stand-in for the panorama library's MediaEncoder: an H.264 MediaCodec encoder fed through its
 * input Surface, writing an MP4 file through MediaMuxer. */
package pano.control.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaEncoder {
    private static final String MIME = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final int IFRAME_INTERVAL_S = 1;
    private static final long WAIT_US = 10000;
    /** Waits of WAIT_US allowed for the end of stream to come out before giving up. */
    private static final int END_WAITS = 100;

    private final MediaCodec encoder;
    private final MediaMuxer muxer;
    private final Surface inputSurface;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int track = -1;
    private boolean ended;
    private boolean released;

    public MediaEncoder(int width, int height, int bitRate, String outputPath) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL_S);
        encoder = MediaCodec.createEncoderByType(MIME);
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = encoder.createInputSurface();
            encoder.start();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            encoder.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /** Frames drawn on this surface are encoded. */
    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Moves the encoded output to the muxer. With endOfStream the input is closed first and
     * output is drained until its end (or until about a second passes); later calls do nothing.
     */
    public synchronized void drainEncoder(boolean endOfStream) {
        if (ended || released) {
            return;
        }
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        int waits = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, WAIT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++waits > END_WAITS) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (track < 0) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                }
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0 && track >= 0 && data != null) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
        ended = endOfStream;
    }

    /** Ends the stream if that was not done, then closes the file and frees the encoder. */
    public synchronized void release() {
        if (released) {
            return;
        }
        try {
            drainEncoder(true);
        } catch (IllegalStateException ignored) {
        }
        released = true;
        try {
            encoder.stop();
        } catch (IllegalStateException ignored) {
        }
        encoder.release();
        if (track >= 0) {
            try {
                muxer.stop();
            } catch (IllegalStateException ignored) {
            }
        }
        muxer.release();
        if (inputSurface != null) {
            inputSurface.release();
        }
    }
}

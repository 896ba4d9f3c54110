/* Stand-in for the native H.264 decoder library: each handle is an android.media.MediaCodec AVC
 * decoder fed one frame per WFVC_Decode call, with the picture (an Image, or else the packed I420
 * output buffer) handed back as I420. Results are return codes, as from the native library. */
package com.utility;

import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class WF_VCodec {
    /** A picture was written. */
    public static final int WFVC_OK = 0;
    /** The frame was taken, but the decoder has no picture out yet. */
    public static final int WFVC_NO_PICTURE = 1;
    public static final int WFVC_ERR_NOT_INIT = -1;
    public static final int WFVC_ERR_HANDLE = -2;
    public static final int WFVC_ERR_CODEC = -3;
    /** An input or output buffer is too small. */
    public static final int WFVC_ERR_BUFFER = -4;
    /** The decoder took no input within the wait. */
    public static final int WFVC_ERR_BUSY = -5;

    private static final String MIME = "video/avc";
    private static final long WAIT_US = 20000;
    /** The configured size only bounds buffers; the stream's SPS gives the real one. */
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1080;

    private static final Map<Integer, MediaCodec> decoders = new HashMap<>();
    private static boolean initialized;
    private static int nextHandle = 1;

    public static synchronized int WFVC_Init() {
        initialized = true;
        return WFVC_OK;
    }

    /** Releases every decoder still open. */
    public static synchronized int WFVC_Uninit() {
        for (MediaCodec codec : decoders.values()) {
            release(codec);
        }
        decoders.clear();
        initialized = false;
        return WFVC_OK;
    }

    /** Opens a decoder and writes its handle to handle[0] (-1 on failure). */
    public static synchronized int WFVC_Create(int[] handle) {
        handle[0] = -1;
        if (!initialized) {
            return WFVC_ERR_NOT_INIT;
        }
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(MIME);
            codec.configure(MediaFormat.createVideoFormat(MIME, MAX_WIDTH, MAX_HEIGHT), null, null, 0);
            codec.start();
        } catch (Exception e) {
            if (codec != null) {
                codec.release();
            }
            return WFVC_ERR_CODEC;
        }
        handle[0] = nextHandle++;
        decoders.put(handle[0], codec);
        return WFVC_OK;
    }

    public static synchronized int WFVC_Destroy(int[] handle) {
        MediaCodec codec = decoders.remove(handle[0]);
        handle[0] = -1;
        if (codec == null) {
            return WFVC_ERR_HANDLE;
        }
        release(codec);
        return WFVC_OK;
    }

    /**
     * Decodes one Annex B frame. Trailing zero bytes of input (padding of a reused buffer) are not
     * passed on. On WFVC_OK the picture is in output as I420 (outLength[0] bytes) and its size in
     * width[0] and height[0]; on any other result the outputs are left unchanged. The room for the
     * picture is output.length. The four reserved arguments are not used and may be null.
     */
    public static int WFVC_Decode(int handle, byte[] input, int inLength, byte[] output, int[] outLength,
                                  Object reserved1, Object reserved2, Object reserved3, Object reserved4,
                                  int[] width, int[] height) {
        MediaCodec codec;
        synchronized (WF_VCodec.class) {
            codec = decoders.get(handle);
        }
        if (codec == null) {
            return WFVC_ERR_HANDLE;
        }
        int length = Math.min(inLength, input.length);
        while (length > 0 && input[length - 1] == 0) {
            length--;
        }
        synchronized (codec) {
            try {
                if (length > 0) {
                    int in = codec.dequeueInputBuffer(WAIT_US);
                    if (in < 0) {
                        return WFVC_ERR_BUSY;
                    }
                    ByteBuffer buffer = codec.getInputBuffer(in);
                    buffer.clear();
                    if (length > buffer.remaining()) {
                        codec.queueInputBuffer(in, 0, 0, 0, 0);
                        return WFVC_ERR_BUFFER;
                    }
                    buffer.put(input, 0, length);
                    codec.queueInputBuffer(in, 0, length, System.nanoTime() / 1000, 0);
                }
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                int out = codec.dequeueOutputBuffer(info, WAIT_US);
                while (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    out = codec.dequeueOutputBuffer(info, WAIT_US);
                }
                if (out < 0) {
                    return WFVC_NO_PICTURE;
                }
                try (Image image = codec.getOutputImage(out)) {
                    if (image == null) {
                        return copyBuffer(codec, out, info, output, outLength, width, height);
                    }
                    Rect crop = image.getCropRect();
                    int w = crop.width();
                    int h = crop.height();
                    int cw = (w + 1) / 2;
                    int ch = (h + 1) / 2;
                    if (w * h + 2 * cw * ch > output.length) {
                        return WFVC_ERR_BUFFER;
                    }
                    Image.Plane[] planes = image.getPlanes();
                    int offset = copyPlane(planes[0], crop.left, crop.top, w, h, output, 0);
                    offset = copyPlane(planes[1], crop.left / 2, crop.top / 2, cw, ch, output, offset);
                    outLength[0] = copyPlane(planes[2], crop.left / 2, crop.top / 2, cw, ch, output, offset);
                    width[0] = w;
                    height[0] = h;
                    return WFVC_OK;
                } finally {
                    codec.releaseOutputBuffer(out, false);
                }
            } catch (IllegalStateException e) {
                return WFVC_ERR_CODEC;
            }
        }
    }

    /**
     * A decoder that gives no Image hands the picture out as a buffer of packed I420 at the output
     * format's size.
     */
    private static int copyBuffer(MediaCodec codec, int out, MediaCodec.BufferInfo info, byte[] output,
                                  int[] outLength, int[] width, int[] height) {
        MediaFormat format = codec.getOutputFormat();
        int w = format.getInteger(MediaFormat.KEY_WIDTH);
        int h = format.getInteger(MediaFormat.KEY_HEIGHT);
        int size = w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2);
        ByteBuffer buffer = codec.getOutputBuffer(out);
        if (buffer == null || info.size < size) {
            return WFVC_ERR_CODEC;
        }
        if (size > output.length) {
            return WFVC_ERR_BUFFER;
        }
        buffer.position(info.offset);
        buffer.get(output, 0, size);
        outLength[0] = size;
        width[0] = w;
        height[0] = h;
        return WFVC_OK;
    }

    private static int copyPlane(Image.Plane plane, int left, int top, int w, int h, byte[] out, int offset) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        for (int row = 0; row < h; row++) {
            int pos = (top + row) * rowStride + left * pixelStride;
            for (int col = 0; col < w; col++, pos += pixelStride) {
                out[offset++] = buffer.get(pos);
            }
        }
        return offset;
    }

    private static void release(MediaCodec codec) {
        synchronized (codec) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
        }
    }
}

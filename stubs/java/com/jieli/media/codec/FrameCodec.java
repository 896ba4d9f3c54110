/*
 * Stand-in for the JieLi media codec's FrameCodec: turns one video frame into a JPEG. An H.264
 * key frame (with SPS and PPS) is decoded with MediaCodec; any other frame must be an image that
 * BitmapFactory reads. Other data is reported as an error.
 */
package com.jieli.media.codec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.jieli.media.codec.bean.MediaMeta;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class FrameCodec {
    private static final long TIMEOUT_US = 100000;
    private static final int MAX_TRIES = 30;
    private static final int QUALITY = 90;

    private volatile OnFrameCodecListener listener;
    private volatile boolean destroyed;

    public interface OnFrameCodecListener {
        void onCompleted(byte[] jpeg, MediaMeta meta);

        void onError(String message);
    }

    public void setOnFrameCodecListener(OnFrameCodecListener listener) {
        this.listener = listener;
    }

    /**
     * Converts on the calling thread; the listener gets the JPEG or the error before this
     * returns. path only names the frame in the MediaMeta.
     */
    public boolean convertToJPG(byte[] frame, int width, int height, String path) {
        byte[] jpeg = null;
        String error = null;
        if (destroyed) {
            error = "Codec destroyed";
        } else if (frame == null || frame.length < 4) {
            error = "Empty frame";
        } else {
            try {
                if (frame[0] == (byte) 0xFF && frame[1] == (byte) 0xD8) {
                    jpeg = frame;
                } else if (frame[0] == 0 && frame[1] == 0) {
                    jpeg = decodeH264(frame, width, height);
                } else {
                    jpeg = decodeImage(frame);
                }
                if (jpeg == null) error = "Frame could not be decoded";
            } catch (IOException | RuntimeException e) {
                error = "Decode failed: " + e;
            }
        }
        OnFrameCodecListener l = listener;
        if (l != null) {
            if (jpeg != null) {
                l.onCompleted(jpeg, new MediaMeta(width, height, path));
            } else {
                l.onError(error);
            }
        }
        return jpeg != null;
    }

    public void destroy() {
        destroyed = true;
    }

    private static byte[] decodeImage(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static byte[] decodeH264(byte[] frame, int width, int height) throws IOException {
        MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            codec.configure(format, null, null, 0);
            codec.start();
            int input = codec.dequeueInputBuffer(TIMEOUT_US);
            if (input < 0) return null;
            ByteBuffer buffer = codec.getInputBuffer(input);
            buffer.put(frame);
            codec.queueInputBuffer(input, 0, frame.length, 0,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (int i = 0; i < MAX_TRIES; i++) {
                int output = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (output < 0) continue;
                Image image = codec.getOutputImage(output);
                byte[] jpeg = image != null && info.size > 0 ? toJpeg(image) : null;
                codec.releaseOutputBuffer(output, false);
                if (jpeg != null) return jpeg;
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return null;
            }
            return null;
        } finally {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
        }
    }

    /** YUV 4:2:0 image to NV21, then JPEG through YuvImage. */
    private static byte[] toJpeg(Image image) {
        Rect crop = image.getCropRect();
        int w = crop.width() & ~1;
        int h = crop.height() & ~1;
        Image.Plane[] planes = image.getPlanes();
        byte[] nv21 = new byte[w * h * 3 / 2];
        int pos = 0;
        ByteBuffer y = planes[0].getBuffer();
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                nv21[pos++] = y.get((crop.top + row) * planes[0].getRowStride()
                        + (crop.left + col) * planes[0].getPixelStride());
            }
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        for (int row = 0; row < h / 2; row++) {
            for (int col = 0; col < w / 2; col++) {
                int r = crop.top / 2 + row;
                int c = crop.left / 2 + col;
                nv21[pos++] = v.get(r * planes[2].getRowStride() + c * planes[2].getPixelStride());
                nv21[pos++] = u.get(r * planes[1].getRowStride() + c * planes[1].getPixelStride());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, w, h, null)
                .compressToJpeg(new Rect(0, 0, w, h), QUALITY, out);
        return out.toByteArray();
    }
}

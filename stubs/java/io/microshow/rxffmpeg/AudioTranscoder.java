/* Part of the stand-in for RxFFmpeg: decodes audio files one after another with MediaCodec and
 * encodes the joined sound to AAC, the audio an MP4 file can hold. */
package io.microshow.rxffmpeg;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.List;

final class AudioTranscoder {

    /** Receives the encoded track: its format once, then its samples. */
    interface Sink {
        void format(MediaFormat format);

        void sample(ByteBuffer data, MediaCodec.BufferInfo info);
    }

    private static final long TIMEOUT_US = 10000;

    private final float gain;
    private final long maxUs;
    private final Sink sink;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private MediaCodec encoder;
    private int sampleRate;
    private int channels;
    private long framesFed;

    /**
     * @param gain  factor on every PCM sample (1 keeps the volume)
     * @param maxUs length to stop at, 0 for the whole input
     */
    AudioTranscoder(float gain, long maxUs, Sink sink) {
        this.gain = gain;
        this.maxUs = maxUs;
        this.sink = sink;
    }

    /** Decodes the paths in order and encodes them as one AAC track; all must share rate and channels. */
    void run(List<String> paths) throws IOException {
        try {
            for (String path : paths) {
                if (limitReached()) {
                    break;
                }
                decode(path);
            }
            if (encoder == null) {
                throw new IOException("no audio decoded");
            }
            int index;
            while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                drain(false);
            }
            encoder.queueInputBuffer(index, 0, 0, presentationUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
        } finally {
            if (encoder != null) {
                encoder.release();
            }
        }
    }

    private void decode(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(path);
            int track = EpEditor.findTrack(extractor, "audio/");
            if (track < 0) {
                throw new IOException("no audio in " + path);
            }
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
            boolean inputDone = false;
            while (!limitReached()) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(in), 0);
                        if (size < 0) {
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    startEncoder(decoder.getOutputFormat());
                } else if (out >= 0) {
                    boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (info.size > 0) {
                        if (encoder == null) {
                            startEncoder(decoder.getOutputFormat());
                        }
                        ByteBuffer pcm = decoder.getOutputBuffer(out);
                        pcm.position(info.offset).limit(info.offset + info.size);
                        encode(pcm);
                    }
                    decoder.releaseOutputBuffer(out, false);
                    if (end) {
                        break;
                    }
                }
                if (encoder != null) {
                    drain(false);
                }
            }
        } finally {
            if (decoder != null) {
                decoder.release();
            }
            extractor.release();
        }
    }

    /** Starts the encoder at the first input's PCM format; later inputs must match it. */
    private void startEncoder(MediaFormat pcmFormat) throws IOException {
        int rate = pcmFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int count = pcmFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        if (encoder != null) {
            if (rate != sampleRate || count != channels) {
                throw new IOException("audio inputs differ in sample rate or channels");
            }
            return;
        }
        sampleRate = rate;
        channels = count;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, count);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
    }

    /** Feeds 16-bit PCM to the encoder, scaled by gain and cut at maxUs. */
    private void encode(ByteBuffer pcm) {
        int frameBytes = 2 * channels;
        while (pcm.remaining() >= frameBytes && !limitReached()) {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                drain(false);
                continue;
            }
            ByteBuffer input = encoder.getInputBuffer(index);
            input.clear();
            int frames = Math.min(pcm.remaining(), input.capacity()) / frameBytes;
            if (maxUs > 0) {
                frames = (int) Math.min(frames, maxUs * sampleRate / 1000000 - framesFed + 1);
            }
            ShortBuffer from = pcm.slice().order(ByteOrder.nativeOrder()).asShortBuffer();
            ShortBuffer to = input.order(ByteOrder.nativeOrder()).asShortBuffer();
            for (int i = 0; i < frames * channels; i++) {
                to.put((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(from.get(i) * gain))));
            }
            pcm.position(pcm.position() + frames * frameBytes);
            encoder.queueInputBuffer(index, 0, frames * frameBytes, presentationUs(), 0);
            framesFed += frames;
        }
    }

    /** Hands encoded samples to the sink; with untilEnd, waits for the end of the stream. */
    private void drain(boolean untilEnd) {
        while (true) {
            int out = encoder.dequeueOutputBuffer(info, untilEnd ? TIMEOUT_US : 0);
            if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd) {
                    return;
                }
            } else if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                sink.format(encoder.getOutputFormat());
            } else if (out >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    ByteBuffer data = encoder.getOutputBuffer(out);
                    data.position(info.offset).limit(info.offset + info.size);
                    sink.sample(data, info);
                }
                encoder.releaseOutputBuffer(out, false);
                if (end) {
                    return;
                }
            }
        }
    }

    private long presentationUs() {
        return sampleRate == 0 ? 0 : framesFed * 1000000 / sampleRate;
    }

    private boolean limitReached() {
        return maxUs > 0 && sampleRate > 0 && presentationUs() >= maxUs;
    }
}

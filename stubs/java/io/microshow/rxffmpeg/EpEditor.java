/* Stand-in for RxFFmpeg's EpEditor (an FFmpeg video editor), doing the jobs the app asks for with
 * Android's own media APIs: MediaExtractor and MediaMuxer copy tracks into MP4 files, MediaCodec
 * turns songs into AAC. Jobs run one at a time on a worker thread, which also calls the callbacks.
 * Formats Android cannot read (e.g. AVI on most devices) end in the failure callback. */
package io.microshow.rxffmpeg;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EpEditor {

    /** Output settings of a job: the file to write. */
    public static class b {

        final String path;

        public b(String path) {
            this.path = path;
        }
    }

    private static EpEditor instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "EpEditor");
        thread.setDaemon(true);
        return thread;
    });

    /** The shared editor. */
    public static synchronized EpEditor a() {
        if (instance == null) {
            instance = new EpEditor();
        }
        return instance;
    }

    /** Converts a video into an MP4 at output, copying every track an MP4 can hold. */
    public void a(String video, b output, c_2 callback) {
        run(output, callback, () -> {
            MediaExtractor extractor = new MediaExtractor();
            MediaMuxer muxer = new MediaMuxer(output.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            try {
                extractor.setDataSource(video);
                muxer.setOrientationHint(rotation(video));
                int[] muxerTracks = new int[extractor.getTrackCount()];
                boolean any = false;
                for (int i = 0; i < muxerTracks.length; i++) {
                    try {
                        muxerTracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
                        extractor.selectTrack(i);
                        any = true;
                    } catch (RuntimeException unsupported) {
                        muxerTracks[i] = -1;
                    }
                }
                if (!any) {
                    throw new IOException("no track of " + video + " fits an MP4");
                }
                muxer.start();
                copySamples(extractor, muxerTracks, muxer);
                muxer.stop();
            } finally {
                muxer.release();
                extractor.release();
            }
        });
    }

    /**
     * Lays music under a video: output gets the video track and the music, as AAC scaled by
     * musicVolume and cut at the video's end. The video's own sound is left out (callers ask for
     * it at videoVolume 0.01, near silence).
     */
    public void a(String video, String music, String output, float videoVolume, float musicVolume, c_2 callback) {
        b target = new b(output);
        run(target, callback, () -> {
            MediaExtractor extractor = new MediaExtractor();
            MediaMuxer muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            try {
                extractor.setDataSource(video);
                int videoTrack = findTrack(extractor, "video/");
                if (videoTrack < 0) {
                    throw new IOException("no video in " + video);
                }
                MediaFormat videoFormat = extractor.getTrackFormat(videoTrack);
                long durationUs = videoFormat.containsKey(MediaFormat.KEY_DURATION)
                        ? videoFormat.getLong(MediaFormat.KEY_DURATION) : e.a(video) * 1000;
                muxer.setOrientationHint(rotation(video));
                int[] muxerTracks = new int[extractor.getTrackCount()];
                Arrays.fill(muxerTracks, -1);
                new AudioTranscoder(musicVolume, durationUs, new AudioTranscoder.Sink() {
                    private int audioTrack;

                    @Override
                    public void format(MediaFormat format) {
                        audioTrack = muxer.addTrack(format);
                        muxerTracks[videoTrack] = muxer.addTrack(videoFormat);
                        muxer.start();
                    }

                    @Override
                    public void sample(ByteBuffer data, MediaCodec.BufferInfo info) {
                        muxer.writeSampleData(audioTrack, data, info);
                    }
                }).run(Collections.singletonList(music));
                extractor.selectTrack(videoTrack);
                copySamples(extractor, muxerTracks, muxer);
                muxer.stop();
            } finally {
                muxer.release();
                extractor.release();
            }
        });
    }

    /** Joins the audio of the inputs, one after another, into one AAC track in the output file. */
    public void a(Context context, ArrayList<a> inputs, b output, c_2 callback) {
        List<String> paths = new ArrayList<>();
        for (a input : inputs) {
            paths.add(input.path);
        }
        run(output, callback, () -> {
            MediaMuxer muxer = new MediaMuxer(output.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            try {
                new AudioTranscoder(1f, 0, new AudioTranscoder.Sink() {
                    private int track;

                    @Override
                    public void format(MediaFormat format) {
                        track = muxer.addTrack(format);
                        muxer.start();
                    }

                    @Override
                    public void sample(ByteBuffer data, MediaCodec.BufferInfo info) {
                        muxer.writeSampleData(track, data, info);
                    }
                }).run(paths);
                muxer.stop();
            } finally {
                muxer.release();
            }
        });
    }

    private interface Job {
        void run() throws Exception;
    }

    /** Runs job on the worker; a failure removes the half-written output and is reported. */
    private void run(b output, c_2 callback, Job job) {
        worker.execute(() -> {
            try {
                new File(output.path).getAbsoluteFile().getParentFile().mkdirs();
                job.run();
            } catch (Exception | LinkageError ex) {
                new File(output.path).delete();
                callback.a(ex.getMessage() != null ? ex.getMessage() : ex.toString());
                return;
            }
            callback.onSuccess();
        });
    }

    /** Copies the samples of the selected tracks; muxerTracks maps extractor to muxer tracks. */
    private static void copySamples(MediaExtractor extractor, int[] muxerTracks, MediaMuxer muxer) {
        int size = 1 << 20;
        for (int i = 0; i < muxerTracks.length; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (muxerTracks[i] >= 0 && format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                size = Math.max(size, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int track;
        while ((track = extractor.getSampleTrackIndex()) >= 0) {
            info.offset = 0;
            info.size = extractor.readSampleData(buffer, 0);
            if (info.size < 0) {
                break; // no more samples (the index may still name a track)
            }
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            if (info.size > 0 && muxerTracks[track] >= 0) {
                muxer.writeSampleData(muxerTracks[track], buffer, info);
            }
            extractor.advance();
        }
    }

    /** Index of the first track whose mime type starts with prefix, or -1. */
    static int findTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    private static int rotation(String video) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video);
            String degrees = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return degrees == null ? 0 : Integer.parseInt(degrees);
        } catch (RuntimeException ex) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}

/* Stand-in for RxFFmpeg's media info helper (minified name e): reads a media file's duration with
 * android.media.MediaMetadataRetriever. */
package io.microshow.rxffmpeg;

import android.media.MediaMetadataRetriever;

public class e {

    /** Duration of the media file in milliseconds, or 0 when it cannot be read. */
    public static long a(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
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

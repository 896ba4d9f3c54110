/*
 * Maps a numeric format to a concrete recorder. For video, 0 gives AVI and 1 gives MOV; for
 * photos, 0 gives the raw recorder and 1 the H.264 one. Any other value throws
 * Resources.NotFoundException, which is unchecked.
 */
package com.ixdafen.media.recording;

import android.content.res.Resources;

import com.jieli.lib.dv.control.player.Stream;

public class RecorderFactory {
    public static StreamRecorder createRecorder(Stream stream, StreamRecorder.VideoConfig config) {
        StreamRecorder recorder = null;
        // A VideoConfig built without setFormat keeps format -1 and ends in the default branch.
        switch (config.format) {
            case 0:
                recorder = new AviRecorder(stream, config);
                break;
            case 1:
                recorder = new MovRecorder(stream, config);
                break;
            default:
                throw new Resources.NotFoundException("Not found format:" + config.format);
        }

        return recorder;
    }

    public static PhotoRecorder createPhotoRecorder(Stream stream, int format) {
        PhotoRecorder recorder = null;
        switch (format) {
            case 0:
                recorder = new RawPhotoRecorder(stream);
                break;
            case 1:
                recorder = new H264PhotoRecorder(stream);
                break;
            default:
                throw new Resources.NotFoundException("Not found format!");
        }
        return recorder;
    }

}

package com.ixdafen.core.camera.stream;

import android.net.Uri;

import com.ixdafen.rxdrone.icatch.data.entity.StreamParamEntity;

/**
 * Reads the preview stream a camera offers from its stream URL: the last path part is the codec
 * and the query gives the width (W), height (H), bitrate (BR) and frame rate (FPS), e.g.
 * "rtsp://camera/H264?W=1280&H=720&BR=2000000&FPS=30". A missing bitrate is 0 (the camera picks
 * one).
 */
public class StreamUrlParser {

    /** The stream the URL describes, or null when it names no codec, size or frame rate. */
    public static StreamParamEntity parse(String url) {
        Uri uri = Uri.parse(url);
        String codec = uri.getLastPathSegment();
        try {
            int width = Integer.parseInt(uri.getQueryParameter("W"));
            int height = Integer.parseInt(uri.getQueryParameter("H"));
            int fps = Integer.parseInt(uri.getQueryParameter("FPS"));
            String bitrate = uri.getQueryParameter("BR");
            if (codec == null || width <= 0 || height <= 0 || fps <= 0) {
                return null;
            }
            return new StreamParamEntity(codec, width, height, bitrate == null ? 0 : Integer.parseInt(bitrate), fps);
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return null;
        }
    }
}

package com.ixdafen.rxdrone.icatch.data.entity;

/**
 * The preview stream the app asks the camera for: codec ("H264" or "MJPG"), size, bitrate in
 * bits per second and frame rate.
 */
public class StreamParamEntity {

    public final String codec;
    public final int width;
    public final int height;
    public final int bitrate;
    public final int frameRate;

    public StreamParamEntity(String codec, int width, int height, int bitrate, int frameRate) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
    }
}

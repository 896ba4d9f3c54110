/* Stand-in for the camera SDK's ICatchStreamParam: the stream a preview START asks the camera for. */
package com.evsalor.reliant.customer.type;

public abstract class ICatchStreamParam {
    private final String codec;
    private final int width;
    private final int height;
    private final int frameRate;
    private final int bitrate;

    /**
     * @param codec   the wire name, H264 or MJPG
     * @param bitrate bits per second, 0 to let the camera choose
     */
    protected ICatchStreamParam(String codec, int width, int height, int frameRate, int bitrate) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }

    public String getCodec() {
        return codec;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    @Override
    public String toString() {
        return codec + " " + width + "x" + height + "@" + frameRate + " " + bitrate + "bps";
    }
}

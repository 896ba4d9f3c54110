/* Stand-in for the camera SDK's ICatchH264StreamParam: an H.264 preview stream. */
package com.evsalor.reliant.customer.type;

public class ICatchH264StreamParam extends ICatchStreamParam {
    /** The camera picks the bitrate. */
    public ICatchH264StreamParam(int width, int height, int frameRate) {
        this(width, height, frameRate, 0);
    }

    public ICatchH264StreamParam(int width, int height, int frameRate, int bitrate) {
        super("H264", width, height, frameRate, bitrate);
    }
}

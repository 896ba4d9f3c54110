/* Stand-in for the camera SDK's ICatchJPEGStreamParam: a Motion-JPEG preview stream. */
package com.evsalor.reliant.customer.type;

public class ICatchJPEGStreamParam extends ICatchStreamParam {
    public ICatchJPEGStreamParam(int width, int height, int frameRate, int bitrate) {
        super("MJPG", width, height, frameRate, bitrate);
    }
}

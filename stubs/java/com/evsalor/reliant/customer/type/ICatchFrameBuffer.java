/* Stand-in for the camera SDK's ICatchFrameBuffer: a caller-owned array that the stream provider
 * fills with one encoded frame. */
package com.evsalor.reliant.customer.type;

public class ICatchFrameBuffer {
    private byte[] buffer;
    private int frameSize;

    public ICatchFrameBuffer(int size) {
        buffer = new byte[size];
    }

    /** Replaces the array that frames are written into. */
    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
        frameSize = 0;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /** Bytes of the last frame written, 0 before the first. */
    public int getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }
}

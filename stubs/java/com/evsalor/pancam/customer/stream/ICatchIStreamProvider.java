/* Stand-in for the camera SDK's stream provider: with SDK rendering disabled, the caller pulls the
 * camera's encoded frames one at a time (FRAME, see ICatchPancamSession). */
package com.evsalor.pancam.customer.stream;

import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.pancam.customer.ICatchPancamConfig;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.util.Arrays;

public class ICatchIStreamProvider {
    private final ICatchITransport transport;
    private final ICatchIPancamPreview preview;

    public ICatchIStreamProvider(ICatchITransport transport, ICatchIPancamPreview preview) {
        this.transport = transport;
        this.preview = preview;
    }

    /** The running stream's format, null when none runs. */
    public ICatchVideoFormat getVideoFormat() {
        return preview.getVideoFormat();
    }

    /**
     * Copies the next frame to the start of the buffer's array and sets its frame size. Bytes
     * left over from a longer previous frame are zeroed, so a reader of the whole array sees only
     * trailing zeros after the frame. A frame longer than the array is dropped: the frame size
     * becomes 0 and the result false.
     */
    public boolean getNextVideoFrame(ICatchFrameBuffer buffer)
            throws IchTryAgainException, IchStreamNotRunningException, IchTransportException {
        byte[] frame;
        try {
            frame = transport.request("FRAME");
        } catch (IchTransportException e) {
            if (e.getErrorCode() == 1) {
                throw new IchTryAgainException(e.getMessage());
            }
            if (e.getErrorCode() == 2) {
                throw new IchStreamNotRunningException(e.getMessage());
            }
            throw e;
        }
        ICatchPancamConfig.getInstance().writeDump(frame);
        byte[] target = buffer.getBuffer();
        int previous = Math.min(buffer.getFrameSize(), target == null ? 0 : target.length);
        if (target == null || frame.length > target.length) {
            buffer.setFrameSize(0);
            return false;
        }
        System.arraycopy(frame, 0, target, 0, frame.length);
        if (previous > frame.length) {
            Arrays.fill(target, frame.length, previous, (byte) 0);
        }
        buffer.setFrameSize(frame.length);
        return true;
    }
}

package com.ixdafen.pancam.playback;

import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

/**
 * The encoded frames of the running preview stream, pulled one at a time by the app's own decoder
 * (VideoDecoder) once SDK rendering is off.
 */
public class FrameSource {

    private final ICatchIStreamProvider provider;

    public FrameSource(ICatchIStreamProvider provider) {
        this.provider = provider;
    }

    /** The running stream's format, null when none runs. */
    public ICatchVideoFormat getVideoFormat() {
        return provider.getVideoFormat();
    }

    /**
     * Copies the next frame into the start of the buffer's array and sets its frame size.
     *
     * @return false when the frame did not fit the buffer and was dropped
     * @throws IchTryAgainException when no frame is ready yet
     */
    public boolean readFrame(ICatchFrameBuffer buffer)
            throws IchTryAgainException, IchStreamNotRunningException, IchTransportException {
        return provider.getNextVideoFrame(buffer);
    }
}

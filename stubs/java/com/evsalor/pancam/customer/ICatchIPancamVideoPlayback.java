/* Stand-in for the camera SDK's video playback of a session: the stream it stabilises is the
 * session's running camera stream. */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.stream.ICatchIStreamStablization;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;

public class ICatchIPancamVideoPlayback {
    private final ICatchPancamSession session;

    ICatchIPancamVideoPlayback(ICatchPancamSession session) {
        this.session = session;
    }

    /**
     * Throws IchStreamNotRunningException unless the session is prepared and its stream runs.
     * IchNotSupportedException is part of the SDK contract; this stand-in never throws it.
     */
    public ICatchIStreamStablization getStreamStablization()
            throws IchStreamNotRunningException, IchNotSupportedException {
        boolean running;
        try {
            running = session.getPreview().isStreamingOn();
        } catch (Exception e) {
            running = false;
        }
        if (!running) {
            throw new IchStreamNotRunningException("no stream runs");
        }
        return new ICatchIStreamStablization();
    }
}

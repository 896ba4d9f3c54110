/* Stand-in for the camera SDK's live preview: starts and stops the camera's stream (START/STOP,
 * see ICatchPancamSession) and keeps whether it runs and in which format. */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchStreamParam;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.nio.charset.StandardCharsets;

public class ICatchIPancamPreview {
    private final ICatchPancamSession session;
    private boolean streaming;
    private ICatchVideoFormat videoFormat;

    ICatchIPancamPreview(ICatchPancamSession session) {
        this.session = session;
    }

    public boolean start(ICatchStreamParam param)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotSupportException {
        return start(param, false);
    }

    /** False when the camera's format reply cannot be read; the stream then counts as stopped. */
    public synchronized boolean start(ICatchStreamParam param, boolean enableAudio)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotSupportException {
        ICatchITransport transport = session.transport();
        String command = "START " + param.getCodec() + " " + param.getWidth() + " " + param.getHeight()
                + " " + param.getFrameRate() + " " + param.getBitrate() + " " + (enableAudio ? 1 : 0)
                + " " + ICatchPancamConfig.getInstance().getPreviewCacheTime();
        byte[] reply;
        try {
            reply = transport.request(command);
        } catch (IchTransportException e) {
            if (e.getErrorCode() == 3) {
                throw new IchStreamNotSupportException(e.getMessage());
            }
            throw e;
        }
        videoFormat = ICatchVideoFormat.fromString(new String(reply, StandardCharsets.UTF_8));
        streaming = videoFormat != null;
        return streaming;
    }

    public synchronized boolean stop()
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException {
        ICatchITransport transport = session.transport();
        if (!streaming) {
            throw new IchStreamNotRunningException("preview is not streaming");
        }
        streaming = false;
        videoFormat = null;
        try {
            transport.request("STOP");
        } catch (IchTransportException e) {
            if (e.getErrorCode() == 2) {
                throw new IchStreamNotRunningException(e.getMessage());
            }
            throw e;
        }
        return true;
    }

    /** Stops a running stream, ignoring every error (used when the session is destroyed). */
    void stopQuietly() {
        try {
            stop();
        } catch (Exception ignored) {
        }
    }

    public synchronized boolean isStreamingOn() throws IchInvalidSessionException, IchTransportException {
        if (!session.transport().isConnected()) {
            throw new IchTransportException("not connected");
        }
        return streaming;
    }

    /** The running stream's format, null when none runs. */
    public synchronized ICatchVideoFormat getVideoFormat() {
        return videoFormat;
    }

    /**
     * Turns SDK-side rendering off: the caller pulls the encoded frames itself from the returned
     * provider.
     */
    public ICatchIStreamProvider disableRender() throws IchInvalidSessionException {
        return new ICatchIStreamProvider(session.transport(), this);
    }
}

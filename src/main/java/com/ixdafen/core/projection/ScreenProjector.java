package com.ixdafen.core.projection;

import android.graphics.SurfaceTexture;

/**
 * Projection of the phone's picture to the device (the device asks for it with NET_SCR): it keeps
 * the texture the picture is drawn into; the encoder that would send it is not part of this app,
 * so starting, stopping and enabling it send nothing.
 */
public class ScreenProjector {
    private SurfaceTexture surfaceTexture;

    public synchronized void start() {
    }

    public synchronized void stop() {
    }

    /** The texture to project from; a previous one is released. */
    public synchronized void setSurfaceTexture(SurfaceTexture texture) {
        if (surfaceTexture != null && surfaceTexture != texture) {
            surfaceTexture.release();
        }
        surfaceTexture = texture;
    }

    public synchronized void setEnabled(boolean enabled) {
    }

    /** Stops and releases the texture. */
    public synchronized void release() {
        setSurfaceTexture(null);
    }
}

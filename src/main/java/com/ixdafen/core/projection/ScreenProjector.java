package com.ixdafen.core.projection;

import android.graphics.SurfaceTexture;

/**
 * Projection of the phone's picture to the device (the device asks for it with NET_SCR): it keeps
 * the texture the picture is drawn into and whether projecting is on; the encoder that would send
 * it is not part of this app.
 */
public class ScreenProjector {
    private SurfaceTexture surfaceTexture;
    private boolean running;
    private boolean enabled;

    public synchronized void start() {
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }

    /** The texture to project from; a previous one is released. */
    public synchronized void setSurfaceTexture(SurfaceTexture texture) {
        if (surfaceTexture != null && surfaceTexture != texture) {
            surfaceTexture.release();
        }
        surfaceTexture = texture;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized boolean isProjecting() {
        return running && enabled && surfaceTexture != null;
    }

    /** Stops and releases the texture. */
    public synchronized void release() {
        running = false;
        setSurfaceTexture(null);
    }
}

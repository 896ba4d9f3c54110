package com.ixdafen.rxdrone.util;

/**
 * App-wide audio resources.
 */
public final class AudioHelper {

    private AudioHelper() {
    }

    /**
     * Frees the shared sound effects (SoundPlayer's pool); they play again after its init.
     */
    public static void release() {
        SoundPlayer.getInstance().release();
    }
}

package com.ixdafen.core.notify;

/**
 * Notifies the flight screen of camera changes. The screen declares a field of this type and
 * implements Listener, but no callback is called or implemented yet, so both are empty.
 */
public class Notifier {

    /** Implemented by the flight screen; declares no callback yet. */
    public interface Listener {
    }
}

package com.ixdafen.rxdrone.icatch.data.type;

/**
 * Outcome of starting the camera's stream: NORMAL when it runs, ABNORMAL when the camera does not
 * support the requested format, FALSE for any other failure.
 */
public enum Tristate {
    FALSE,
    NORMAL,
    ABNORMAL
}

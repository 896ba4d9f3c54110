package com.ixdafen.rxdrone.icatch.data.type;

import com.ixdafen.pancam.playback.CameraSession;

/**
 * The camera's view (lens and projection) for one session. CameraTaskManager builds it with the
 * session's other property objects.
 */
public class CameraViewType {

    private final CameraSession session;

    public CameraViewType(CameraSession session) {
        this.session = session;
    }
}

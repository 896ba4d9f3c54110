package com.ixdafen.rxdrone.icatch.data.type;

import com.ixdafen.pancam.playback.CameraSession;

/**
 * The camera's working mode (photo, video and so on) for one session. CameraTaskManager builds it
 * with the session's other property objects.
 */
public class CameraModeType {

    private final CameraSession session;

    public CameraModeType(CameraSession session) {
        this.session = session;
    }
}

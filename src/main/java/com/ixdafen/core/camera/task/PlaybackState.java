package com.ixdafen.core.camera.task;

/**
 * State of the playback of a camera file on the flight screen. The screen only declares a field
 * of this type, so it has no members yet.
 */
public class PlaybackState {
}

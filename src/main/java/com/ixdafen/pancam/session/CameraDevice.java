package com.ixdafen.pancam.session;

import com.ixdafen.camera.pancam.log.AppLog;
import com.ixdafen.core.camera.common.control.CameraControlHolder;
import com.ixdafen.core.camera.operation.CameraFileOperation;
import com.ixdafen.core.camera.operation.CameraFunction;
import com.ixdafen.core.camera.task.CameraTaskManager;
import com.ixdafen.lib.pancam.playback.MediaHandle;
import com.ixdafen.pancam.playback.CameraSession;
import com.ixdafen.pancam.playback.DeviceInfo;
import com.ixdafen.pancam.playback.FileHelper;
import com.ixdafen.pancam.playback.PreviewStreamController;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;

/**
 * One camera reached over Wi-Fi: the link to it (the SDK transport, which carries control,
 * files and the preview stream) and its preview session. The helpers for settings, card files
 * and version (getSession, getFileHelper, getMediaHandle, getDeviceInfo) work whenever the link
 * is open; the preview session is needed only for streaming. ConnectionManager creates and keeps
 * the current device.
 */
public class CameraDevice {

    private static final String TAG = "CameraDevice";

    private final String address;
    private final int controlPort;
    private final ICatchITransport transport;
    private final PanoramaSession panorama = new PanoramaSession();
    private final CameraSession session;
    private final FileHelper fileHelper;
    private final DeviceInfo deviceInfo;
    private final MediaHandle mediaHandle;
    private final int protocol;
    private boolean sessionReady;
    private CameraTaskManager taskManager;

    /** Set while the live screen shows the camera's preview stream. */
    public boolean previewing;
    /** The time-lapse kind the camera was found in: 1 video, 0 stills. */
    public int timeLapseMode;

    /**
     * @param protocol      link protocol from the connection settings; the SDK transport is TCP
     *                      whatever it says
     * @param address       the camera's address, from the connection settings
     * @param passCode      the camera's pass code; the SDK transport does not ask for one
     * @param streamingPort the camera's stream port; the SDK carries the stream over the control
     *                      connection, so it goes unused
     * @param controlPort   the camera's control port, which the link connects to
     */
    public CameraDevice(int protocol, String address, String passCode, int streamingPort, int controlPort) {
        this.address = address;
        this.controlPort = controlPort;
        this.transport = new ICatchITransport(address, controlPort);
        this.protocol = protocol;
        this.session = new CameraSession(transport);
        this.session.setPanorama(panorama);
        this.fileHelper = new FileHelper(transport, this);
        this.deviceInfo = new DeviceInfo(transport);
        this.mediaHandle = new MediaHandle(transport);
    }

    /**
     * Connects the link if it is not open, then does what initialize does. Calling it on an open
     * device prepares a preview session that release(true) destroyed.
     *
     * @return whether the link is open and the preview session prepared
     */
    public synchronized boolean open() {
        try {
            if (!transport.isConnected()) {
                // A new connection needs a new preview session.
                sessionReady = false;
                transport.connect();
            }
        } catch (IchTransportException e) {
            AppLog.e(TAG, "open " + address + ":" + controlPort + ": " + e.getMessage());
            return false;
        }
        initialize();
        return sessionReady;
    }

    /** Whether the link to the camera is open; it closes when a request fails on the wire. */
    public boolean isOpen() {
        return transport.isConnected();
    }

    /** Same as isOpen. */
    public boolean isConnected() {
        return isOpen();
    }

    /**
     * Makes this the camera that CameraControlHolder hands out, and prepares the preview session.
     * Does nothing while the link is closed.
     */
    public synchronized void initialize() {
        if (!isOpen()) {
            return;
        }
        CameraControlHolder.getInstance().setControl(transport);
        prepare();
    }

    /** Prepares the preview session over the open link unless it is prepared already. */
    public synchronized void prepare() {
        if (!sessionReady && isOpen()) {
            sessionReady = panorama.preparePanoramaSession(transport);
        }
    }

    /**
     * Stops the preview stream if one runs, so the camera is free for file transfers; with
     * destroySession true the preview session is destroyed as well (open, initialize or prepare
     * prepares a new one). The link stays open.
     */
    public synchronized void release(boolean destroySession) {
        if (!sessionReady) {
            return;
        }
        PreviewStreamController preview = new PreviewStreamController(panorama.getSession());
        if (preview.isStreaming()) {
            preview.stopStream();
        }
        if (destroySession) {
            panorama.destroyPanoramaSession();
            sessionReady = false;
        }
    }

    public CameraSession getSession() {
        return session;
    }

    /** Same as getSession. */
    public CameraSession getCameraSession() {
        return session;
    }

    /** Whether the link is open and the preview session prepared. */
    public synchronized boolean isReady() {
        return sessionReady && isOpen();
    }

    /**
     * The link protocol the device was created with; Constants2.VALUE_ONE marks a camera that
     * offers no stream URL, so the live screen asks for its own stream settings.
     */
    public int getCameraMode() {
        return protocol;
    }

    /** The preview stream of the session, prepared first if it is not. */
    public PreviewStreamController getPreviewStream() {
        prepare();
        return new PreviewStreamController(panorama.getSession());
    }

    /** What the camera is doing: recording, time-lapse. */
    public CameraFunction getCameraFunction() {
        return new CameraFunction(transport);
    }

    /** Card file transfers. */
    public CameraFileOperation getCameraStatus() {
        return new CameraFileOperation(transport);
    }

    /** The camera's settings tasks, made once per device. */
    public synchronized CameraTaskManager getTaskManager() {
        if (taskManager == null) {
            taskManager = new CameraTaskManager(session);
        }
        return taskManager;
    }

    public FileHelper getFileHelper() {
        return fileHelper;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public MediaHandle getMediaHandle() {
        return mediaHandle;
    }
}

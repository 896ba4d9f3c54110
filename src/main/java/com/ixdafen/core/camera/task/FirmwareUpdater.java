package com.ixdafen.core.camera.task;

import android.os.Handler;

import com.ixdafen.camera.pancam.log.AppLog;
import com.ixdafen.core.camera.common.control.CameraControlHolder;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchEvent;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the open camera's events (see CameraControlHolder) to a Handler, for the event ids
 * registered. The settings screens register the five firmware update events before uploading a
 * firmware image; they arrive as these message codes:
 * 96 check 25, 97 completed 13, 98 power off 14, 99 checksum error 26, 100 failed 27.
 * Any other event arrives with its id as the message code. arg1 is the event's value and obj the
 * camera file it is about, or null.
 * <p>
 * One background thread asks the camera for queued events every 200 ms while any updater has a
 * registration; events nobody registered are dropped.
 */
public class FirmwareUpdater {

    private static final String TAG = "FirmwareUpdater";
    private static final long POLL_INTERVAL_MS = 200;

    private static final int EVENT_FW_UPDATE_CHECK = 96;
    private static final int EVENT_FW_UPDATE_COMPLETED = 97;
    private static final int EVENT_FW_UPDATE_POWEROFF = 98;
    private static final int EVENT_FW_UPDATE_CHKSUMERR = 99;
    private static final int EVENT_FW_UPDATE_NG = 100;

    private static final List<FirmwareUpdater> LISTENING = new CopyOnWriteArrayList<>();
    private static Thread poller;

    private final Handler handler;
    private final Set<Integer> events = ConcurrentHashMap.newKeySet();

    public FirmwareUpdater(Handler handler) {
        this.handler = handler;
    }

    /** Starts passing camera event eventId to the handler; registering twice changes nothing. */
    public void registerEvent(int eventId) {
        events.add(eventId);
        synchronized (FirmwareUpdater.class) {
            if (!LISTENING.contains(this)) {
                LISTENING.add(this);
            }
            if (poller == null) {
                poller = new Thread(FirmwareUpdater::pollEvents, "CameraEvents");
                poller.setDaemon(true);
                poller.start();
            }
        }
    }

    public void unregisterEvent(int eventId) {
        events.remove(eventId);
        if (events.isEmpty()) {
            LISTENING.remove(this);
        }
    }

    /** Handler message code of a camera event. */
    static int messageCode(int eventId) {
        switch (eventId) {
            case EVENT_FW_UPDATE_CHECK:
                return 25;
            case EVENT_FW_UPDATE_COMPLETED:
                return 13;
            case EVENT_FW_UPDATE_POWEROFF:
                return 14;
            case EVENT_FW_UPDATE_CHKSUMERR:
                return 26;
            case EVENT_FW_UPDATE_NG:
                return 27;
            default:
                return eventId;
        }
    }

    private void deliver(ICatchEvent event) {
        if (events.contains(event.getEventId())) {
            handler.obtainMessage(messageCode(event.getEventId()), event.getIntValue(), 0,
                    event.getFile()).sendToTarget();
        }
    }

    /** Runs on the poller thread until no updater has a registration left. */
    private static void pollEvents() {
        while (true) {
            synchronized (FirmwareUpdater.class) {
                if (LISTENING.isEmpty()) {
                    poller = null;
                    return;
                }
            }
            ICatchITransport control = CameraControlHolder.getInstance().getControl();
            if (control != null && control.isConnected()) {
                try {
                    for (ICatchEvent event = control.pollEvent(); event != null; event = control.pollEvent()) {
                        AppLog.i(TAG, "event " + event.getEventId() + " value=" + event.getIntValue());
                        for (FirmwareUpdater updater : LISTENING) {
                            updater.deliver(event);
                        }
                    }
                } catch (IchTransportException e) {
                    AppLog.e(TAG, "pollEvent: " + e.getMessage());
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                synchronized (FirmwareUpdater.class) {
                    poller = null;
                }
                return;
            }
        }
    }
}

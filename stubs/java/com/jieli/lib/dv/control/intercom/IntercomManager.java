/*
 * Stand-in for the JieLi DV device SDK's IntercomManager: sends the app's talk-back audio (PCM)
 * to the device as type 1 packets in UDP datagrams to its port 2230 (format: see DeviceClient).
 */
package com.jieli.lib.dv.control.intercom;

import android.text.TextUtils;

import com.jieli.lib.dv.control.projection.OnSendStateListener;
import com.jieli.lib.dv.control.utils.ClientContext;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class IntercomManager {
    public static final int PORT = 2230;
    private static final int QUEUE_SIZE = 64;
    private static IntercomManager instance;

    private final String address;
    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>(QUEUE_SIZE);
    private volatile Thread sender;
    private volatile OnSendStateListener listener;

    private IntercomManager(String address) {
        this.address = address;
    }

    /** The manager for this device address; one for another address is closed first. */
    public static synchronized IntercomManager getInstance(String address) {
        if (instance != null && !TextUtils.equals(instance.address, address)) {
            instance.stopSendDataThread();
            instance = null;
        }
        if (instance == null) instance = new IntercomManager(address);
        return instance;
    }

    /** Starts the sender thread if it is not running. */
    public synchronized void initSendThread() {
        if (sender != null) return;
        queue.clear();
        Thread t = new Thread(this::runSender, "IntercomSender");
        t.setDaemon(true);
        sender = t;
        t.start();
    }

    public void setOnSendStateListener(OnSendStateListener listener) {
        this.listener = listener;
    }

    /** Queues one chunk of PCM audio; dropped when no sender runs or the queue is full. */
    public void send(byte[] data) {
        if (sender != null && data != null) queue.offer(data.clone());
    }

    public synchronized void stopSendDataThread() {
        Thread t = sender;
        sender = null;
        if (t != null) t.interrupt();
        queue.clear();
    }

    /** Stops sending and forgets this manager. */
    public void closeClient() {
        stopSendDataThread();
        synchronized (IntercomManager.class) {
            if (instance == this) instance = null;
        }
    }

    private void runSender() {
        Thread self = Thread.currentThread();
        long sequence = 0;
        try (DatagramSocket socket = new DatagramSocket()) {
            if (TextUtils.isEmpty(address)) throw new IOException("No device address");
            InetAddress to = InetAddress.getByName(address);
            while (sender == self) {
                byte[] pcm = queue.take();
                byte[] packet = ByteBuffer.allocate(20 + pcm.length).put((byte) 1).put((byte) 0)
                        .putShort((short) 0).putInt(pcm.length).putLong(System.nanoTime() / 1000)
                        .putInt((int) sequence++).put(pcm).array();
                socket.send(new DatagramPacket(packet, packet.length, to, PORT));
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (IOException e) {
            if (sender != self) return;
            stopSendDataThread();
            final String message = e.toString();
            ClientContext.post(() -> {
                OnSendStateListener l = listener;
                if (l != null) l.onState(-1, message);
            });
        }
    }
}

/*
 * Thread that sends numbered test datagrams to one host on port 3889 at a fixed interval, through
 * the socket shared with the receiver, until shut down.
 */
package com.ixdafen.stream;

import android.os.SystemClock;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

public final class StatisticsSender extends Thread {
    private String tag = this.getClass().getSimpleName();
    private WeakReference<DatagramSocket> socket;
    private int dataLength;
    private int interval;
    private volatile boolean running = false;
    /**
     * Only the run thread touches this; the first packet carries 1.
     */
    private int sequence = 0;
    private InetAddress address;

    StatisticsSender(DatagramSocket socket, String ip, int dataLength, int interval) {
        this.socket = new WeakReference<>(socket);
        this.dataLength = dataLength;
        this.interval = interval;
        try {
            address = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            // On failure the address stays null. buildPacket then returns null, so nothing is sent
            // while the loop keeps sleeping.
            e.printStackTrace();
        }
    }

    private DatagramPacket buildPacket() {
        if (dataLength <= 0 || address == null) return null;
        sequence++;
        // Example: sequence 1 gives the 23-byte header "MSSDP_NOTIFY UX_DATA:1 ", so a dataLength
        // of 1000 makes a 1023-byte packet.
        byte[] head = ("MSSDP_NOTIFY UX_DATA:" + sequence + " ").getBytes();
        byte[] data = new byte[dataLength];
        for (int i = 0; i < dataLength; i++)
            data[i] = (byte) new Random(100).nextInt();
        int packetLength = head.length + data.length;
        byte[] packetData = new byte[packetLength];
        System.arraycopy(head, 0, packetData, 0, head.length);
        System.arraycopy(data, 0, packetData, head.length, data.length);
        return new DatagramPacket(packetData, packetData.length, address, 3889);
    }

    void shutdown() {
        running = false;
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            DatagramPacket packet = buildPacket();
            if (packet != null && socket.get() != null) {
                try {
                    socket.get().send(packet);
                } catch (IOException e) {
                    // A send failure is only printed, and the loop goes on to the next packet.
                    e.printStackTrace();
                }
            }
            // The interval is in milliseconds. Shutdown takes effect after the current sleep, so
            // at most one interval later.
            SystemClock.sleep(interval);

        }
    }
}

/*
 * Thread that reads text datagrams from the shared socket and acts only on MSSDP_NOTIFY messages.
 * A UX_SEND_LEN message starts a StatisticsSender that streams test packets back to the requesting
 * address. A UX_REPORT message passes two numbers to the listener. Any other notify text goes to
 * onError. Shutdown stops both the read loop and the sender.
 */
package com.ixdafen.stream;

import android.text.TextUtils;

import com.ixdafen.rxdrone.util.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StatisticsReceiver extends Thread {
    /**
     * Largest UDP payload over IPv4; requested lengths above it are rejected.
     */
    private static final int MAX_DATAGRAM_PAYLOAD = 65507;
    private String tag = this.getClass().getSimpleName();
    private WeakReference<DatagramSocket> socket;
    private WeakReference<StatisticsListener> listener;
    private volatile boolean running = false;
    private Pattern pattern;
    private StatisticsSender sender;


    StatisticsReceiver(DatagramSocket socket, StatisticsListener listener) {
        this.socket = new WeakReference<>(socket);
        this.listener = new WeakReference<>(listener);
        // Matches runs of digits, optionally signed; each message is read by taking the first and
        // then the second match.
        pattern = Pattern.compile("[-|+]?[0-9]+");
    }

    private void receivePacket() {
        byte[] data = new byte[1024 * 5];
        if (socket.get() == null) {
            running = false;
            return;
        }
        DatagramPacket packet = new DatagramPacket(data, data.length);
        try {
            // Blocks until a datagram arrives. Closing the socket ends the wait with an exception;
            // the zero-filled buffer then trims to empty and is ignored.
            socket.get().receive(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (packet.getData() == null || packet.getData().length == 0)
            return;

        // The whole 5 KB buffer is decoded, so trim is what strips the zero bytes that follow a
        // shorter message.
        String packetData = new String(packet.getData()).trim();
        if (!packetData.contains("MSSDP_NOTIFY ")) return;

        Matcher matcher = pattern.matcher(packetData);
        int dlen, dint;
        if (packetData.contains("UX_SEND_LEN")) {
            // The device asks for test data: packet length, then send interval
            dlen = 0;
            dint = 0;
            // isDigitsOnly rejects a signed match such as -5, which leaves the value at 0; the
            // check below treats 0 as fatal.
            if(matcher.find() && TextUtils.isDigitsOnly(matcher.group())) {
                dlen = Integer.parseInt(matcher.group());
            }

            if(matcher.find() && TextUtils.isDigitsOnly(matcher.group())) {
                dint = Integer.parseInt(matcher.group());
            }
            InetAddress inetAddress = packet.getAddress();
            if (inetAddress == null) {
                reportError("InetAddress is null");
                return;
            }

            // Example: a message whose first two integers are 1024 and 20 gives dlen 1024 and dint
            // 20 and passes. A missing or zero number shuts this receiver down.
            if (dint <= 0 || dlen <= 0) {
                shutdown();
                reportError("sendDataLen:" + dlen + "<=0,sendDataInterval:" + dint + "<=0");
                return;
            }

            if (dlen > MAX_DATAGRAM_PAYLOAD) {
                reportError("sendDataLen:" + dlen + ">" + MAX_DATAGRAM_PAYLOAD);
                return;
            }

            // A sender starts only if none is running, so later requests keep the first length and
            // interval.
            startSender(inetAddress.getHostAddress(), dlen, dint);
        } else if (packetData.contains("UX_REPORT")) {
            dlen = 0;
            dint = 0;
            // Missing numbers stay 0. The first integer is the drop count and the second is the
            // sum.
            if(matcher.find()) {
                dlen = Integer.parseInt(matcher.group());
            }
            if(matcher.find()) {
                dint = Integer.parseInt(matcher.group());
            }
            if (listener.get() != null) {
                listener.get().onStatistics(dlen, dint);
            }
        } else reportError(packetData);

    }

    private void stopSender() {
        if (sender != null) {
            sender.shutdown();
            sender = null;
        }
    }

    /**
     * Called from the client's thread or from this one; running is volatile so the loop sees the
     * change. A blocked receive still waits until a datagram arrives or the socket closes.
     */
    void shutdown() {
        running = false;
        stopSender();
    }

    @Override
    public void run() {
        Logger.info(tag, "StatisticsReceiver running...");
        running = true;
        while (running)
            receivePacket();
        Logger.warning(tag, "StatisticsReceiver exit...");
    }

    private void startSender(String ip, int len, int interval) {
        if (sender == null) {
            // The sender writes through the same socket this thread reads, so both use local port
            // 3889.
            sender = new StatisticsSender(socket.get(), ip, len, interval);
            sender.start();
        }
    }

    private void reportError(String err) {
        if (listener.get() != null) {
            listener.get().onError(err);
        }
    }
}

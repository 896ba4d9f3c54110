/*
 * Stand-in for the JieLi DV device SDK's Stream: the base of the media sockets that receive
 * packets from the device (RealtimeStream, VideoThumbnail). Packet format: see DeviceClient.
 */
package com.jieli.lib.dv.control.player;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public abstract class Stream {
    static final int HEADER_SIZE = 20;
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int MAX_PAYLOAD = 16 * 1024 * 1024;

    private Thread receiver;
    private Socket socket;
    private DatagramSocket datagram;
    private OutputStream out;
    private byte[] pending;
    private int soTimeout;

    /**
     * Starts receiving: a TCP connection to address:port made in the background, or with a null
     * address a UDP socket bound to the local port. False when already open or the socket cannot
     * be made.
     */
    protected synchronized boolean open(final int port, final String address) {
        if (receiver != null || port <= 0 || port > 65535) return false;
        pending = null;
        try {
            if (address == null) {
                datagram = new DatagramSocket(port);
                datagram.setSoTimeout(soTimeout);
            } else {
                socket = new Socket();
            }
        } catch (IOException e) {
            Log.w(getClass().getSimpleName(), "open failed: " + e);
            return false;
        }
        final Socket tcp = socket;
        final DatagramSocket udp = datagram;
        receiver = new Thread(() -> receive(tcp, udp, address, port), getClass().getSimpleName());
        receiver.setDaemon(true);
        receiver.start();
        return true;
    }

    public synchronized boolean isReceiving() {
        return receiver != null;
    }

    /** Stops receiving; no end is reported through onEnd. */
    public synchronized void close() {
        receiver = null;
        closeSockets();
    }

    /**
     * Read timeout in milliseconds (0 waits forever); a timeout ends the stream with an error. A
     * TCP stream still connecting gets it once connected (the socket is its receiver's until then).
     */
    public synchronized void setSoTimeout(int timeoutMs) {
        soTimeout = timeoutMs;
        try {
            if (socket != null && out != null) socket.setSoTimeout(timeoutMs);
            if (datagram != null) datagram.setSoTimeout(timeoutMs);
        } catch (IOException e) {
            Log.w(getClass().getSimpleName(), "setSoTimeout failed: " + e);
        }
    }

    /** Sends one packet to the device over TCP, now or as soon as the connection is made. */
    protected synchronized void sendToDevice(final byte[] packet) {
        final OutputStream o = out;
        if (o == null) {
            pending = packet;
            return;
        }
        Thread t = new Thread(() -> writeTo(o, packet));
        t.setDaemon(true);
        t.start();
    }

    /** Called on the receiver thread for each packet. */
    protected abstract void onPacket(int type, int channel, byte[] payload, long timestamp,
                                     long sequence);

    /**
     * Called on the receiver thread when the stream ended by itself: error is null when the
     * device closed it.
     */
    protected abstract void onEnd(String error);

    static byte[] packet(int type, long timestamp, long sequence, byte[] payload) {
        return ByteBuffer.allocate(HEADER_SIZE + payload.length).put((byte) type).put((byte) 0)
                .putShort((short) 0).putInt(payload.length).putLong(timestamp)
                .putInt((int) sequence).put(payload).array();
    }

    private void receive(Socket tcp, DatagramSocket udp, String address, int port) {
        Thread self = Thread.currentThread();
        String error = null;
        try {
            if (udp != null) {
                byte[] buffer = new byte[65536];
                DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                while (isCurrent(self)) {
                    udp.receive(datagramPacket);
                    ByteBuffer b = ByteBuffer.wrap(buffer, 0, datagramPacket.getLength());
                    if (b.remaining() < HEADER_SIZE) continue;
                    int type = b.get() & 0xff;
                    int channel = b.get() & 0xff;
                    b.getShort();
                    int length = Math.min(b.getInt(), b.remaining() - 12);
                    long timestamp = b.getLong();
                    long sequence = b.getInt() & 0xffffffffL;
                    byte[] payload = new byte[Math.max(length, 0)];
                    b.get(payload);
                    onPacket(type, channel, payload, timestamp, sequence);
                }
            } else {
                tcp.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
                byte[] first;
                synchronized (this) {
                    if (!isCurrent(self)) return;
                    tcp.setSoTimeout(soTimeout);
                    out = tcp.getOutputStream();
                    first = pending;
                    pending = null;
                }
                if (first != null) writeTo(out, first);
                DataInputStream in = new DataInputStream(new BufferedInputStream(tcp.getInputStream()));
                byte[] header = new byte[HEADER_SIZE];
                while (isCurrent(self)) {
                    in.readFully(header);
                    ByteBuffer b = ByteBuffer.wrap(header);
                    int type = b.get() & 0xff;
                    int channel = b.get() & 0xff;
                    b.getShort();
                    int length = b.getInt();
                    if (length < 0 || length > MAX_PAYLOAD) throw new IOException("bad length " + length);
                    long timestamp = b.getLong();
                    long sequence = b.getInt() & 0xffffffffL;
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    onPacket(type, channel, payload, timestamp, sequence);
                }
            }
        } catch (EOFException e) {
            // the device closed the stream
        } catch (IOException | RuntimeException e) {
            error = e.toString();
        }
        synchronized (this) {
            if (!isCurrent(self)) return;
            receiver = null;
            closeSockets();
        }
        onEnd(error);
    }

    private synchronized boolean isCurrent(Thread thread) {
        return receiver == thread;
    }

    private static void writeTo(OutputStream o, byte[] packet) {
        try {
            synchronized (o) {
                o.write(packet);
                o.flush();
            }
        } catch (IOException e) {
            Log.w("Stream", "send failed: " + e);
        }
    }

    private void closeSockets() {
        out = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        if (datagram != null) {
            datagram.close();
            datagram = null;
        }
    }
}

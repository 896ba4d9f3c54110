/*
 * Keeps one shared UDP client that sends a control payload to a remote host at a fixed interval
 * and hands packets it receives to registered listeners. startSending or startSendingTo opens a
 * socket bound to the local `port`, resolves the target into `address`, then starts a SendThread
 * and a ReceiveThread that both read the outer `socket`, `payload`, `altPayload` and mode flags on
 * every pass. Sending has two modes: by default the primary payload goes out on every interval,
 * while alternate mode sends the alternate payload only once per setSendPending(true). Data and
 * errors reach listeners on the Android main thread through a Handler, and destroy stops both
 * threads, closes the socket and clears the singleton.
 */
package com.ixdafen.rxdrone.util;

import android.os.Handler;
import android.os.Looper;

import com.ixdafen.callback2.DataCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

/**
 * A single shared instance whose state is written by callers and read by the two worker threads
 * with no common lock, apart from the per-array lock used for the primary payload.
 */
public class UdpClient {
    private DatagramSocket socket;
    private ReceiveThread receiveThread;
    private SendThread sendThread;
    private byte[] payload;

    private boolean alternateMode = false;
    private boolean sendPending = false;
    private boolean paused = false;
    private InetAddress address;
    /**
     * Created lazily by addListener and set back to null by clearListeners or destroy, so every
     * reader checks for null first.
     */
    private HashSet<DataCallback> listeners;
    private final Handler mainHandler;
    /**
     * The alternate payload starts as a zeroed 8-byte array, and the primary payload starts as a
     * zeroed 10-byte array in the constructor.
     */
    private byte[] altPayload = createAltBuffer();
    /**
     * Used both as the local port the socket binds to and as the destination port of every
     * outgoing packet.
     */
    private int port = 3456;
    private String remoteIp = "192.168.80.1";
    private static UdpClient instance;

    private static final String TAG = "i0";

    private byte[] createPayloadBuffer() {
        // 创建10字节的数据包缓冲区
        byte[] data = new byte[10];
        return data;
    }

    private byte[] createAltBuffer() {
        // 创建8字节的数据包缓冲区
        byte[] data = new byte[8];
        return data;
    }

    /**
     * Not synchronized, so it relies on being called from one thread; after destroy() the next
     * call builds a fresh client.
     */
    public static UdpClient getInstance() {
        // singleton pattern
        if (instance == null) {
            instance = new UdpClient();
        }
        return instance;
    }

    private UdpClient() {
        alternateMode= false;
        payload= createPayloadBuffer();
        paused = false;
        socket = null;
        receiveThread = null;
        sendThread = null;
        // Bound to the main looper so that notifyData and notifyError always run listener
        // callbacks on the UI thread, whichever worker thread reports.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Closing the socket makes a receive() blocked in ReceiveThread throw a SocketException, which
     * the inner catch absorbs. After that both threads see a null socket on their next pass.
     */
    private void closeSocket() {
        if (socket != null) {
            if (!socket.isClosed()) {
                socket.close();
            }
            socket = null;
        }
    }

    /**
     * Does nothing if a socket already exists. It creates the socket unbound so that broadcast and
     * address reuse are set before bind(), since reuse must be configured before binding. The 5000
     * ms timeout makes receive() throw a SocketTimeoutException when nothing arrives. On any
     * failure the socket is closed and left null, and ReceiveThread then reports error 1 every 500
     * ms.
     */
    private void openSocket() {
        if (socket == null) {
            try {
                socket = new DatagramSocket(null);
                socket.setBroadcast(true);
                socket.setReuseAddress(true);
                socket.setSoTimeout(5000);
                Logger.info(TAG, "createUDPClient");
                InetSocketAddress socketAddress = new InetSocketAddress(port);
                socket.bind(socketAddress);
            } catch (IOException e) {
                e.printStackTrace();
                if (socket != null) {
                    socket.close();
                }
                socket = null;
            }
        }
    }

    private void stopSendThread() {
        if (sendThread != null) {
            sendThread.stopRunning();
        }
    }

    private void stopReceiveThread() {
        if (receiveThread != null) {
            receiveThread.stopRunning();
        }
    }

    /**
     * Builds the receive thread only once. A Thread object can run only once, so start() on a
     * thread that has already finished throws IllegalThreadStateException, which is caught and
     * ignored here.
     */
    private void startThreads() {
        if (receiveThread == null) {
            receiveThread = new ReceiveThread(socket);
            receiveThread.start();
        } else {
            if (!receiveThread.running && !receiveThread.isAlive() && !receiveThread.isRunning()) {
                try {
                    receiveThread.start();
                } catch (IllegalThreadStateException ignored) {
                }
            }
        }
    }

    /**
     * Close udp socket
     */
    public void close() {
        closeSocket();
    }

    public boolean isSocketOpen() {
        return this.socket != null;
    }

    /**
     * pause udp sending
     */
    public void pause() {
        // Only the send loop checks this flag, sleeping 500 ms per pass while it is set. Receiving
        // continues.
        paused = true;
    }

    /**
     * resume udp sending
     */
    public void resume() {
        paused = false;
    }

    /**
     * Destroy the udp client
     */
    public void destroy() {
        // Threads are stopped before the socket closes. Setting the flags lets each loop exit at
        // its next check, and closing the socket releases a thread blocked in receive(). Clearing
        // `instance` also means a later connectAndSend on this object no longer calls resume().
        stopSendThread();
        stopReceiveThread();
        closeSocket();
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        instance = null;
    }

    public boolean addListener(DataCallback listener) {
        if (listeners == null) listeners = new HashSet<DataCallback>();
        // Returns false for a null listener or for one already registered, because HashSet rejects
        // duplicates. The set is created even when the listener is null.
        return listener != null && listeners.add(listener);
    }

    public boolean removeListener(DataCallback listener) {
        return listener != null && listeners != null && listeners.remove(listener);
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    /**
     * Sets the data to transmit wirelessly when using the primary transmission method.
     *
     * @param data bytes to transmit
     */
    public void setPayload(byte[] data) {
        // Locks the array being replaced, which is the same array buildPayloadPacket locks while
        // copying. The reference therefore cannot change in the middle of a copy, but the caller's
        // array is stored as is and not copied.
        synchronized (payload) {
            payload = data;
        }
    }

    public void setAltPayload(byte[] data) {
        synchronized (this) {
            altPayload = data;
        }
    }

    /**
     * Maps error codes 1 to 3 to fixed messages, and any other code to an empty string.
     */
    private String errorMessage(int error) {
        String msg = "";
        switch (error) {
            case 1:
                msg = "udp socket init failed.";
                break;
            case 2:
                msg = "network error.";
                break;
            case 3:
                msg = "receive data is error.";
                break;
        }
        return msg;
    }

    /**
     * The null check on the message runs on the main thread, so an IOException with a null
     * getMessage() produces no onError callback. The listeners are iterated as a clone so a
     * callback can add or remove listeners without a ConcurrentModificationException.
     */
    private void notifyError(final int val0, final String val1) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners != null) {
                        if (val1 == null) return;
                        for (DataCallback listener : (HashSet<DataCallback>) listeners.clone()) {
                            listener.onError(val0, val1);
                        }
                    }
                }
            });
        }
    }

    /**
     * Both branches replace the payloads with fresh zeroed buffers of 10 and 8 bytes, so switching
     * mode in either direction drops any payload set earlier.
     */
    public void setAlternateMode(boolean alternateMode) {
        this.alternateMode = alternateMode;
        if (!alternateMode) {
            altPayload = createAltBuffer();
            payload = createPayloadBuffer();
        } else {
            altPayload = createAltBuffer();
            payload = createPayloadBuffer();
        }
    }

    /**
     * Notify the listeners that a response has been receiving from receive udpThread
     * The callback will be run in main thread
     *
     * @param data host response data
     */
    public void notifyData(final byte[] data) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners != null) {
                        // The array received here is newly allocated on each receive pass, so
                        // listeners do not share a buffer with later packets.
                        for (DataCallback listener : (HashSet<DataCallback>) listeners.clone()) {
                            listener.onData(data);
                        }
                    }
                }
            });
        }
    }

    /**
     * Start sending data over wireless
     *
     * @param sendInterval send data interval in MILLISECONDS
     */
    public void startSending(int sendInterval) {
        // The order is socket, then sender, then receiver, so that both threads find `socket`
        // already set when it could be opened.
        openSocket();
        connectAndSend( remoteIp,1, sendInterval);
        startThreads();
    }

    public void startSendingTo(int sendInterval,String ip) {
        // A null or empty ip keeps the previous `remoteIp`, which starts as the default set in the
        // field.
        if (ip==null||ip.isEmpty()==true){

        }else {
            this.remoteIp=ip;
        }
        openSocket();
        connectAndSend( remoteIp,1, sendInterval);
        startThreads();
    }
    /**
     * Resolves the target address and starts the send thread or updates its interval.
     *
     * @param sendInterval send data interval in milliseconds
     */
    private void connectAndSend(String ip, int port, int sendInterval) {
        // If name resolution fails, `address` becomes null and both packet builders return null,
        // so the send loop keeps ticking without sending. When the thread already exists, only its
        // interval changes. The final resume() undoes any earlier pause().
        try {
            address = InetAddress.getByName(ip);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            address = null;
        }
        if (sendThread == null) {
            sendThread = new SendThread(socket, ip,  port, sendInterval);
            sendThread.start();
            sendThread.setIntervalMs(sendInterval);
        } else {
            if (!sendThread.running && !sendThread.isAlive() && !sendThread.isRunning()) {
                try {
                    sendThread.start();
                } catch (IllegalThreadStateException ignored) {
                }
            }
            sendThread.setIntervalMs(sendInterval);
        }
        if (instance != null) instance.resume();
    }

    public void setSendPending(boolean sendPending) {
        this.sendPending = sendPending;
    }

    /**
     * Each pass either sleeps 500 ms while paused or builds at most one packet, sends it on the
     * current outer socket and then sleeps `intervalMs`. For example, an interval of 20 gives
     * about 50 primary packets per second.
     */
    private class SendThread extends Thread {
        private volatile boolean running = false;
        private int intervalMs = 20;
        private volatile boolean stopped = false;

        /**
         * Sets both flags together so the while condition ends the loop at its next check, even
         * for a thread that has not yet set `running` in run().
         */
        private synchronized void stopRunning() {
            stopped = true;
            running = false;
        }

        SendThread(DatagramSocket socket, String ip, int port, int intervalMs) {
            this.intervalMs = intervalMs;
            Logger.info(TAG,"SendThread ip= "+ip);
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        public boolean isRunning() {
            return this.running;
        }

        public void setIntervalMs(int interval) {
            this.intervalMs = interval;
        }

        @Override
        public void run() {
            running = true;
            while (running && !stopped) {
                if (paused) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    DatagramPacket packet = null;
                    // In alternate mode one setSendPending(true) produces exactly one packet,
                    // because the flag is cleared right after the packet is built. With no pending
                    // send the loop only sleeps for the interval and checks again.
                    if (alternateMode) {
                        try {
                            if (sendPending) {
                                packet = buildAltPacket();
                                sendPending = false;
                            } else {
                                Thread.sleep(intervalMs);
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        packet = buildPayloadPacket();
                    }
                    try {
                        // Reads the field once so that a concurrent closeSocket() cannot set it to
                        // null between the check and send(). A send on a socket closed meanwhile
                        // throws a SocketException, which only skips this tick.
                        DatagramSocket current = socket;
                        if ((packet != null) && current != null) {
                            current.send(packet);
                            Logger.info(TAG, "发送数据:" + ByteUtils.bytesToHex(packet.getData()));
                        }
                    } catch (SocketException e) {
                        // socket closed: skip this packet
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Other IO failures are reported to listeners as code 2, and the loop
                        // keeps running.
                        notifyError(2,e.getMessage());
                    }
                    try {
                        Thread.sleep(intervalMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Copies the payload under its lock so the packet carries a snapshot that setPayload
         * cannot replace partway through. The packet goes to the resolved `address` and the outer
         * `port`.
         */
        private DatagramPacket buildPayloadPacket() {
            DatagramPacket packet;
            if (address != null) {
                final byte[] src = payload;
                if (src == null) {
                    return null;
                }
                int size;
                byte[] data;
                synchronized (src) {
                    size = src.length;
                    data = new byte[size];
                    if (size < src.length) {
                        // size changed and is no longer matching data
                        return null;
                    }
                    System.arraycopy(src, 0, data, 0, src.length);
                }
                packet = new DatagramPacket(data, size, address, port);
            } else {
                return null;
            }
            return packet;
        }

        /**
         * Copies the alternate payload into a fresh array sized to its current length. It does not
         * take the lock used for the primary payload.
         */
        private DatagramPacket buildAltPacket() {
            DatagramPacket packet;
            if (address != null) {
                int size = altPayload.length;
                byte[] data = new byte[size];
                System.arraycopy(altPayload, 0, data, 0, altPayload.length);
                packet = new DatagramPacket(data, size, address, port);
            } else {
                return null;
            }
            return packet;
        }
    }

    /**
     * Each pass takes the current outer socket, waits up to the socket timeout for one datagram of
     * at most 256 bytes, delivers a copy to listeners and then sleeps 5 ms.
     */
    private class ReceiveThread extends Thread {
        private volatile boolean running = false;
        private volatile boolean stopped = false;

        private synchronized void stopRunning() {
            stopped = true;
            running = false;
        }

        ReceiveThread(DatagramSocket socket) {
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        public boolean isRunning() {
            return this.running;
        }

        @Override
        public void run() {
            running = true;
            Logger.info(TAG, "ReceiveThread run..." + running);

            while (running && !stopped) {
                // The outer socket field is read on every pass, so a thread started before
                // openSocket() succeeded starts receiving once a socket exists; once a pass, as
                // close() may clear it meanwhile.
                DatagramSocket current = socket;
                if (current == null) {
                    notifyError(1,errorMessage(1));
                    try {
                        Thread.sleep(500);//udp not initialized. give another chance in 500ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                try {
                    byte[] buffer = new byte[256];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    // receive blocks until a packet has been received or the socket times out
                    try {
                        // When the socket is closed or receive() fails with a SocketException, the
                        // packet keeps a null address and the pass delivers nothing.
                        if (!current.isClosed()) {
                            current.receive(packet);
                        }
                    } catch (SocketException e) {
                        // socket closed or not connected yet?
                    }
                    if (packet.getAddress() != null) {
                        String host = packet.getAddress().getHostAddress();
                        if (packet.getData() != null && packet.getData().length > 0) {
                            String message = new String(packet.getData()).trim();

                            byte[] data = packet.getData();
                            // Packets shorter than 10 bytes are padded up to 10 more than their
                            // length from the zeroed buffer. For example, a 4-byte datagram yields
                            // a 14-byte array whose last 10 bytes are zero, while a 12-byte
                            // datagram yields exactly 12 bytes.
                            if (data.length >= packet.getLength()) {
                                int length = packet.getLength();
                                if (length < 10) {
                                    length += 10; //起码十个字节 遥控器数据
                                }
                                byte[] receivedData = new byte[length];
                                System.arraycopy(data, 0,
                                        receivedData, 0, length);
                                notifyData( receivedData);
                                Logger.info("遥控信号", ByteUtils.bytesToHex(receivedData));
                            }
                        }
                    }
                } catch (IOException e) {
                    // A receive timeout is a SocketTimeoutException, which is an IOException and
                    // not a SocketException, so 5 s without a packet reaches this catch and is
                    // reported as code 2.
                    e.printStackTrace();
                    notifyError(2,e.getMessage());
                }
                try {
                    Thread.sleep(5);// give the thread some time to not max cpu usage
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared on exit so the isRunning() checks in startThreads see this thread as
            // finished.
            running = false;
        }
    }
}

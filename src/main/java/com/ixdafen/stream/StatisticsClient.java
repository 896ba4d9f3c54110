/*
 * Owns a UDP socket bound to local port 3889 with broadcast enabled, and the receiver thread that
 * reads it. start3 opens the socket and then starts the receiver; stop undoes both in reverse
 * order.
 */
package com.ixdafen.stream;

import java.io.IOException;
import java.net.DatagramSocket;

public final class StatisticsClient {

    private DatagramSocket socket;
    private StatisticsReceiver receiver;
    private StatisticsListener listener;

    public StatisticsClient(StatisticsListener listener) {
        this.listener = listener;
    }

    private void releaseSocket() {
        if (socket != null) {
            if (!socket.isClosed())
                socket.close();
            socket = null;
        }
    }

    private void createSocket() {
        if (socket == null) {
            try {
                socket = new DatagramSocket(3889);
                socket.setBroadcast(true);
                socket.setReuseAddress(true);
            } catch (IOException e) {
                e.printStackTrace();
                // If binding fails the socket stays null, and the receiver then exits on its first
                // loop.
                socket = null;
            }
        }
    }

    private void startReceiver() {
        if (receiver == null) {
            receiver = new StatisticsReceiver(socket, listener);
            receiver.start();
        }
    }

    private void stopReceiver() {
        if (receiver != null) {
            receiver.shutdown();
            receiver = null;
        }
    }

    /**
     * Repeat calls do nothing until stop, because both steps skip when already set. After stop, a
     * fresh socket and a new thread are created.
     */
    public void start3(){
        createSocket();
        startReceiver();
    }

    public void stop(){
        // The receiver is flagged first, and then closing the socket wakes its blocking receive,
        // so the loop sees the flag and ends.
        stopReceiver();
        releaseSocket();
    }
}

/*
 * Runs a worker thread that takes ThumbRequests from an unbounded blocking queue. For each request
 * the filter accepts, it waits on the queue's monitor until wakeUp or stopThread notifies it, so
 * requests are handled one at a time. stopThread clears running and queues a null-files request
 * that breaks the loop, and the queue is cleared on exit.
 */
package com.ixdafen.thumb.queue;

import com.ixdafen.rxdrone.util.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class ThumbThread extends Thread {

    private String tag = ThumbThread.class.getSimpleName();
    private final BlockingQueue<ThumbRequest> requests = new LinkedBlockingQueue<>();
    private volatile boolean running = false;
    /**
     * Written only by the run thread inside the monitor; enqueue reads it without synchronization,
     * just for logging.
     */
    private boolean waiting = false;
    private ThumbFilter<ThumbRequest> filter;

    public ThumbThread(ThumbFilter<ThumbRequest> filter) {
        this.filter = filter;
    }

    public void enqueue(final ThumbRequest thumb) {
        Logger.info(tag, "VideoThumbTask size=" + requests.size() + ", isWaiting=" + waiting);
        boolean ret = requests.add(thumb);
        Logger.warning(tag, "VideoThumbTask size=" + requests.size() + ", ret=" + ret + ", isWaiting=" + waiting);
    }

    public void stopThread() {
        running = false;
        // a request without files ends the loop in run()
        enqueue(new ThumbRequest(null, null));
        // notifyAll frees the run loop if it is parked in wait, so it can go on to take the stop
        // request.
        synchronized (requests) {
            requests.notifyAll();
        }
    }

    public void wakeUp() {
        synchronized (requests) {
            requests.notify();
        }
    }

    @Override
    public void run() {
        running = true;
        Logger.info(tag, "VideoThumbTask running...");
        while (running) {
            try {
                // Taken outside the monitor, so wakeUp does not block while the queue is empty.
                ThumbRequest thumb = this.requests.take();
                synchronized (requests) {
                    if (thumb.files == null) break;
                    // A null filter or a rejected request is dropped without waiting, and the loop
                    // goes on to take the next one.
                    if (filter == null || !filter.accept(thumb)) continue;

                    Logger.info(tag, "Wait...");
                    waiting = true;
                    requests.wait();
                    waiting = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Logger.info(tag, "VideoThumbTask stopping...");
        requests.clear();
    }

    public boolean isRunning() {
        return running;
    }
}

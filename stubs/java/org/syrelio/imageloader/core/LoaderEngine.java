/* Stand-in for the image-loader library (not served by Maven Central): the engine that runs load
 * and download tasks on a small pool of background threads. */
package org.syrelio.imageloader.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoaderEngine {
    private static final int POOL_SIZE = 3;

    private final ExecutorService executor;

    public LoaderEngine() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(POOL_SIZE, r -> {
            Thread t = new Thread(r, "imageloader-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    /** Queues task; ignored once the engine is stopped. */
    public void submit(Runnable task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    /** Drops queued tasks and interrupts running ones. */
    public void stop() {
        executor.shutdownNow();
    }
}

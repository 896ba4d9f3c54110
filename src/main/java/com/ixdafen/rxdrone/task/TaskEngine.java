/*
 * Holds a lazily created five-thread pool behind an enum singleton. submit builds the pool on
 * demand; stop shuts it down with interrupts and clears it, so the next submit makes a new pool.
 */
package com.ixdafen.rxdrone.task;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum TaskEngine {
    INSTANCE;

    private volatile Executor taskExecutor;

    public synchronized void stop() {
        // Only an ExecutorService is ever assigned, so the cast holds.
        ExecutorService executor = (ExecutorService) TaskEngine.this.taskExecutor;
        if (executor != null && !executor.isShutdown()) {
            // Interrupts running tasks and drops any tasks still queued.
            executor.shutdownNow();
        }

        TaskEngine.this.taskExecutor = null;
    }

    public synchronized void submit(Runnable task) {
        if (taskExecutor == null) {
            taskExecutor = Executors.newFixedThreadPool(5);
        }
        ExecutorService executor = (ExecutorService) taskExecutor;
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

}

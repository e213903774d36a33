package com.evdero.common.io;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

/**
 * Runs its task on a thread of its own, so that cancel(true) breaks it off by interrupting that
 * thread.
 */
public class BreakableFuture<T> extends CompletableFuture<T> {

    private final Thread thread;

    public BreakableFuture(Callable<T> task) {
        thread = new Thread(() -> {
            try {
                complete(task.call());
            } catch (Throwable e) {
                completeExceptionally(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean cancelled = super.cancel(mayInterruptIfRunning);
        if (cancelled && mayInterruptIfRunning) {
            thread.interrupt();
        }
        return cancelled;
    }
}

package com.evdero.sqlife;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for all test classes and runs code on its thread.
 */
public final class FxTestSupport {

    static {
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException e) {
            // already started by another test class
        }
    }

    public static <T> T onFx(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        Platform.runLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }
}

package com.sellenia.accesspoint;

import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

/**
 * Runs each command on a new daemon thread, so the caller never waits. A command that throws is
 * logged.
 */
public class BackgroundExecutor implements Executor {

    @Override
    public void execute(Runnable command) {
        Thread thread = new Thread(() -> {
            try {
                command.run();
            } catch (Throwable t) {
                Logger.getLogger(BackgroundExecutor.class).error("Exception thrown while running command.", t);
            }
        }, "Background executor");
        thread.setDaemon(true);
        thread.start();
    }
}

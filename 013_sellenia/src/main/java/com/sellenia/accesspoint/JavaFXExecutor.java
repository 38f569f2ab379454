/*
 * Executor that passes each task to JavaFXUtil.runLaterInJfxThread, which decides when and where
 * the task runs.
 */
package com.sellenia.accesspoint;

import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.concurrent.Executor;

public class JavaFXExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        JavaFXUtil.runLaterInJfxThread(command);
    }
}

package com.sellenia.ui.file;

import java.io.File;

/**
 * Runs the task that saves the given file.
 */
public interface SaveTaskRunner {

    void run(Runnable saveTask, File file);
}

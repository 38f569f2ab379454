/*
 * Runs the save task immediately on the calling thread, ignoring the file.
 */
package com.sellenia.ui.file;

import java.io.File;

public class SimpleSaveTaskRunner implements SaveTaskRunner {

    @Override
    public void run(Runnable r, File f) {
        r.run();
    }
}

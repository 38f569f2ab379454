package com.sellenia.progress;

/**
 * Receives the progress of one task: started, progress in percent (0 to 100), then completed or
 * aborted.
 */
public interface SingleTaskProgressListener {

    /**
     * A listener that ignores every notification.
     */
    SingleTaskProgressListener NULL = new SingleTaskProgressListener() {
        public void taskStarted() {
        }

        public void taskProgress(double progress) {
        }

        public void taskCompleted() {
        }

        public void taskAborted() {
        }
    };

    void taskStarted();

    /**
     * @param progress percent done, 0 to 100.
     */
    void taskProgress(double progress);

    void taskCompleted();

    void taskAborted();
}

package com.sellenia.progress;

/**
 * Receives the progress of one task, in percent.
 */
public interface SingleTaskProgressListener {

    /** A listener that ignores everything. */
    SingleTaskProgressListener NULL = new SingleTaskProgressListener() {
        public void taskStarted() {
        }

        public void taskProgress(double progressPercentage) {
        }

        public void taskCompleted() {
        }

        public void taskAborted() {
        }
    };

    void taskStarted();

    void taskProgress(double progressPercentage);

    void taskCompleted();

    void taskAborted();
}

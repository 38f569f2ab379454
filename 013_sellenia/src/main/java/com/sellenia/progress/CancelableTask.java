package com.sellenia.progress;

/**
 * A running task the user can cancel.
 */
public interface CancelableTask {

    void cancel();
}

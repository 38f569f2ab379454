/*
 * Single cancel callback that workers pass to listeners along with each task start event.
 */
package com.sellenia.concurrency;

public interface ProgressCancellationHandle {

    void cancel();

}

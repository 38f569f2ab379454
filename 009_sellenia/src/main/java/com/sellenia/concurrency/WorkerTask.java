/*
 * Unit of work a worker runs through perform() instead of a Runnable.
 */
package com.sellenia.concurrency;

public interface WorkerTask {

    void perform();

}

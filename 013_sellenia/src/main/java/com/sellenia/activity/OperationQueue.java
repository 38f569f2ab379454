/*
 * A source of operations for OperationWorker; in OperationList, removeNext blocks until one is
 * available.
 */
package com.sellenia.activity;

public interface OperationQueue {
    public boolean isEmpty();
    public int size();
    public Operation removeNext();
}

/*
 * Defers the start of a Synchronizer's synchronized block into a NotifyOperation; the block begins
 * only when perform runs, and EndSynchronizedBlock closes it the same way.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.synchronize.Synchronizer;

/**
 * Begins synchronized block for the specified Synchronizer.
 */
public class BeginSynchronizedBlock implements NotifyOperation {
    private Synchronizer synchronizer;
    
    public BeginSynchronizedBlock(Synchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /**
     * @see com.sellenia.knowledgebase.transaction.NotifyOperation#perform()
     */
    public void perform() {
        synchronizer.beginSynchronizedBlock();
    }
    
}

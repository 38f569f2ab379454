/*
 * Defers the end of a Synchronizer's synchronized block into a NotifyOperation, the counterpart of
 * BeginSynchronizedBlock; the block ends only when perform runs.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.synchronize.Synchronizer;

/**
 * Ends synchronized block for the specified Synchronizer.
 */
public class EndSynchronizedBlock implements NotifyOperation {
    private Synchronizer synchronizer;
    
    public EndSynchronizedBlock(Synchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }
    
    /**
     * @see com.sellenia.knowledgebase.transaction.NotifyOperation#perform()
     */
    public void perform() {
        synchronizer.endSynchronizedBlock();
    }
}

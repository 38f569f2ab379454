/*
 * Counts the assignment chains handed to perform, for use as a chain operation.
 */
package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.AssignmentChainOperation;

public class AssignmentChainCounter implements AssignmentChainOperation {
    
    private int count = 0;

    /**
     * Always returns true, so the caller's loop over chains is never cut short.
     */
    public boolean perform(AssignmentChain chain) {
        count += 1;
        return true;
    }
    
    public void reset() {
        count = 0;
    }
    
    public int getCount() {
        return count;
    }
}

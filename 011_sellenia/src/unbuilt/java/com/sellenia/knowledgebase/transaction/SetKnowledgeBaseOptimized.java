/*
 * Sets the knowledge base's optimized flag to the stored value when the transaction runs.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;

public class SetKnowledgeBaseOptimized implements KnowledgeBaseOperation {

    private boolean optimized;

    public SetKnowledgeBaseOptimized(boolean optimized) {
        this.optimized = optimized;
    }

    public void perform(KnowledgeBase knowledgeBase,
            KnowledgeBaseTransaction transaction) {
        knowledgeBase.setOptimized(optimized);
    }
}

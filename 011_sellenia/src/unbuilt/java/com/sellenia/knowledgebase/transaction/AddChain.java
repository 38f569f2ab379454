package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.KnowledgeBase;

/**
 * Adds new assignment chain into the knowledge base.
 */
public class AddChain implements KnowledgeBaseOperation {
    protected AssignmentChain chain;
    /**
     * Constructor
     * @param chain to be added.
     */
    public AddChain(AssignmentChain chain) {
        this.chain = chain;
    }

    /**
     * Adds the chain into the knowledge base.
     * 
     * @param knowledgeBase to be added into.
     * @param transaction the current transaction.
     */
    public void perform(KnowledgeBase knowledgeBase, KnowledgeBaseTransaction transaction) {
        // Works through the KnowledgeBase interface alone, so any implementation is accepted; the
        // transaction argument is unused.
        knowledgeBase.add(chain);
    }
}

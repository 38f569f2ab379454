/*
 * Removes one assignment chain from the knowledge base when the transaction runs.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.imp.KnowledgeBaseImp;

public class RemoveChain implements KnowledgeBaseOperation {

    protected AssignmentChain chain;

    public RemoveChain(AssignmentChain chain) {
        this.chain = chain;
    }

    /**
     * perform casts to KnowledgeBaseImp, so any other KnowledgeBase implementation gets a
     * ClassCastException.
     */
    public void perform(KnowledgeBase knowledgeBase,
            KnowledgeBaseTransaction transaction) {
        ((KnowledgeBaseImp) knowledgeBase).remove(chain);
    }
}

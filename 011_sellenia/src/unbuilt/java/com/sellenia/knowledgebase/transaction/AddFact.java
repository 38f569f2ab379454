package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.imp.KnowledgeBaseImp;

/**
 * Adds new fact into the knowledge base.
 */
public class AddFact implements KnowledgeBaseOperation {
    protected Fact fact;
    /**
     * Constructor
     * @param fact to be added.
     */
    public AddFact(Fact fact) {
        // Checked only when assertions are enabled; otherwise a null fact reaches the knowledge
        // base unchecked.
        assert fact != null;
        this.fact = fact;
    }

    /**
     * Adds the fact into the knowledge base.
     * 
     * @param knowledgeBase to be added into.
     * @param transaction the current transaction.
     */
    public void perform(KnowledgeBase knowledgeBase, KnowledgeBaseTransaction transaction) {
        // Only a KnowledgeBaseImp can take a Fact here; any other implementation throws
        // ClassCastException.
        KnowledgeBaseImp kb = (KnowledgeBaseImp)knowledgeBase;
        kb.add(fact);
    }
}

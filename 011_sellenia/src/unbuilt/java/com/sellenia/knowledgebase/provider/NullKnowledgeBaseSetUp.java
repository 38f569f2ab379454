/*
 * Supplies a KnowledgeBaseSetUp whose setUp leaves the given document untouched.
 */
package com.sellenia.knowledgebase.provider;

import com.sellenia.knowledgebase.KnowledgeBaseDocument;

/**
 * This associate does nothing.
 */
public class NullKnowledgeBaseSetUp implements KnowledgeBaseSetUp {
    
    /**
     * Shared instance; the class holds no state, so one object can serve any caller.
     */
    public static final KnowledgeBaseSetUp INSTANCE = new NullKnowledgeBaseSetUp();
    
    /**
     * @see com.sellenia.knowledgebase.provider.KnowledgeBaseSetUp#setUp(com.sellenia.knowledgebase.KnowledgeBaseDocument)
     */
    public void setUp(KnowledgeBaseDocument knowledgeBase) {
        // This associate does nothing.
    }
    
}

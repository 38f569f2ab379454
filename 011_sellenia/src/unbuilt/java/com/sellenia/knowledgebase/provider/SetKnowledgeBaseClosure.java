/*
 * Wraps one knowledge base document as a Commons Collections Closure that hands that same document
 * to each element it runs on.
 */
package com.sellenia.knowledgebase.provider;

import com.sellenia.knowledgebase.KnowledgeBaseDocument;

import org.apache.commons.collections.Closure;

/**
 * Sets the knowledge base into each KnowledgeBaseDependent it is executed on.
 */
public class SetKnowledgeBaseClosure implements Closure {
    private KnowledgeBaseDocument knowledgeBase;
    
    public SetKnowledgeBaseClosure(KnowledgeBaseDocument knowledgeBase) {
        this.knowledgeBase = knowledgeBase;
    }
    
    public void execute(Object input) {
        // Input that is not a KnowledgeBaseDependent throws ClassCastException.
        KnowledgeBaseDependent dependent = (KnowledgeBaseDependent) input;
        dependent.setKnowledgeBase(knowledgeBase);
    }
}

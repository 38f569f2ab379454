package com.sellenia.knowledgebase.imp;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.FactListener;

import java.util.Iterator;

/**
 * <p>
 * A trivial default implementation of the FactListener-interface that 
 * delegates events to all FactListeners within the KnowledgeBaseSubset.
 * </p>
 */
public class DefaultFactListener implements FactListener {

    /*-------------------------------------------------------------------------
     * Implementation of FactListener-interface
     *------------------------------------------------------------------------*/
    
    /**
     * <p>
     * Listens to new facts added to KnowledgeBase. This kind of a listener
     * is dependent on the KnowledgeBase where the fact is inserted to.
     * </p>
     *
     * @see com.sellenia.knowledgebase.FactListener#factAdded(KnowledgeBaseSubset, AssignmentChain)
     */
    public void factAdded(KnowledgeBaseSubset knowledgeBaseSubset, AssignmentChain chain) {
        // Passes the same subset and chain unchanged to every listener the subset reports. The
        // calling order follows the iteration order of the set returned by getAllListeners.
        for (Iterator i = knowledgeBaseSubset.getAllListeners().iterator(); i.hasNext(); ) {
            FactListener listener = (FactListener)i.next();
            listener.factAdded(knowledgeBaseSubset, chain);
        }
    }

    /**
     * <p>
     * Listens to facts removed from KnowledgeBase.
     * </p>
     *
     * @see com.sellenia.knowledgebase.FactListener#factRemoved(KnowledgeBaseSubset, AssignmentChain)
     */
    public void factRemoved(KnowledgeBaseSubset knowledgeBaseSubset, AssignmentChain chain) {
        // Same forwarding as factAdded, for removals.
        for (Iterator i = knowledgeBaseSubset.getAllListeners().iterator(); i.hasNext(); ) {
            FactListener listener = (FactListener)i.next();
            listener.factRemoved(knowledgeBaseSubset, chain);
        }
    }
}

/*
 * Applies a whole assignment chain as properties of one unique value when the transaction runs.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.value.UniqueValue;

public class SetProperties implements KnowledgeBaseOperation {

    protected UniqueValue unique;
    protected AssignmentChain assigments;

    /**
     * The chain is stored as given and passed to setProperties only when perform runs.
     */
    public SetProperties(UniqueValue unique, AssignmentChain assignments) {
        this.unique = unique;
        this.assigments = assignments;
    }

    public void perform(KnowledgeBase knowledgeBase,
            KnowledgeBaseTransaction transaction) {
        knowledgeBase.setProperties(unique, assigments);
    }
}

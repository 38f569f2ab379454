/*
 * Removes a single variable from one unique value when the transaction runs.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.value.UniqueValue;

public class RemoveProperty implements KnowledgeBaseOperation {

    protected UniqueValue unique;
    protected Variable variable;

    /**
     * Nothing is read from the knowledge base here; both arguments are only stored until perform
     * passes them to removeProperty.
     */
    public RemoveProperty(UniqueValue unique, Variable variable) {
        this.unique = unique;
        this.variable = variable;
    }

    public void perform(KnowledgeBase knowledgeBase,
            KnowledgeBaseTransaction transaction) {
        knowledgeBase.removeProperty(unique, variable);
    }
}

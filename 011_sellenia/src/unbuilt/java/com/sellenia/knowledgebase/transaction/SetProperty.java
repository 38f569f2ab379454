/*
 * Sets one variable of a unique value to a given value when the transaction runs.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.Variable;
import com.sellenia.knowledgebase.value.UniqueValue;

public class SetProperty implements KnowledgeBaseOperation {

    protected UniqueValue unique;
    protected Variable variable;
    protected Value value;

    /**
     * The three arguments are stored as given and handed to knowledgeBase.setProperty together
     * when perform runs.
     */
    public SetProperty(UniqueValue unique, Variable variable, Value value) {
        this.unique = unique;
        this.variable = variable;
        this.value = value;
    }

    public void perform(KnowledgeBase knowledgeBase,
            KnowledgeBaseTransaction transaction) {
        knowledgeBase.setProperty(unique, variable, value);
    }
}

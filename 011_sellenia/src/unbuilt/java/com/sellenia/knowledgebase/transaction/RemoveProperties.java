/*
 * Removes the properties of one unique value, by calling knowledgeBase.removeProperties when the
 * transaction runs.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.value.UniqueValue;

public class RemoveProperties implements KnowledgeBaseOperation {

    /**
     * Stored at construction and used only when perform runs.
     */
    protected UniqueValue unique;

    public RemoveProperties(UniqueValue unique) {
        this.unique = unique;
    }

    public void perform(KnowledgeBase knowledgeBase,
            KnowledgeBaseTransaction transaction) {
        knowledgeBase.removeProperties(unique);
    }
}

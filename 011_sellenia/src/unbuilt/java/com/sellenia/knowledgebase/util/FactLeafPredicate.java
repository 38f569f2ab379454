package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactOperation;
import com.sellenia.knowledgebase.FactPredicate;

/**
 * Tests a fact by visiting its atomic facts, using this object as the visiting operation.
 */
public class FactLeafPredicate
    implements FactPredicate, FactOperation
{

    private FactPredicate predicate;

    public FactLeafPredicate(FactPredicate predicate) {
        this.predicate = predicate;
    }

    public boolean perform(Fact fact) {
        // 'false' signifies abort of looping over facts ...
        // and thus the found atomic fact did NOT match the predicate.
        return !predicate.evaluate(fact);
    }

    public boolean evaluate(Fact fact) {
        // The result is the negation of the traversal's result, which depends on whether perform
        // stopped it.
        return !fact.forEachAtomicFact(this);
    }

}

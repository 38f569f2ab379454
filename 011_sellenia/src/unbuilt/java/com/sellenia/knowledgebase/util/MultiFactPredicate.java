/*
 * Combines predicates with logical AND in array order, stopping at the first that rejects the
 * fact; an empty array accepts every fact.
 */
package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactPredicate;

public class MultiFactPredicate implements FactPredicate {

    private FactPredicate[] predicates;

    public MultiFactPredicate(FactPredicate[] predicates) {
        this.predicates = predicates;
    }

    public boolean evaluate(Fact fact) {
        for (int i = 0; i < predicates.length; i++) {
            if (!predicates[i].evaluate(fact))
                return false;
        }
        return true;
    }

}

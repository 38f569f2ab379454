/*
 * Accepts a fact when it is an instance of the given class or of any subclass or implementing
 * type.
 */
package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactPredicate;

public class FactTypePredicate implements FactPredicate {

    private Class factType;

    public FactTypePredicate(Class factType) {
        this.factType = factType;
    }

    public boolean evaluate(Fact fact) {
        return factType.isInstance(fact);
    }

}

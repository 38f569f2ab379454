/*
 * Accepts a fact when it equals the template fact given at construction, by calling the tested
 * fact's equals method.
 */
package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactPredicate;

public class FactEqualsPredicate implements FactPredicate {

    private Fact template;

    public FactEqualsPredicate(Fact fact) {
        template = fact;
    }

    public boolean evaluate(Fact fact) {
        return fact.equals(template);
    }
}

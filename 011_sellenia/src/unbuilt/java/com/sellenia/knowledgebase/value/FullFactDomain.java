/*
 * A fact domain that accepts everything: every contains, evaluate and includes check returns true.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;

/**
 * A fact domain which contains all possible facts
 */
public class FullFactDomain implements FactDomain {

    public boolean includes(FactDomain domain) {
        return true;
    }

    public boolean contains(AssignmentChain chain) {
        return true;
    }

    public boolean contains(Fact fact) {
        return true;
    }

    public boolean evaluate(Fact fact) {
        return true;
    }

    /**
     * Never returns null itself; each call builds a new domain with variable.createDomain, so
     * changes to it are not kept here.
     */
    public ValueDomain getValueDomain(Variable variable) {
        return variable.createDomain();
    }

    public String toString() {
        return "FULL";
    }


}

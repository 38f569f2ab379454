/*
 * Combines an array of fact domains with AND: every test passes only if each member passes, and an
 * empty array accepts everything. The array is kept by reference, and the no-arg constructor
 * leaves it null, so every method then throws NullPointerException. getValueDomain merges the
 * members' constraints for one variable.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;

/**
 * Intersection of multiple fact domains
 */
public class FactDomainIntersection implements FactDomain {

    /**
     * The caller's array itself, not a copy; it is null after the no-arg constructor.
     */
    private FactDomain[] domains;

    public FactDomainIntersection() {
    }

    public FactDomainIntersection(FactDomain[] domains) {
        this.domains = domains;
    }

    /* (non-Javadoc)
	 * @see com.sellenia.knowledgebase.FactDomain#contains(com.sellenia.knowledgebase.AssignmentChain)
	 */
    public boolean contains(AssignmentChain chain) {
        // Stops at the first member that rejects the chain; an empty array gives true.
        for (int i = 0; i < domains.length; i++) {
            if (!domains[i].contains(chain)) {
                return false;
            }
        }
        return true;
    }

    public boolean contains(Fact fact) {
        for (int i = 0; i < domains.length; i++) {
            if (!domains[i].contains(fact)) {
                return false;
            }
        }
        return true;
    }

    /* (non-Javadoc)
	 * @see com.sellenia.knowledgebase.FactDomain#includes(com.sellenia.knowledgebase.FactDomain)
	 */
    public boolean includes(FactDomain domain) {
        // The given domain must be included by every member, not just some of them.
        for (int i = 0; i < domains.length; i++) {
            if (!domains[i].includes(domain)) {
                return false;
            }
        }
        return true;
    }

    /* (non-Javadoc)
	 * @see com.sellenia.knowledgebase.FactDomain#getValueDomain(com.sellenia.knowledgebase.Variable)
	 */
    public ValueDomain getValueDomain(Variable variable) {
        // Returns null only if every member leaves the variable unconstrained. Otherwise the constraining members'
        // domains are intersected in order; for example, {a,b,c}, {b,c} and {c,d} give {c}.
        ValueDomain domain = null;
        for (int i = 0; i < domains.length; i++) {
            ValueDomain d = domains[i].getValueDomain(variable);
            if (d == null) {
                continue;
            }
            else if (domain == null) {
                // When only one member constrains the variable, that member's own domain object is
                // returned rather than a copy.
                domain = d;
            }
            else {
                domain = domain.intersection(d);
            }
        }
        return domain;
    }

    /* (non-Javadoc)
	 * @see com.sellenia.knowledgebase.FactDomain#evaluate(com.sellenia.knowledgebase.Fact)
	 */
    public boolean evaluate(Fact fact) {
        for (int i = 0; i < domains.length; i++) {
            if (!domains[i].evaluate(fact)) {
                return false;
            }
        }
        return true;
    }

    /* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
    public String toString() {
        // Builds text such as "(A&B)", with members in array order; an empty array gives "()".
        StringBuffer buf = new StringBuffer();
        buf.append("(");
        for (int i = 0; i < domains.length; i++) {
            if (i > 0) {
                buf.append("&");
            }
            buf.append(domains[i].toString());
        }
        buf.append(")");
        return buf.toString();
    }

}

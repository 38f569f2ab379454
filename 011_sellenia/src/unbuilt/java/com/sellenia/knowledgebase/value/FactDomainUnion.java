/*
 * Combines an array of fact domains with OR: a test passes as soon as any member passes, and an
 * empty array rejects everything. The array is kept by reference and is null after the no-arg
 * constructor. getValueDomain unions the value domains of the members that constrain a variable.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;

/**
 * Union of multiple fact domains.
 */
public class FactDomainUnion implements FactDomain {

    /**
     * The caller's array itself, not a copy; it is null after the no-arg constructor.
     */
    private FactDomain[] domains;

    public FactDomainUnion() {
    }

    public FactDomainUnion(FactDomain[] domains) {
        this.domains = domains;
    }

    /* (non-Javadoc)
	 * @see com.sellenia.knowledgebase.FactDomain#contains(com.sellenia.knowledgebase.AssignmentChain)
	 */
    public boolean contains(AssignmentChain chain) {
        // Returns true at the first member that accepts the chain; an empty array gives false.
        for (int i = 0; i < domains.length; i++) {
            if (domains[i].contains(chain)) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(Fact fact) {
        for (int i = 0; i < domains.length; i++) {
            if (domains[i].contains(fact)) {
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
	 * @see com.sellenia.knowledgebase.FactDomain#includes(com.sellenia.knowledgebase.FactDomain)
	 */
    public boolean includes(FactDomain domain) {
        // True only if a single member includes the whole domain; a domain covered only by several
        // members together gives false.
        for (int i = 0; i < domains.length; i++) {
            if (domains[i].includes(domain)) {
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
	 * @see com.sellenia.knowledgebase.FactDomain#evaluate(com.sellenia.knowledgebase.Fact)
	 */
    public boolean evaluate(Fact fact) {
        for (int i = 0; i < domains.length; i++) {
            if (domains[i].evaluate(fact)) {
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
	 * @see com.sellenia.knowledgebase.FactDomain#getValueDomain(com.sellenia.knowledgebase.Variable)
	 */
    public ValueDomain getValueDomain(Variable variable) {
        // Members that leave the variable unconstrained are skipped; for example {a}, none and {b}
        // give {a,b}, and null comes back when no member constrains it.
        ValueDomain domain = null;
        for (int i = 0; i < domains.length; i++) {
            ValueDomain d = domains[i].getValueDomain(variable);
            if (d != null) {
                if (domain != null) {
                    domain = domain.union(d);
                }
                else {
                    // The first constraining member's domain object is kept as is, so with one
                    // such member that object itself is returned.
                    domain = d;
                }
            }
        }
        return domain;
    }

    /* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
    public String toString() {
        // Builds text such as "(A|B)"; an empty array gives "()".
        StringBuffer buf = new StringBuffer();
        buf.append("(");
        for (int i = 0; i < domains.length; i++) {
            if (i > 0) {
                buf.append("|");
            }
            buf.append(domains[i].toString());
        }
        buf.append(")");
        return buf.toString();
    }

}

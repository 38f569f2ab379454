/*
 * Maps each variable to its own value domain; a variable with no entry is unconstrained. include
 * and exclude create a variable's domain on demand with variable.createDomain. They cast it to a
 * discrete or an ordered domain depending on whether they get a value or a range. contains checks
 * assignments, assignment chains and facts against these per-variable domains. Nothing here is
 * synchronized.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Assignment;
import com.sellenia.knowledgebase.AssignmentChain;
import com.sellenia.knowledgebase.Fact;
import com.sellenia.knowledgebase.FactDomain;
import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.Variable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * A fact domain that consists of multiple atomic value domains for a set of variables.
 */
public class FactDomainImp implements FactDomain {

    /**
     * Keys are Variable objects and values are ValueDomain objects; a missing key means the
     * variable accepts any value.
     */
    private HashMap domains;

    public FactDomainImp() {
        domains=new HashMap();
    }

    /**
     * Stores the given domain itself, so later changes to it change this fact domain.
     */
    public FactDomainImp(Variable variable, ValueDomain domain) {
        this();
        domains.put(variable, domain);
    }

    /**
     * Wraps the single value in a one-element discrete domain.
     */
    public FactDomainImp(Variable variable, DiscreteValue value) {
        this(variable,new DiscreteValueDomainImp(value));
    }

    /**
     * Creates and registers the variable's default domain on first use, including when the mapping
     * holds null, so include and exclude build on what createDomain returns.
     */
    private ValueDomain getDomain(Variable variable) {
        ValueDomain domain=(ValueDomain)domains.get(variable);
        if (domain==null) {
            domain=variable.createDomain();
            domains.put(variable,domain);
        }
        return domain;
    }

    /**
     * Empties the domain in place and does nothing for a variable without a domain; the variable
     * stays mapped, so an emptied discrete domain then rejects every value.
     */
    public void clear(Variable variable) {
        ValueDomain domain=(ValueDomain)domains.get(variable);
        if (domain!=null) {
            domain.clear();
        }
    }

    /**
     * Throws ClassCastException when the variable's domain is not a DiscreteValueDomain.
     */
    public void include(Variable variable, DiscreteValue value) {
        ((DiscreteValueDomain)getDomain(variable)).include(value);
    }

    public void exclude(Variable variable, DiscreteValue value) {
        ((DiscreteValueDomain)getDomain(variable)).exclude(value);
    }

    /**
     * Needs an OrderedValueDomain; any other domain class throws ClassCastException.
     */
    public void include(Variable variable, ValueRange range) {
        ((OrderedValueDomain)getDomain(variable)).include(range);
    }

    public void exclude(Variable variable, ValueRange range) {
        ((OrderedValueDomain)getDomain(variable)).exclude(range);
    }


    public boolean contains(Assignment assignment) {
        return contains(assignment.getVariable(),assignment.getValue());
    }

    /**
     * An unconstrained or null-mapped variable accepts anything, so a variable never included
     * gives true.
     */
    public boolean contains(Variable variable, Value value) {
        ValueDomain domain=(ValueDomain)domains.get(variable);
        return domain!=null ? domain.includes(value) : true;
    }

    /**
     * The chain must supply a value for every constrained variable; with {x in {1,2}}, a chain
     * with x=2 passes and a chain without x fails; an empty map accepts every chain.
     */
    public boolean contains(AssignmentChain chain) {

        for (Iterator iter=domains.entrySet().iterator(); iter.hasNext();) {
            Map.Entry e=(Map.Entry)iter.next();
            ValueDomain domain=(ValueDomain)e.getValue();

            Variable var=(Variable)e.getKey();
            Value value=chain.findValue(var);
            if (value==null || domain!=null && !domain.includes(value)) {
                return false;
            }

        }
        return true;
    }

    /**
     * Only assignments can be members; any other fact gives false.
     */
    public boolean contains(Fact fact) {
        if (!(fact instanceof Assignment)) {
            return false;
        }
        else {
            return contains((Assignment)fact);
        }
    }

    /**
     * @see #contains(Fact)
     */
    public boolean evaluate(Fact fact) {
        return contains(fact);
    }

    /**
     * Replaces any existing domain for the variable and stores the given object itself.
     */
    public void setValueDomain(Variable variable, ValueDomain domain) {
        domains.put(variable,domain);
    }

    /**
     * Returns null for an unconstrained variable and, unlike getDomain, never creates one.
     */
    public ValueDomain getValueDomain(Variable variable) {
        return (ValueDomain)domains.get(variable);
    }

    /**
     * True only when the given domain constrains every variable constrained here, each with a
     * value domain that this one's includes. An empty map gives true.
     */
    public boolean includes(FactDomain domain) {

        for (Iterator iter=domains.entrySet().iterator(); iter.hasNext();) {
            Map.Entry e=(Map.Entry)iter.next();
            Variable var=(Variable)e.getKey();
            ValueDomain valDomain1=(ValueDomain)e.getValue();
            ValueDomain valDomain2=domain.getValueDomain(var);
            if (valDomain2 == null || !valDomain1.includes(valDomain2)) {
                return false;
            }
        }

        return true;

    }

    /**
     * Builds text such as "{x in {1,2}&y in {3}}", with entries in HashMap iteration order.
     */
    public String toString() {
        StringBuffer buf=new StringBuffer();
        buf.append("{");
        boolean first=true;
               Iterator iter=domains.entrySet().iterator();
        while (iter.hasNext()) {
            if (!first) {
                buf.append("&");
            }
            else {
                first=false;
            }
            Map.Entry e=(Map.Entry)iter.next();
            buf.append(e.getKey());
            buf.append(" in ");
            buf.append(e.getValue());
        }
        buf.append("}");
        return buf.toString();
    }

    /**
     * Equality depends on the maps, and so on each value domain's own equals.
     */
    public boolean equals(Object obj) {
        return obj instanceof FactDomainImp && ObjectUtils.equals(((FactDomainImp)obj).domains, domains);
    }

    public int hashCode() {
        return domains.hashCode();
    }
}

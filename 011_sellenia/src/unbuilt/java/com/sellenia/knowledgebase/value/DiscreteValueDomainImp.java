/*
 * Represents a finite, unordered set of discrete values in a HashSet, so each value's equals and
 * hashCode decide membership. union, intersection and createCopy return new domains; include,
 * exclude and clear change this one in place. Most methods lock this instance, but getValues,
 * domainSize, visit, equals and hashCode do not. union and intersection cast the other domain, so
 * both sides must be this class.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.ValueDomainVisitor;
import com.sellenia.knowledgebase.ValueOperation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * An unordered discrete value domain
 */
public class DiscreteValueDomainImp implements DiscreteValueDomain {

    /**
     * Set of DiscreteValue elements; the value types must override equals and hashCode, because
     * AbstractValue's versions throw.
     */
    private Set domain;

    public DiscreteValueDomainImp() {
        domain=new HashSet();
    }

    public DiscreteValueDomainImp(DiscreteValue value) {
        this();
        // The check runs only when assertions are enabled; otherwise a null passes on to include.
        assert value!=null;
        include(value);
    }

    /**
     * Adds the list's elements without a type check; duplicates collapse into one element.
     */
    public DiscreteValueDomainImp(List list) {
        this();
        domain.addAll(list);
    }

    /**
     * Keeps the caller's set itself rather than a copy, so later changes to that set show up in
     * this domain; the element check runs only with assertions enabled.
     */
    public DiscreteValueDomainImp(Set set) {
        assert containsValidValues(set);
        domain=set;
    }

    /**
     * A new HashSet lets the copy and this domain change independently, while the value objects
     * themselves stay shared.
     */
    public synchronized ValueDomain createCopy() {
        return new DiscreteValueDomainImp(new HashSet(domain));
    }

    /**
     * Stops at the first element that is not a DiscreteValue; an empty set counts as valid.
     */
    private boolean containsValidValues(Set set) {
        boolean valid=true;
        Iterator iter=set.iterator();
        while (iter.hasNext()) {
            Object element=iter.next();
            if (!(element instanceof DiscreteValue)) {
                valid=false;
                break;
            }
        }
        return valid;
    }

    /**
     * A domain of any other class gives false even if it holds the same values; an empty subdomain
     * is included by every domain of this class.
     */
    public synchronized boolean includes(ValueDomain subDomain) {
        if (!(subDomain instanceof DiscreteValueDomainImp)) {
            return false;
        }
        return this.domain.containsAll(((DiscreteValueDomainImp)subDomain).domain);
    }

    /**
     * The other domain is cast, so a different domain class throws ClassCastException; for example
     * {a,b} united with {b,c} gives a new domain {a,b,c}.
     */
    public synchronized ValueDomain union(ValueDomain otherDomain) {
        HashSet union=new HashSet(this.domain);
        union.addAll(((DiscreteValueDomainImp)otherDomain).domain);
        return new DiscreteValueDomainImp(union);
    }


    /**
     * Walks the other domain and keeps each value this one also holds, so {a,b,c} with {b,d} gives
     * {b}; only this instance's lock is held while the other's set is read.
     */
    public synchronized ValueDomain intersection(ValueDomain otherDomain) {
        HashSet intersection=new HashSet();
        Iterator iter=((DiscreteValueDomainImp)otherDomain).domain.iterator();
        while (iter.hasNext()) {
            Object val=iter.next();
            if (domain.contains(val)) {
                intersection.add(val);
            }
        }
        return new DiscreteValueDomainImp(intersection);
    }

    public synchronized boolean includes(Value value) {
        return domain.contains(value);
    }

    public synchronized void include(DiscreteValue value) {
        assert value!=null;
        domain.add(value);
    }

    public synchronized void exclude(DiscreteValue value) {
        domain.remove(value);
    }

    /**
     * Merges in place; any other domain class is rejected with IllegalArgumentException.
     */
    public synchronized void include(ValueDomain otherDomain) {
        if (otherDomain instanceof DiscreteValueDomainImp) {
            domain.addAll(((DiscreteValueDomainImp) otherDomain).domain);
        }
        else {
            throw new IllegalArgumentException("Only discrete value domains may be included");
        }
    }

    /**
     * Removes in place every value that the other domain holds; values missing here are ignored.
     */
    public synchronized void exclude(ValueDomain otherDomain) {
        if (otherDomain instanceof DiscreteValueDomainImp) {
            domain.removeAll(((DiscreteValueDomainImp) otherDomain).domain);
        }
        else {
            throw new IllegalArgumentException("Only discrete value domains may be excluded");
        }
    }

    /**
     * Returns the live backing set without locking, so changes made through it alter this domain.
     */
    public Set getValues() {
        return domain;
    }

    /**
     * The array follows the HashSet's iteration order, which is unspecified.
     */
    public synchronized Value[] toArray() {
        return (Value[])domain.toArray(new Value[domain.size()]);
    }

    public synchronized void clear() {
        domain.clear();
    }

    public int domainSize() {
        return domain.size();
    }

    /**
     * Runs without the lock and casts each element to DiscreteValue; it returns false at the first
     * visitor refusal, and true after a full pass or on an empty domain.
     */
    public boolean visit(ValueDomainVisitor visitor) {
        Iterator iter=domain.iterator();
        while (iter.hasNext()) {
            if (!visitor.visit((DiscreteValue)iter.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same early-stop rule as visit, but it holds the lock for the whole pass.
     */
    public synchronized boolean forEachValue(ValueOperation operation) {
        Iterator iter=domain.iterator();
        while (iter.hasNext()) {
            if (!operation.perform((Value)iter.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds text such as "{a,b}" in iteration order; an empty domain gives "{}".
     */
    public synchronized String toString() {
        StringBuffer buf=new StringBuffer();
        buf.append("{");
        boolean first=true;
        Iterator iter=domain.iterator();
        while (iter.hasNext()) {
            if (!first) {
                buf.append(",");
            }
            else {
                first=false;
            }
            buf.append(iter.next().toString());
        }
        buf.append("}");
        return buf.toString();
    }

    /**
     * Domains are equal when their sets hold equal values; ObjectUtils.equals handles a null set
     * on either side.
     */
    public boolean equals(Object obj) {
        return (obj instanceof DiscreteValueDomainImp) && ObjectUtils.equals(((DiscreteValueDomainImp)obj).domain,domain);
    }

    public int hashCode() {
        return domain.hashCode();
    }
}

/*
 * Keeps a finite domain of values in an insertion-ordered list, and membership tests rely on each
 * value's equals. Mutators and most readers synchronize on the instance. include appends without
 * checking for duplicates, and exclude removes one matching element. visit and forEachValue walk
 * the list in order and stop early as soon as the callback returns false.
 */
package com.sellenia.knowledgebase.value;

import com.sellenia.knowledgebase.Value;
import com.sellenia.knowledgebase.ValueDomain;
import com.sellenia.knowledgebase.ValueDomainVisitor;
import com.sellenia.knowledgebase.ValueOperation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OrderedDiscreteValueDomainImp implements DiscreteValueDomain {
    /**
     * A raw list: the List and Set constructors accept any elements, but visit casts each one to
     * DiscreteValue.
     */
    private ArrayList domain = new ArrayList();

    public OrderedDiscreteValueDomainImp() {
    }

    public OrderedDiscreteValueDomainImp(DiscreteValue value) {
        this();
        assert value != null;
        include(value);
    }

    public OrderedDiscreteValueDomainImp(List list) {
        this();
        domain.addAll(list);
    }

    public OrderedDiscreteValueDomainImp(Set set) {
        this();
        domain.addAll(set);
    }

    /**
     * The copy gets a new list that holds the same value objects.
     */
    public synchronized ValueDomain createCopy() {
        return new OrderedDiscreteValueDomainImp(domain);
    }

    public synchronized boolean includes(ValueDomain subDomain) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public synchronized ValueDomain union(ValueDomain otherDomain) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public synchronized ValueDomain intersection(ValueDomain otherDomain) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public synchronized boolean includes(Value value) {
        return domain.contains(value);
    }

    public synchronized void include(DiscreteValue value) {
        assert value != null;
        domain.add(value);
    }

    public synchronized void exclude(DiscreteValue value) {
        // ArrayList.remove drops only the first equal element, so a value included twice is still
        // present once after one exclude.
        domain.remove(value);
    }

    public synchronized void include(ValueDomain otherDomain) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public synchronized void exclude(ValueDomain otherDomain) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The HashSet drops both order and duplicates, while toArray keeps both.
     */
    public Set getValues() {
        return new HashSet(domain);
    }

    public Value[] toArray() {
        return (Value[]) domain.toArray(new Value[domain.size()]);
    }

    public synchronized void clear() {
        domain.clear();
    }

    public int domainSize() {
        return domain.size();
    }

    /**
     * Returns false as soon as the visitor does, leaving later values unvisited; true means every
     * value was visited.
     */
    public boolean visit(ValueDomainVisitor visitor) {
        for (Iterator iter = domain.iterator(); iter.hasNext();) {
            if (!visitor.visit((DiscreteValue) iter.next())) {
                return false;
            }
        }
        return true;
    }

    public synchronized boolean forEachValue(ValueOperation operation) {
        for (Iterator iter = domain.iterator(); iter.hasNext();) {
            if (!operation.perform((Value) iter.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Values whose text is a, b and c print as {a,b,c}; an empty domain prints {}.
     */
    public synchronized String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("{");
        boolean first = true;
        for (Iterator iter = domain.iterator(); iter.hasNext();) {
            if (!first) {
                buf.append(",");
            } else {
                first = false;
            }
            buf.append(iter.next().toString());
        }
        buf.append("}");
        return buf.toString();
    }
}

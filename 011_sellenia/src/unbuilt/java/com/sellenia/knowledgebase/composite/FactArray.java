/*
 * Fixed-length array form of FactCollection: add never changes the array but returns a new
 * FactArray one slot longer, and asArray hands out the backing array itself.
 */
package com.sellenia.knowledgebase.composite;

import com.sellenia.knowledgebase.Fact;
import com.sellenia.util.collections.ArrayIterator;

import java.util.Collection;
import java.util.Iterator;

public class FactArray implements FactCollection {

    private Fact[] facts;

    public FactArray() {
    }

    public FactArray(Collection collection) {
        // Copies the collection in iteration order; every element must be a Fact or the cast
        // throws.
        facts = new Fact[collection.size()];
        int i=0;
        Iterator iter = collection.iterator();
        while(iter.hasNext()) {
            facts[i++] = (Fact)iter.next();
        }
    }

    public FactArray(Fact[] facts) {
        this.facts = facts;

        // Null elements are reported by printing a stack trace but are kept in the array.
        for (int i=0; i<facts.length; i++) {
            if (facts[i] == null) {
                new Exception("Fact array has null item!").printStackTrace();
            }
        }
    }

    public int size() {
        return facts.length;
    }

    public FactCollection add(Fact fact) {
        // Each add copies the whole array, costing time linear in the size; the original stays
        // unchanged.
        Fact[] newFacts = new Fact[facts.length+1];
        System.arraycopy(facts, 0, newFacts, 0, facts.length);
        newFacts[facts.length] = fact;
        return new FactArray(newFacts);
    }

    public Iterator iterator() {
        return new ArrayIterator(facts);
    }

    public Fact[] asArray() {
        return facts;
    }
}

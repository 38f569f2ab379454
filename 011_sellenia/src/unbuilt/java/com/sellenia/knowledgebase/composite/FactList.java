/*
 * Mutable LinkedList form of FactCollection: add appends in place and returns the same object, and
 * asArray copies the elements into a new array in list order.
 */
package com.sellenia.knowledgebase.composite;

import com.sellenia.knowledgebase.Fact;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class FactList implements FactCollection {

    private LinkedList factList;

    public FactList(Collection facts) {
        // Copies the given collection, so later changes to it are not seen here.
        factList = new LinkedList(facts);
    }

    public FactList() {
        factList = new LinkedList();
    }

    public FactCollection add(Fact fact) {
        // Returning this lets callers reassign the result just as they must for the collections
        // that return a new object.
        factList.add(fact);
        return this;
    }

    public int size() {
        return factList.size();
    }

    public Iterator iterator() {
        return factList.iterator();
    }

    public Fact[] asArray() {
        Fact[] facts = new Fact[factList.size()];
        Iterator iter = factList.iterator();
        int i=0;
        while (iter.hasNext()) {
            facts[i] = (Fact)iter.next();
            i++;
        }
        return facts;
    }
}

/*
 * Two-slot FactCollection with settable left and right sides, used as the ordered child pair of an
 * implication. size is 2 even when a side is null. Adding a third fact yields a new FactList of
 * left, right and the fact, leaving the pair as it was. Its iterator yields left then right.
 */
package com.sellenia.knowledgebase.composite;

import com.sellenia.knowledgebase.Fact;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FactPair implements FactCollection {

    private Fact left;

    private Fact right;

    public FactPair() {
    }

    public FactPair(Fact left, Fact right) {
        this.left = left;
        this.right = right;
    }

    public Fact getLeft() {
        return left;
    }

    public Fact getRight() {
        return right;
    }

    public void setLeft(Fact fact) {
        left = fact;
    }

    public void setRight(Fact fact) {
        right = fact;
    }

    public int size() { return 2; }

    public FactCollection add(Fact fact) {
        FactList list = new FactList();
        list.add(left);
        list.add(right);
        list.add(fact);
        return list;
    }

    public Iterator iterator() {
        return new FactPairIterator();
    }

    /**
     * Exchanges the sides in place; for an implication this changes which child is last and hence
     * consequent.
     */
    public void swap() {
        Fact tmp = left;
        left = right;
        right = tmp;
    }

    /**
     * Builds a new two-element array on every call, so edits to it do not reach the pair.
     */
    public Fact[] asArray() {
        return new Fact[] { left, right };
    }

    class FactPairIterator implements Iterator {

        /**
         * 0 before left is returned, 1 before right, 2 once both are returned.
         */
        private byte state = 0;

        public boolean hasNext() {
            return state < 2;
        }

        public Object next() {
            Object obj = null;

            switch (state) {
                case 0:
                    obj = left;
                    break;
                case 1:
                    obj = right;
                    break;
                default:
                    // A third call to next lands here.
                    throw new NoSuchElementException();
            }
            state ++;
            return obj;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}

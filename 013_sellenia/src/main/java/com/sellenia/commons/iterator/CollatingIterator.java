/*
 * Flattens an iterator of U values into one sequence of T values, asking the subclass's
 * iteratorFrom for an inner iterator per U. tIter holds the current inner iterator, and hasNext
 * and next first skip past any exhausted ones.
 */
package com.sellenia.commons.iterator;

import java.util.Iterator;

public abstract class CollatingIterator<T, U> implements Iterator<T> {
    private final Iterator<U> uIter;
    private Iterator<T> tIter;

    public CollatingIterator(Iterator<U> iter) {
        this.uIter = iter;
        if (this.uIter.hasNext()) {
            this.tIter = iteratorFrom(uIter.next());
        } else {
            this.tIter = EmptyIterator.getInstance();
        }
    }

    private void nextTIterator() {
        // Loops, so consecutive empty inner iterators are skipped until one has elements or the
        // source ends.
        while (!this.tIter.hasNext() && this.uIter.hasNext()) {
            this.tIter = iteratorFrom(this.uIter.next());
        }
    }

    public boolean hasNext() {
        nextTIterator();
        return this.tIter.hasNext();
    }

    public T next() {
        nextTIterator();
        return this.tIter.next();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    protected abstract Iterator<T> iteratorFrom(U element);

}

package com.sellenia.commons.iterator;

import java.util.Iterator;

/**
 * Hands out the elements of an iterator over a subtype as elements of the supertype.
 */
public class UpcastingIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> delegate;

    public UpcastingIterator(Iterator<? extends T> delegate) {
        this.delegate = delegate;
    }

    public boolean hasNext() {
        return delegate.hasNext();
    }

    public T next() {
        return delegate.next();
    }

    public void remove() {
        delegate.remove();
    }
}

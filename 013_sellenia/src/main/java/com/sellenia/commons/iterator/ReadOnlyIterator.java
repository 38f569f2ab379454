package com.sellenia.commons.iterator;

import java.util.Iterator;

/**
 * Hands out the elements of another iterator and refuses to remove them.
 */
public class ReadOnlyIterator<T> implements Iterator<T> {

    private final Iterator<? extends T> delegate;

    public ReadOnlyIterator(Iterator<? extends T> delegate) {
        this.delegate = delegate;
    }

    public boolean hasNext() {
        return delegate.hasNext();
    }

    public T next() {
        return delegate.next();
    }

    public void remove() {
        throw new UnsupportedOperationException("read-only iterator");
    }
}

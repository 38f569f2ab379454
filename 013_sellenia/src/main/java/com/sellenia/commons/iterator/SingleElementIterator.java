package com.sellenia.commons.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator for a single element.
 */
public class SingleElementIterator<T> implements Iterator<T> {
    
    /**
     * The constructor is private, so instances come only from this factory.
     */
    public static <T> Iterator<T> create(T t) {
        return new SingleElementIterator<T>(t);
    }
    
    /** The element returned by this iterator. */
    private final T t;
    
    /** Has the iterator been consumed? */
    private boolean iterated;

    /** Constructs a new single element iterator. 
     * 
     * @param t The element to return when <code>next()</code> is invoked.
     */
    private SingleElementIterator(T t) {
        this.t = t;
    }

    /** {@inheritDoc} */
    public boolean hasNext() {
        // Yields t exactly once, even when t is null.
        return !iterated;
    }

    /** {@inheritDoc} */
    public T next() {
        if (iterated) {
            throw new NoSuchElementException();
        }
        iterated = true;
        return t;
    }

    /** This method is not supported. */
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
}

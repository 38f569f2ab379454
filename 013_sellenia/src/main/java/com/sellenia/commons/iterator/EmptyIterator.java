/*
 * An iterator that is always at its end. hasNext is false, next throws NoSuchElementException and
 * remove throws IllegalStateException. getInstance hands out the one shared EMPTY instance, cast
 * to any element type; sharing it works because it holds no state.
 */
package com.sellenia.commons.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over no elements.
 */
public class EmptyIterator<T> implements Iterator<T> {

    @SuppressWarnings("rawtypes")
    public static final EmptyIterator EMPTY = new EmptyIterator();

    @SuppressWarnings("unchecked")
    public static <T> Iterator<T> getInstance() {
        return EMPTY;
    }

    public boolean hasNext() {
        return false;
    }

    public T next() {
        throw new NoSuchElementException();
    }

    public void remove() {
        throw new IllegalStateException();
    }
}

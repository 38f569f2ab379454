/*
 * Chains added iterators lazily. hasNext skips exhausted iterators by advancing a shared index.
 * next calls hasNext first, so it always reads from the first iterator that still has elements.
 */
package com.sellenia.modelservice.imp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks several iterators one after the other, in the order they were added.
 */
public class CombinedIterator<T> implements Iterator<T> {

    private final List<Iterator<? extends T>> iterators = new ArrayList<>();
    /**
     * Index of the iterator being read. It only moves forward, so an iterator once passed is never
     * asked again.
     */
    private int current;

    public void addIterator(Iterator<? extends T> iterator) {
        iterators.add(iterator);
    }

    @Override
    public boolean hasNext() {
        while (current < iterators.size()) {
            if (iterators.get(current).hasNext()) {
                return true;
            }
            current++;
        }
        return false;
    }

    @Override
    public T next() {
        // Calling hasNext here both moves past empty iterators and turns the end of all input into
        // NoSuchElementException instead of an index error.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return iterators.get(current).next();
    }
}

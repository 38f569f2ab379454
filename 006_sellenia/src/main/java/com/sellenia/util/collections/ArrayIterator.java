/*
 * Walks an array from index 0 upward, one element per next() call, and refuses removal.
 */
package com.sellenia.util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of an array, in order.
 */
public class ArrayIterator<T> implements Iterator<T>
{
    private final T[] array;
    /**
     * The next position to return; it starts at 0 and equals array.length once every element is
     * returned.
     */
    private int index;

    public ArrayIterator(T[] array)
    {
        this.array = array;
    }

    public boolean hasNext()
    {
        return index < array.length;
    }

    public T next()
    {
        if (index >= array.length)
            throw new NoSuchElementException();
        return array[index++];
    }

    public void remove()
    {
        // Removal is refused because an array cannot shrink.
        throw new UnsupportedOperationException();
    }
}

package com.sellenia.util.collections;

import java.util.Iterator;

/**
 * Convert the legacy {@link Iterator} to iterator with elements of
 * <b>T</b> type.
 */
public class GenericIterator<T> implements Iterator<T>
{
    private Iterator legacyIterator;
    
    public GenericIterator(Iterator legacyIterator)
    {
        this.legacyIterator = legacyIterator;
    }
    
    public boolean hasNext()
    {
        return legacyIterator.hasNext();
    }

    /**
     * The cast is unchecked, so an element of the wrong type fails where the caller uses it, not
     * here.
     */
    @SuppressWarnings("unchecked")
    public T next()
    {
        return (T) legacyIterator.next();
    }

    public void remove()
    {
        // Works only as far as the wrapped iterator supports removal.
        legacyIterator.remove();
    }
}

package com.sellenia.commons.iterator;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/** An iterator that returns the objects of referents of weak references.
 */
public class WeakReferenceIterator<T> implements Iterator<T> {
    
    /** The source iterator of weak references. */
    private final Iterator<WeakReference<T>> delegate;
    
    /** The next non-null reference to a T instance. */
    private T next;
    
    /** Constructs an iterator referencing referents of the weak references. 
     * 
     * @param delegate An iterator of weak references to use as a source.
     */
    public WeakReferenceIterator(Iterator<WeakReference<T>> delegate) {
        this.delegate = delegate;
        // The referent is held in a strong field so it cannot be collected between hasNext and
        // next. This keeps one referent alive until it is returned.
        next = findNext();
        
    }
    
    /** Finds the next weak reference with non-null referent.
     * 
     * @return The next non-null referent.
     */
    private T findNext() {
        T newNext = null;
        // Cleared references are skipped. A null result marks the end.
        while (newNext == null && delegate.hasNext()) {
            newNext = delegate.next().get();
        }
        return newNext;
    }

    /** {@inheritDoc} */
    public boolean hasNext() {
        return next != null;
    }

    /** {@inheritDoc} */
    public T next() {
        T value = next;
        next = findNext();
        return value;
    }

    /** {@inheritDoc} */
    public void remove() {
        throw new UnsupportedOperationException();
    }

}

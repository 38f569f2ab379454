package com.sellenia.commons.iterator;

import com.sellenia.commons.specification.Specification;

import java.util.Iterator;

/**
 * An iterator that filters from a collection elements matching the specification.
 */
public final class FilteringIterator<T> implements Iterator<T> {
    
    /** Is the next element available? */
    private boolean nextExists = true;
    
    /** The next element matching the specification. */
    private T next;
    
    /** The iterator used to get elements from. */
    private Iterator<T> delegate;
    
    /** The specification which accepted elements must match. */
    private final Specification<T> acceptedElementSpecification;
    
    /** Constructs a filtering iterator. 
     *  
     * @param delegate The delegate collection being iterated.
     * @param acceptedElementSpecification The specification accepted elements must match.
     */
    public FilteringIterator(Iterator<T> delegate, Specification<T> acceptedElementSpecification) {
        // The constructor already pulls from the delegate up to the first match, so the
        // specification runs before the caller asks for anything.
        this.delegate = delegate;
        this.acceptedElementSpecification = acceptedElementSpecification;
        updateNext();
    }
    
    /** Finds the next element matching the specification. */
    private void updateNext() {
        while (delegate.hasNext()) {
            T scanning = delegate.next();
            if (acceptedElementSpecification.matches(scanning)) {
                next = scanning;
                // Existence is tracked apart from the value, so a matching null is still returned
                // rather than ending the iteration.
                nextExists = true;
                return;
            }
        }
        next = null;
        nextExists = false;
    }
    
    /** {@inheritDoc} */
    public boolean hasNext() {
        return nextExists;
    }
    
    /** {@inheritDoc} */
    public T next() {
        // Saved first because updateNext overwrites next with the following match.
        T currentNext = next;
        updateNext();
        return currentNext;
    }
    
    /** This method is not supported. */
    public void remove() {
        throw new UnsupportedOperationException();
    }
    
}

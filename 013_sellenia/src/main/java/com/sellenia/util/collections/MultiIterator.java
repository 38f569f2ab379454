package com.sellenia.util.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * MultiIterator provides an iterator facility over multiple Iterators.
 * </p>
 * This iterator works with a source {@link Collection} of {@link Iterator}s 
 * or with an Iterator over a list containing {@link Iterator}s.
 *
 */
public class MultiIterator implements Iterator
{
    /**
     * The elements must be Iterators; any other element fails with ClassCastException.
     */
    private Iterator iteratorIterator;
    private Iterator currentIterator;
    private Iterator lastIterator;
    
    /**
     * Create a new MultiIterator that iterates over a collection of
     * Iterators.
     */
    public MultiIterator(Collection iterators)
    {
        this(iterators.iterator());
    }

    /**
     * Create a new MultiIterator that iterates over an Iterator over
     * a list of Iterators. 
     */
    public MultiIterator(Iterator iteratorIterator)
    {
        // Skips leading empty iterators so that currentIterator has items, unless all of them are
        // empty. currentIterator stays null when there are no iterators at all.
        this.iteratorIterator = iteratorIterator;
        if (iteratorIterator.hasNext()) {
            do {
                currentIterator = (Iterator) iteratorIterator.next();
            } while (this.iteratorIterator.hasNext() &&
                     currentIterator.hasNext() == false);
        }
    }

    public Object next()
    {
        if (currentIterator == null)
            throw new NoSuchElementException();
        
        Object o = currentIterator.next();
        lastIterator = currentIterator;
        
        // After an item is taken, steps past exhausted and empty iterators so that hasNext answers
        // for the whole sequence.
        if (hasNext() == false) {
            while (iteratorIterator.hasNext() &&
                   currentIterator.hasNext() == false) {
                currentIterator = (Iterator) iteratorIterator.next();
            }
        }
        
        return o;
    }

    public boolean hasNext()
    {
        if (currentIterator == null)
            return false;
        else
            return currentIterator.hasNext();
    }

    public void remove()
    {
        if (lastIterator != null)
            lastIterator.remove();
        else
            throw new IllegalStateException();
    }
}

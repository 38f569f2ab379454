/*
 * Yields only the non-null elements whose runtime class is targetClass or a subtype, skipping all
 * others. The source is wrapped in a FilteringIterator whose specification checks
 * isAssignableFrom, and that iterator reads ahead to the first match as soon as it is built.
 */
package com.sellenia.commons.iterator;

import com.sellenia.commons.specification.Specification;

import java.util.Iterator;

public class SafelyCastingIterator<T, S> implements Iterator<T> {
    public static <T, R> Iterator<T> create(Iterator<R> iter, Class<T> targetClass) {
        return new SafelyCastingIterator<T, R>(iter, targetClass);
    }
    
    private final Iterator<S> iter;
    private final Class<T> targetClass;
    
    public SafelyCastingIterator(Iterator<S> iter, Class<T> targetClass) {
        this.targetClass = targetClass;
        this.iter = new FilteringIterator<S>(iter, createClassCastSpecification());
    }

    private Specification<S> createClassCastSpecification() {
        return new Specification<S>() {
            public boolean matches(S s) {
                return s != null && targetClass.isAssignableFrom(s.getClass());
            }
        };
    }

    /** {@inheritDoc} */
    public boolean hasNext() {
        return iter.hasNext();
    }

    @SuppressWarnings("unchecked")
    public T next() {
        // The unchecked cast cannot fail, because the filter passed only instances assignable to
        // targetClass.
        return (T) iter.next();
    }

    /** {@inheritDoc} */
    public void remove() {
        // FilteringIterator.remove always throws UnsupportedOperationException.
        iter.remove();
    }
}

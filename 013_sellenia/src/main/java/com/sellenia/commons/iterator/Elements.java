package com.sellenia.commons.iterator;

import java.util.Iterator;

/**
 * Lets the elements of an iterator be walked in a for-each loop.
 */
public final class Elements {

    private Elements() {
    }

    /**
     * The elements the iterator gives, as an iterable. The iterator is handed out as it is, so the
     * elements can be walked once.
     */
    public static <T> Iterable<T> of(final Iterator<? extends T> iterator) {
        return new Iterable<T>() {
            @SuppressWarnings("unchecked")
            public Iterator<T> iterator() {
                return (Iterator<T>) iterator;
            }
        };
    }

    public static <T> Iterable<T> of(Iterable<? extends T> iterable) {
        return of(iterable.iterator());
    }
}

package com.sellenia.commons.iterator;

import com.sellenia.commons.functors.Transformer;

import java.util.Iterator;

/**
 * Hands out each element of another iterator as the transformer turns it, when it is asked for.
 *
 * @param <T> the type handed out
 * @param <S> the type of the underlying elements
 */
public class TransformingIterator<T, S> implements Iterator<T> {

    private final Iterator<? extends S> delegate;

    private final Transformer<? super S, ? extends T> transformer;

    public TransformingIterator(Iterator<? extends S> delegate, Transformer<? super S, ? extends T> transformer) {
        this.delegate = delegate;
        this.transformer = transformer;
    }

    public boolean hasNext() {
        return delegate.hasNext();
    }

    public T next() {
        return transformer.transform(delegate.next());
    }

    public void remove() {
        delegate.remove();
    }
}

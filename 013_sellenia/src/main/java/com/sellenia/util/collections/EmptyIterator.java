package com.sellenia.util.collections;

/**
 * An iterator over no elements; the same as {@link com.sellenia.commons.iterator.EmptyIterator}.
 */
public class EmptyIterator<T> extends com.sellenia.commons.iterator.EmptyIterator<T> {
}

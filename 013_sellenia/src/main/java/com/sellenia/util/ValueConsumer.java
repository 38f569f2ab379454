package com.sellenia.util;

/**
 * Called for each value in turn.
 */
public interface ValueConsumer<T> {

    void forEach(T value);
}

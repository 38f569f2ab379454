package com.sellenia.math.util;

/**
 * An operation on three arguments.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

    void accept(A a, B b, C c);
}

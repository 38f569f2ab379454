/*
 * Generic one-way conversion from a source type S to a result T.
 */
package com.sellenia.commons.functors;

public interface Transformer<S,T>
{
    T transform(S source);
}

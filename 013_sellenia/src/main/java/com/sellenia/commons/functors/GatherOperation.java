/*
 * Folding step that takes the running accumulator and one item, and returns the accumulator to use
 * next.
 */
package com.sellenia.commons.functors;

public interface GatherOperation<T,M> {
    
    M perform(M collector, T t);

}

/*
 * Callback that consumes two values of the same type.
 */
package com.sellenia.commons.functors;

public interface PairClosure<T> {
	void execute(T t1, T t2);
}

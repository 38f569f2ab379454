/*
 * One-argument callback that consumes a value and returns nothing.
 */
package com.sellenia.commons.functors;

public interface Closure<T> {
	void execute(T param);
}

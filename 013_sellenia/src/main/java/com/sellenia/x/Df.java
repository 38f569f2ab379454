package com.sellenia.x;

/**
 * Logger of an algorithm's internal debug code (see AlgorithmDebugCode).
 */
public interface Df {

	void debug(String message);
}

package com.sellenia.x;

/**
 * Logger of an algorithm's internal debug code (see AlgorithmDebugCode).
 */
public interface AlgorithmDebugLogger {

	void debug(String message);
}

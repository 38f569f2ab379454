package com.sellenia.x;

import org.apache.log4j.Logger;

/**
 * Debug logger of algorithm debug code that writes to the log4j logger of the given class.
 */
public class Log4jAlgorithmDebugLogger implements AlgorithmDebugLogger {

	private final Logger logger;

	public Log4jAlgorithmDebugLogger(Class<?> clazz) {
		this.logger = Logger.getLogger(clazz);
	}

	@Override
	public void debug(String message) {
		logger.debug(message);
	}
}

/*
 * Sends activation diagnostics to one logger named "ActivationDebug", calling each message
 * supplier only when the message will actually be written.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.project.AuthenticationDebugCode;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivationDebugLog {
	public static final Logger LOG = LoggerFactory.getLogger("ActivationDebug");

	/**
	 * Copied once when the class loads, so a later change to the source flag does not switch info
	 * and warn output; trace output ignores it and follows the logger level.
	 */
	private static final boolean debugEnabled = AuthenticationDebugCode.authDetailsEnabled;

	public static void traceLog(Supplier<String> supplier) {
		if (LOG.isTraceEnabled()) {
			LOG.trace(supplier.get());
		}
	}

	public static void infoLog(Supplier<String> supplier) {
		if (debugEnabled) {
			LOG.info(supplier.get());
		}
	}

	public static void warnLog(Supplier<String> supplier) {
		if (debugEnabled) {
			LOG.warn(supplier.get());
		}
	}
}

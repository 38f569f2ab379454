/*
 * Installs process-wide error handling. It stores the description for the AWT handler, names that
 * handler through the sun.awt.exception.handler system property, and sets the default
 * uncaught-exception handler. If log4j has no root appender yet, it adds console logging at DEBUG.
 */
package com.sellenia.sitesurvey.util;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Logging {

	public static void initialize(LoggingUncaughtExceptionhandler.ApplicationDescription description) {
		LoggingAWTExceptionhandler.applicationDescription = description;
		System.setProperty("sun.awt.exception.handler", LoggingAWTExceptionhandler.class.getCanonicalName());
		Thread.setDefaultUncaughtExceptionHandler(new LoggingUncaughtExceptionhandler(description));
		// An existing log4j setup, detected by the root logger already having an appender, is left
		// untouched.
		if (!isLoggingConfigured()) {
			configureBasicDebugLogging();
		}
	}

	private static void configureBasicDebugLogging() {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.DEBUG);
	}

	private static boolean isLoggingConfigured() {
		return Logger.getRootLogger().getAllAppenders().hasMoreElements();
	}

}

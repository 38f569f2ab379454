/*
 * Handles exceptions thrown on the event dispatch thread. It logs them at error level together
 * with the application description, then shows the error dialog over a new JFrame.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.ui.util.ErrorUtils;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class LoggingAWTExceptionhandler {

	/**
	 * This field is static because AWT creates the handler by class name with no arguments.
	 * Logging.initialize must set it before any EDT exception occurs.
	 */
	public static LoggingUncaughtExceptionhandler.ApplicationDescription applicationDescription;

	public void handle(Throwable t) {
		Logger.getLogger(LoggingAWTExceptionhandler.class)
				.error(String.format("Exception in EDT: %s, %s", Thread.currentThread(), applicationDescription.describe()), t);
		ErrorUtils.showDialog(t, new JFrame(), applicationDescription);
	}

}

/*
 * Logs an exception raised on the event thread and, once a main window has been registered, shows
 * it in an error dialog. Its state is the two static fields set by Logging.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.ErrorUtils;

import org.slf4j.LoggerFactory;

public class LoggingAWTExceptionhandler {

    public static LoggingUncaughtExceptionhandler.ApplicationDescription applicationDescription;
    public static WindowContext mainWindow;

    public void handle(Throwable thrown) {
        org.slf4j.Logger logger = LoggerFactory.getLogger(LoggingAWTExceptionhandler.class);
        // applicationDescription must have been set by Logging.initialize, or this line throws.
        logger.error(String.format("Exception in EDT: %s, %s", Thread.currentThread(), applicationDescription.describe()), thrown);
        if (mainWindow != null) {
            ErrorUtils.showDialog(thrown, mainWindow, applicationDescription);
        }
    }

}

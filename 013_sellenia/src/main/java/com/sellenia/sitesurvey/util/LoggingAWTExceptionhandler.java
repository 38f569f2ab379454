/*
 * Logs exceptions reported from the AWT event thread with the thread and the application
 * description, and opens an error dialog once a main window is known. Logging.initialize sets the
 * static description and names this class in the sun.awt.exception.handler property.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler.ApplicationDescription;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.ErrorUtils;

import org.apache.log4j.Logger;

public class LoggingAWTExceptionhandler {
    public static ApplicationDescription applicationDescription;
    public static WindowContext mainWindow;

    public void handle(Throwable e) {
        Logger logger = Logger.getLogger(LoggingAWTExceptionhandler.class);
        // applicationDescription must already be set here, because it is dereferenced
        // unconditionally.
        String message = String.format("Exception in EDT: %s, %s", Thread.currentThread(), applicationDescription.describe());
        logger.error(message, e);
        if (mainWindow != null) {
            ErrorUtils.showDialog(e, mainWindow, applicationDescription);
        }
    }
}

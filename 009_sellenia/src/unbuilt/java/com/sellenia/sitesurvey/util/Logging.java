/*
 * Installs exception handling at startup: it names the AWT handler in a system property, gives
 * that handler its description, and sets a logging default uncaught-exception handler for all
 * threads.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.ui.dialog.WindowContext;

public class Logging {

    public static void initialize(LoggingUncaughtExceptionhandler.ApplicationDescription applicationDescription) {
        LoggingAWTExceptionhandler.applicationDescription = applicationDescription;
        System.setProperty("sun.awt.exception.handler", LoggingAWTExceptionhandler.class.getCanonicalName());
        Thread.setDefaultUncaughtExceptionHandler(new LoggingUncaughtExceptionhandler(applicationDescription));
    }

    public static void registerMainWindow(WindowContext context) {
        // The AWT handler shows its error dialog only once a window has been registered here.
        LoggingAWTExceptionhandler.mainWindow = context;
    }

}

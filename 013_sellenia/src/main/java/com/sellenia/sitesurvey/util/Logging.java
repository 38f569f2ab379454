package com.sellenia.sitesurvey.util;

import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler.ApplicationDescription;
import com.sellenia.ui.dialog.WindowContext;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is responsible for initializing the logging mechanism (log4j).
 * Uncaught exceptions, also those in the EDT (Event Dispatch Thread), are
 * forwarded to the logs and may also be shown in an error dialog.
 */
public class Logging {
    public static void initialize(ApplicationDescription applicationDescription) {
        // Set before the property below, so the handler has a description when AWT first creates
        // it.
        LoggingAWTExceptionhandler.applicationDescription = applicationDescription;
        // AWT creates the named class by reflection and calls its handle(Throwable). The class
        // needs a public no-argument constructor, and handle must keep that signature.
        System.setProperty("sun.awt.exception.handler", LoggingAWTExceptionhandler.class.getCanonicalName());
        Thread.setDefaultUncaughtExceptionHandler(
                new LoggingUncaughtExceptionhandler(applicationDescription));  
        // Falls back to console DEBUG logging only when the root logger has no appender, so an
        // existing log4j setup is left as it is.
        if (!isLoggingConfigured()) {
            configureBasicDebugLogging();
        }
    }
    
    /**
     * Until this is called, EDT exceptions are logged but no dialog is shown.
     */
    public static void registerMainWindow(WindowContext mainWindow) {
        LoggingAWTExceptionhandler.mainWindow = mainWindow;
    }
    
    private static void configureBasicDebugLogging() {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.DEBUG);
    }
    
    private static boolean isLoggingConfigured() {
        return Logger.getRootLogger().getAllAppenders().hasMoreElements();
    }
}

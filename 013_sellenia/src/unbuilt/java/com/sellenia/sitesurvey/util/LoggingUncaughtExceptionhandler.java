/*
 * Default handler for uncaught exceptions. It logs each one at warn level with the thread name and
 * the application description. Unless the exception matches one of several known library failures,
 * it then reports it on the Swing event thread, but only in development, beta or alpha builds.
 * Logging.initialize installs it for all threads.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.util.ErrorReporter;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class LoggingUncaughtExceptionhandler implements Thread.UncaughtExceptionHandler {
    private final ApplicationDescription applicationDescription;

    public LoggingUncaughtExceptionhandler(ApplicationDescription applicationDescription) {
        this.applicationDescription = applicationDescription;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger logger = Logger.getLogger(LoggingUncaughtExceptionhandler.class);
        String stamp = String.format("Exception in thread (%s), %s", t.getName(), applicationDescription.describe());
        // Logged before the skip check, so skipped exceptions still appear in the log.
        logger.warn(stamp, e);
        if (canBeSkipped(t, e)) {
            return;
        }
        // In other builds the exception is only logged.
        if (Version.getInstance().isDevelopmentVersion()
                || Version.getInstance().isBetaVersion()
                || Version.getInstance().isAlphaVersion()) {
            showExceptionDialogInEDT(e);
        }
    }

    /**
     * Each rule matches class and method names of the top stack frames, and the length checks
     * guard indexing into the trace. For example, a one-frame trace with syncCopyBuffer on top
     * fails the length > 1 test and is not skipped by that rule.
     */
    private boolean canBeSkipped(Thread thread, Throwable e) {
        // Known NullPointerException in the Swing file loading thread.
        if (thread.getName().equals("Basic L&F File Loading Thread") &&
                e instanceof NullPointerException &&
                looksSuspicious(e.getStackTrace())) {
            return true;
        }
        // Failures in JLightweightFrame.updateClientCursor().
        if (e.getStackTrace().length > 0 &&
                e.getStackTrace()[0].getClassName().equals("sun.swing.JLightweightFrame") &&
                e.getStackTrace()[0].getMethodName().equals("updateClientCursor")) {
            return true;
        }
        // Failures in JLightweightFrame.syncCopyBuffer() in either of the two topmost frames.
        if (e.getStackTrace().length > 1 &&
                (e.getStackTrace()[0].getClassName().equals("sun.swing.JLightweightFrame") &&
                e.getStackTrace()[0].getMethodName().equals("syncCopyBuffer") ||
                e.getStackTrace()[1].getClassName().equals("sun.swing.JLightweightFrame") &&
                e.getStackTrace()[1].getMethodName().equals("syncCopyBuffer"))) {
            return true;
        }
        // NullPointerException without any stack trace.
        if (e.getStackTrace().length == 0 && e instanceof NullPointerException) {
            return true;
        }
        // IllegalStateException thrown from the JavaFX window focus grab.
        if (e instanceof IllegalStateException &&
                e.getStackTrace().length > 0 &&
                e.getStackTrace()[0].getClassName().equals("com.sun.glass.ui.Window") &&
                e.getStackTrace()[0].getMethodName().equals("grabFocus")) {
            return true;
        }
        return false;
    }

    private boolean looksSuspicious(StackTraceElement[] stackTrace) {
        // An empty trace gives false.
        if (stackTrace.length >= 1) {
            StackTraceElement top = stackTrace[0];
            // The frame must match on class, method and the exact line number 498.
            return top.getClassName().equals("sun.awt.shell.Win32ShellFolder2") &&
                    top.getMethodName().equals("pidlsEqual") &&
                    top.getLineNumber() == 498;
        }
        return false;
    }

    private void showExceptionDialogInEDT(Throwable exception) {
        // Reports at once when already on the event thread; otherwise it queues the report there
        // so the caller does not wait.
        if (SwingUtilities.isEventDispatchThread()) {
            ErrorReporter.INSTANCE.report(exception);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorReporter.INSTANCE.report(exception);
                }
            });
        }
    }
}

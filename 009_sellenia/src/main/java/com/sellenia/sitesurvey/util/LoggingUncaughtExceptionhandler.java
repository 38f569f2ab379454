/*
 * Logs every uncaught exception with its thread name and the application description. Unless the
 * exception matches one of several recognized platform failures, it is then shown through the
 * error reporter on the Swing event thread, in development, beta and alpha builds only. The skip
 * rules look only at the thread name, the exception type and the first one or two stack frames.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.ErrorReporter;

import org.slf4j.LoggerFactory;

public class LoggingUncaughtExceptionhandler implements Thread.UncaughtExceptionHandler {

    /**
     * Supplies text for the log line; this class calls only describe.
     */
    public interface ApplicationDescription {
        String describe();
        String getSupportURL();
    }
    private final ApplicationDescription applicationDescription;

    public LoggingUncaughtExceptionhandler(ApplicationDescription applicationDescription) {
        this.applicationDescription = applicationDescription;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable thrown) {
        org.slf4j.Logger logger = LoggerFactory.getLogger(LoggingUncaughtExceptionhandler.class);
        logger.warn(String.format("Exception in thread (%s), %s", t.getName(), applicationDescription.describe()), thrown);
        // Logging happens before this check, so exceptions that are skipped still leave a log
        // entry and only the dialog is suppressed.
        if (canBeSkipped(t, thrown)) {
            return;
        }

        // In other builds the exception is only logged.
        if (Version.getInstance().isDevelopmentVersion() || Version.getInstance().isBetaVersion() || Version.getInstance().isAlphaVersion()) {
            showExceptionDialogInEDT(thrown);
        }
    }

    private boolean canBeSkipped(final Thread t, final Throwable thrown) {
        // Matches a NullPointerException on the named file-loading thread, and only when its top
        // frame passes looksSuspicious.
        if (t.getName().equals("Basic L&F File Loading Thread")
                && thrown instanceof NullPointerException
                && looksSuspicious(thrown.getStackTrace())) {
            return true;
        }
        // The length checks come first, so an empty stack trace is never indexed.
        if (thrown.getStackTrace().length > 0
                && thrown.getStackTrace()[0].getClassName().equals("sun.swing.JLightweightFrame")
                && thrown.getStackTrace()[0].getMethodName().equals("updateClientCursor")) {
            return true;
        }
        // Needs at least two frames because it may read the second one, so a one-frame trace is
        // not matched here even when its only frame is syncCopyBuffer.
        if (thrown.getStackTrace().length > 1
                && ((thrown.getStackTrace()[0].getClassName().equals("sun.swing.JLightweightFrame")
                    && thrown.getStackTrace()[0].getMethodName().equals("syncCopyBuffer"))
                || (thrown.getStackTrace()[1].getClassName().equals("sun.swing.JLightweightFrame")
                    && thrown.getStackTrace()[1].getMethodName().equals("syncCopyBuffer")))) {
            return true;
        }
        // A NullPointerException with no stack trace at all is always skipped.
        if (thrown.getStackTrace().length == 0
                && thrown instanceof NullPointerException) {
            return true;
        }
        if (thrown instanceof IllegalStateException
                && thrown.getStackTrace().length > 0
                && thrown.getStackTrace()[0].getClassName().equals("com.sun.glass.ui.Window")
                && thrown.getStackTrace()[0].getMethodName().equals("grabFocus")) {
            return true;
        }
        return false;
    }

    private boolean looksSuspicious(StackTraceElement[] stackTrace) {
        if (stackTrace.length >= 1) {
            StackTraceElement element = stackTrace[0];
            // The exact line number must match, so the same failure reported from a different line
            // is not treated as suspicious.
            return element.getClassName().equals("sun.awt.shell.Win32ShellFolder2")
                    && element.getMethodName().equals("pidlsEqual")
                    && element.getLineNumber() == 498;
        } else {
            return false;
        }
    }

    private void showExceptionDialogInEDT(final Throwable thrown) {
        // On the event thread the report runs at once; from any other thread it is queued there.
        if (SwingUtilitiesSellenia.isEventDispatchThread()) {
            ErrorReporter.INSTANCE.report(thrown);
        } else {
            SwingUtilitiesSellenia.invokeLater(new Runnable() {
                @Override
                public void run() {
                    ErrorReporter.INSTANCE.report(thrown);
                }
            });
        }
    }
}

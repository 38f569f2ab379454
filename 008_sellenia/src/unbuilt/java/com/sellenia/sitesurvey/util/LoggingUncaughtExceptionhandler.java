/*
 * Default handler for exceptions that escape a thread. It always logs at warn level with the
 * thread name and application description. It then shows the error dialog on the event dispatch
 * thread, except for one narrowly matched NullPointerException, which is only logged.
 * ApplicationDescription supplies the text and support address shown to the user.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.ui.util.ErrorUtils;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class LoggingUncaughtExceptionhandler implements Thread.UncaughtExceptionHandler {

	private final ApplicationDescription applicationDescription;

	public LoggingUncaughtExceptionhandler(ApplicationDescription applicationDescription) {
		this.applicationDescription = applicationDescription;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Logger.getLogger(LoggingUncaughtExceptionhandler.class).warn(
				String.format("Exception in thread (%s), %s", thread.getName(), applicationDescription.describe()), throwable);
		// Skipped exceptions are still logged above. Only the dialog is suppressed.
		if (!canBeSkipped(thread, throwable)) {
			showExceptionDialogInEDT(throwable);
		}
	}

	private boolean canBeSkipped(Thread thread, Throwable throwable) {
		// All three checks must hold: the exact thread name, a NullPointerException, and a
		// matching top stack frame. Anything else shows the dialog.
		if (thread.getName().equals("Basic L&F File Loading Thread")) {
			if (throwable instanceof NullPointerException) {
				if (looksSuspicious(throwable.getStackTrace())) {
					return true;
				}
			}

		}
		return false;
	}

	private boolean looksSuspicious(StackTraceElement[] stackTrace) {
		// An empty stack trace yields false, so the exception is not skipped.
		if (stackTrace.length >= 1) {
			StackTraceElement firstElement = stackTrace[0];
			// The frame matches only if the class, the method and the exact line number are all
			// equal. The same exception thrown from any other line still shows the dialog.
			return firstElement.getClassName().equals("sun.awt.shell.Win32ShellFolder2")
					&& firstElement.getMethodName().equals("pidlsEqual") && firstElement.getLineNumber() == 498;
		}
		return false;
	}

	private void showExceptionDialogInEDT(final Throwable e) {
		final JFrame frame = new JFrame();
		// The dialog is shown directly when already on the EDT. Otherwise it is queued with
		// invokeLater, so a background thread never touches Swing itself.
		if (SwingUtilities.isEventDispatchThread()) {
			ErrorUtils.showDialog(e, frame, applicationDescription);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ErrorUtils.showDialog(e, frame, applicationDescription);
				}
			});
		}
	}

	/**
	 * describe() is included in every log message, and getSupportURL is handed to the dialog
	 * through ErrorUtils.
	 */
	public static interface ApplicationDescription {
		public String describe();

		public String getSupportURL();
	}

}

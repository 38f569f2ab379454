/*
 * Manual demo for the error handlers that Logging.initialize installs: it opens a frame whose
 * buttons throw a RuntimeException in three places, so a maintainer can watch each path log the
 * failure and show the error dialog. The first button throws on the event dispatch thread. The
 * second throws from a button inside a separate dialog. The third throws on a new background
 * thread.
 */
package com.sellenia.sitesurvey.util;

import com.sellenia.ui.util.WindowUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class UnhandledExceptionDialogTest {

	public static void main(String[] args) {
		// This must run before any button exists, so the handlers and the logging fallback are in
		// place when the first exception is thrown.
		Logging.initialize(new LoggingUncaughtExceptionhandler.ApplicationDescription() {
			
			@Override
			public String describe() {
				return "FunnyApp version: 1.0.0";
			}
			
			@Override
			public String getSupportURL() {
				return "http://www.vendor.example";
			}
		});
		final JPanel panel = new JPanel();
		panel.add(createBugButton());
		final JButton bugModal = new JButton("Bug in modal dialog");
		bugModal.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				final JDialog dialog = new JDialog();
				dialog.getContentPane().add(createBugButton());
				dialog.pack();
				dialog.setLocationRelativeTo(null);
				dialog.setVisible(true);
			}
		});
		panel.add(bugModal);
		JButton bugThread = new JButton("Bug in background thread");
		bugThread.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The exception here escapes a plain thread, so it reaches the default uncaught
				// handler rather than the AWT handler, and that handler moves the dialog onto the
				// EDT.
				new Thread(new Runnable() {
					@Override
					public void run() {
						throw new RuntimeException("Bugger in thread");
					}
				}).start();
			}
		});
		panel.add(bugThread);
		WindowUtilities.showInFrame(panel);
	}
	
	private static JButton createBugButton() {
		// The exception is thrown inside the Swing action, so it surfaces on the event dispatch
		// thread.
		return new JButton(new AbstractAction("Bug!") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				throw new RuntimeException("Bugger");
			}
		});
	}

}

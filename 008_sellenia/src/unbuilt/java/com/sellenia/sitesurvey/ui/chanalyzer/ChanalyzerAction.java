/*
 * Swing action that starts the analyzer executable as a child process on one background thread,
 * with at most one run at a time. On each click it checks that the executable exists and that no
 * earlier task is still unfinished. The worker reads the process's merged output until the process
 * exits. While the process runs, the action's tooltip shows a "running" message and is restored
 * afterwards. Tooltip changes are posted to the event thread with invokeLater.
 */
package com.sellenia.sitesurvey.ui.chanalyzer;

import static com.sellenia.sitesurvey.ui.chanalyzer.Chanalyzer.LOGGER;

import com.sellenia.ui.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ChanalyzerAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private final ExecutorService executor;
	private Future<?> currentChanalyzerTask;

	public ChanalyzerAction() {
		if (Chanalyzer.isInstalled()) {
			putValue(SHORT_DESCRIPTION, Chanalyzer.INSTALLED_TEXT);
		} else {
			putValue(SHORT_DESCRIPTION, Chanalyzer.NOT_INSTALLED_TEXT);
		}
		// A single-thread executor runs submitted tasks one after another; together with the
		// isDone check below, only one launch is ever active.
		executor = Executors.newSingleThreadExecutor(new ChanalyzerThreadFactory());
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		final File executablePath = Chanalyzer.getExecutablePath();
		//nothing to start if the executable is missing
		if (!executablePath.exists()) {
			return;
		}

		// A click while the program is still running is ignored, not queued.
		if (currentChanalyzerTask != null && !currentChanalyzerTask.isDone()) {
			LOGGER.debug("chanalyzer still running, won't start new one");
			return;
		}

		final ProcessBuilder processBuilder = createProcessBuilder(executablePath);
		currentChanalyzerTask = executor.submit(new Runnable() {
			@Override
			public void run() {
				// The current tooltip is captured before the "running" text is posted, so the
				// installed tooltip can be put back when the task ends.
				final Object oldShortDesc = getValue(SHORT_DESCRIPTION);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						putValue(SHORT_DESCRIPTION, Messages.getString("ChanalyzerAction.ChanalyzerRunningTooltip"));
					}
				});
				try {
					final Process process = processBuilder.start();
					final InputStream processOutput = process.getInputStream();
					int read = 0;
					byte [] bytes = new byte [128];
					// After end of stream, read keeps returning -1, so the loop keeps checking for
					// exit until the process has ended.
					while(true){
						if((read = processOutput.read(bytes)) != -1){
							if (LOGGER.isDebugEnabled()) {
								LOGGER.debug("read: " + new String(bytes, 0, read));
							}
						} else {
							if (hasExited(process)) {
								break;
							}
						}
					}
				} catch (IOException ex) {
					LOGGER.info("IOException while starting Chanalyzer", ex);
					ErrorReporter.INSTANCE.report(ex);
				}
				LOGGER.debug("input reading task will stop");
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						putValue(SHORT_DESCRIPTION, oldShortDesc);
					}
				});
			}
			// exitValue throws IllegalThreadStateException while the process is alive, which makes
			// this a non-blocking exit check.
			private boolean hasExited(Process process) {
				try {
					process.exitValue();
					LOGGER.debug("process has exited");
					return true;
				} catch (IllegalThreadStateException e) {
					LOGGER.debug("process still around though reading output failed");
					return false;
				}
			}
		});
	}

	private ProcessBuilder createProcessBuilder(File path) {
		ProcessBuilder processBuilder = new ProcessBuilder(path.getAbsolutePath());
		// stderr is merged into stdout so that one stream covers all of the process output.
		processBuilder.redirectErrorStream(true);
		// The working directory is the executable's own folder, so files the program finds by
		// relative path resolve next to it.
		File workingDirectory = new File(path.getAbsolutePath()).getParentFile();
		processBuilder.directory(workingDirectory);
		return processBuilder;
	}
}

/*
 * Starts the desktop application under JavaFX. When the class loads, two static blocks run in
 * order: the first copies entries from a custom properties file into the system properties, and
 * the second loads two native libraries. On macOS, the constructor forwards files opened from the
 * desktop to a shared OpenEsxFileEventService. main sets up logging and launches JavaFX. start
 * then passes the raw arguments, the primary stage and that event service to SiteSurveyUI on a
 * dedicated worker thread.
 */
package com.sellenia.sitesurvey.ui;

import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.ui.event.OpenEsxFileEvent;
import com.sellenia.sitesurvey.ui.event.OpenEsxFileEventService;
import com.sellenia.sitesurvey.util.Logging;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

/**
 * JavaFX entry point for ESS.
 */
public class EssLauncher extends Application {

	// load custom system properties from an explicit location or the default custom properties path
	static {

		// An explicit system.properties.location path wins; otherwise the default custom
		// properties path is used, and a missing or unreadable file is skipped without any
		// message.
		String systemProperties = System.getProperty("system.properties.location");

		File propertiesFile = (systemProperties != null) ?
				new File(systemProperties) : FilePathsUtil.getCustomPropertiesLocationPath().toFile();

		if ( propertiesFile.isFile() && propertiesFile.canRead() ) {
			final Properties properties = new Properties();
			try (InputStream is = new FileInputStream(propertiesFile)) {
				properties.load(is);
				// Each entry replaces any system property with the same key, including values
				// passed with -D, before the native libraries load and before logging is
				// initialized in main.
				properties.forEach((key, value) -> {
					System.setProperty(Objects.toString(key), Objects.toString(value));
				});
			} catch (Exception ex) {
				// Errors go to System.err because LOGGER is declared below this block and is still
				// null while the block runs.
				System.err.println("Failed to load custom system properties from: " + propertiesFile.getAbsolutePath());
				ex.printStackTrace(System.err);
			}
		}
	}

	static final Logger LOGGER = Logger.getLogger(EssLauncher.class);

	static final OpenEsxFileEventService esxfileEventService = new OpenEsxFileEventService();

	static {
		// A link failure is logged as fatal but not rethrown, so the class still loads and startup
		// continues without the libraries.
		try {
			System.loadLibrary("TeighaJavaCore");
			System.loadLibrary("TeighaJavaDwg");

			LOGGER.info("Finished loading ODA libraries.");
		} catch ( UnsatisfiedLinkError e ) {
			LOGGER.fatal("ERROR: can't load library: ", e);
		}
	}

	public EssLauncher() {
		if (OS.isMacOS()) {

			// on MacOS: handle opened file by double-clicking File Association

			LOGGER.info("Setting open file handler");
			esxfileEventService.start();

			com.sun.glass.ui.Application.GetApplication().setEventHandler(new com.sun.glass.ui.Application.EventHandler() {
				@Override public void handleOpenFilesAction(final com.sun.glass.ui.Application application, final long time, final String[] files) {
					// The native toolkit calls this handler; the default handling and the event
					// are moved onto the JavaFX thread.
					JavaFXUtil.runLaterInJfxThread(() -> {
						super.handleOpenFilesAction(application, time, files);

						// Only the first path is used, so any other files opened in the same
						// action are ignored; a path that does not exist produces no event.
						Path file = Paths.get(files[0]);
						if (Files.exists(file)) {
							LOGGER.info("Handling open file event triggered by file: " + Arrays.toString(files));
							esxfileEventService.receive(new OpenEsxFileEvent(file));
						}
					});
				}
			});
		}
	}

	public static void main(String[] args) {
		Logging.initialize(SiteSurveyApplication.APPLICATION_DESCRIPTION);

		try {
			Application.launch(args);
		} catch (Throwable t) {
			// Any throwable that escapes the JavaFX launch is logged, and then the JVM is shut
			// down.
			LOGGER.error("Exception during start up", t);
			System.exit(0);
		}
	}


	@Override
	public void start(final Stage stage) throws Exception {
		// Keeps the JavaFX runtime running after the last window closes, so closing or replacing
		// stages does not end the application.
		Platform.setImplicitExit(false);

		// Startup runs on a separate thread named "main-thread", so start returns at once and the
		// JavaFX thread stays free to handle events during startup.
		final ExecutorService service = Executors.newSingleThreadExecutor(r -> new Thread(r, "main-thread"));
		service.execute(new Runnable() {
				@Override
				public void run() {
					try {
						SiteSurveyUI.startApplication(EssLauncher.this.getParameters().getRaw(), stage, esxfileEventService);

					} catch (Exception ex) {
						// Any startup exception stops the executor and JavaFX, then ends the JVM
						// with status 1.
						LOGGER.fatal("Fatal exception when starting application", ex);
						service.shutdown();
						Platform.exit();
						System.exit(1);
					}
				}
			});
	}
}

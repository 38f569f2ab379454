/*
 * Runs the application's startup sequence. It builds the main UI, starts it, and connects the
 * application to scanning and GPS input. It then shows the what's-new view, unpacks example
 * projects on macOS, opens a file or a new project on the JavaFX thread, and installs the
 * out-of-memory and recovery handlers. The latch is counted down at the very end, so a thread
 * waiting on it proceeds only after all of these steps have run on this thread.
 */
package com.sellenia.sitesurvey.ui;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.sitesurvey.exit.ApplicationClosedState;
import com.sellenia.sitesurvey.gps.GpsReceiverSystem;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.scanning.DefaultScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.splashscreen.SplashScreenView;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.ui.util.ErrorUtils;
import com.sellenia.ui.whatsnew.WhatsNewView;
import com.sellenia.accesspoint.ApplicationStarter;
import com.sellenia.accesspoint.ExampleProjectsUnbundler;
import com.sellenia.accesspoint.ActivationManager;

import java.util.concurrent.CountDownLatch;

public class StartupTask implements Runnable {

    final ApplicationStarter applicationStarter;
    final ScanningSystem scanningSystem;
    final GpsReceiverSystem gpsReceiverSystem;
    final ActivationManager activationService;
    final ApplicationClosedState applicationClosedState;

    final DefaultWindow mainWindow;
    final DefaultScanningSource scanningSource;

    final SplashScreenView splashScreen;
    final SurveyCommandLine commandLine;
    /**
     * Counted down once, as the last step of run.
     */
    final CountDownLatch waitValidationLatch;

    public StartupTask(ApplicationStarter applicationStarter,
                       ScanningSystem scanningSystem,
                       GpsReceiverSystem gpsReceiverSystem,
                       ActivationManager activationService,
                       ApplicationClosedState applicationClosedState,
                       DefaultWindow mainWindow,
                       DefaultScanningSource scanningSource,
                       SplashScreenView splashScreen,
                       SurveyCommandLine commandLine,
                       CountDownLatch waitValidationLatch) {
        this.applicationStarter = applicationStarter;
        this.scanningSystem = scanningSystem;
        this.gpsReceiverSystem = gpsReceiverSystem;
        this.activationService = activationService;
        this.applicationClosedState = applicationClosedState;
        this.mainWindow = mainWindow;
        this.scanningSource = scanningSource;
        this.splashScreen = splashScreen;
        this.commandLine = commandLine;
        this.waitValidationLatch = waitValidationLatch;
    }

    @Override
    public void run() {
        // Start time for the startup duration that is logged further down.
        TimePoint start = SystemClock.now();

        SiteSurveyUI siteSurveyUI = new SiteSurveyUI(applicationStarter.application,
                                                     scanningSystem,
                                                     gpsReceiverSystem,
                                                     activationService,
                                                     applicationClosedState,
                                                     mainWindow);

        try {
            // On systems other than Linux, UI start is queued on the JavaFX thread and may still
            // be pending when the sink wiring below runs. On Linux it runs on the current thread
            // and finishes first.
            if (!OS.isLinux()) {
                JavaFXUtil.runLaterInJfxThread(() -> siteSurveyUI.start());
            } else {
                siteSurveyUI.start();
            }

            // The application is registered both as a sink for scanning results and as a listener
            // on the active scanners.
            scanningSource.addSink(applicationStarter.application);
            applicationStarter.addScannerListeners(scanningSystem.getActiveScanners(), applicationStarter.application);

            // GPS observations reach the application through the throttled sink that the starter
            // builds around it.
            gpsReceiverSystem.addGpsObservationSink(applicationStarter.throttleGpsSink(
                    applicationStarter.application));

            // Passes 5000 as the argument to the splash screen's hide call.
            splashScreen.hide(5000L);
            ApplicationStarter.logger.info("Initialization completed.");
        } catch (Throwable e) {
            ApplicationStarter.logger.fatal("Initialization failed.", e);
            ErrorReporter.INSTANCE.report(e);
            applicationStarter.exitWithError();
        }

        // Runs whether or not the try block failed, and is given the current version.
        new WhatsNewView(mainWindow, applicationStarter.systemFlags).applicationStarts(Version.getInstance());

        if (OS.isMacOS()) {
            // Example projects are unpacked under the preferences root only on macOS.
            ExampleProjectsUnbundler exampleProjectsUnbundler = new ExampleProjectsUnbundler(ProductInformationUtil.INSTANCE.getPreferencesRoot());
            exampleProjectsUnbundler.unbundle();
        }

        TimePoint end = SystemClock.now();
        // Logs the time from the start of run up to this point.
        ApplicationStarter.logger.info("SiteSurveyUI start time: " + start.until(end).length());
        ApplicationStarter.logger.info(FeatureManager.getInstance().describeEdition());

        // Queued on the JavaFX thread. If open-file events are already waiting, both the
        // command-line file and the new empty project are skipped, so the first project comes from
        // those events instead.
        JavaFXUtil.runLaterInJfxThread(() -> {
            if (!applicationStarter.openFileEventAggregator.hasPendingEvents()) {
                if (commandLine.hasFileArgument()) {
                    // Used only when exactly one positional argument was given on the command
                    // line.
                    siteSurveyUI.openFile(commandLine.getFileArgument());
                } else {
                    // we start with empty project
                    siteSurveyUI.createNewProject();
                }
            }
            // Subscribes whether or not a project was opened above, so open-file events after
            // startup go to the project system UI.
            applicationStarter.openFileEventAggregator.subscribe(siteSurveyUI.getProjectSystemUI());
        });

        // Both handlers are installed after the file-opening task is queued and before the latch
        // is released.
        ErrorUtils.initializeOutOfMemoryHandler(mainWindow, applicationStarter.application, scanningSystem);
        ErrorUtils.initializeRecoveryHandler(mainWindow, applicationStarter.application);

        waitValidationLatch.countDown();
    }

}

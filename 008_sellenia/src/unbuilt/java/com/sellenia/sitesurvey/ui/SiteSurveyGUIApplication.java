/*
 * Starts the desktop survey application in a fixed sequence on the calling thread. It parses the
 * command line, tunes tooltips, redirects the system streams and sets the look and feel, then
 * shows a splash screen, runs activation, loads license features and checks the system clock. It
 * then builds the scanning and GPS systems and the application model, and hands UI startup to the
 * executor. Scanning results and GPS observations reach the application only through that
 * executor. After queuing startup, start() waits for the Swing event queue to drain and, when the
 * command line asks for it, runs a test plugin and exits the process.
 */
package com.sellenia.sitesurvey.ui;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ClientGatewayFactory;
import com.sellenia.client.testing.RecordingClientGateway2;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.Brand;
import com.sellenia.sitesurvey.concurrency.SwingInvokeLaterExecutor;
import com.sellenia.sitesurvey.gps.GpsObservation;
import com.sellenia.sitesurvey.gps.GpsObservationSink;
import com.sellenia.sitesurvey.gps.GpsReceiverSystem;
import com.sellenia.sitesurvey.gps.ThrottlingGpsObservationSink;
import com.sellenia.sitesurvey.license.License;
import com.sellenia.sitesurvey.license.LicenseStore;
import com.sellenia.sitesurvey.license.SystemClockValidator;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.scanning.DefaultScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningConfigurationSource;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.testplugin.PluginFailedException;
import com.sellenia.sitesurvey.testplugin.Runner;
import com.sellenia.sitesurvey.ui.activation.ActivationWizard;
import com.sellenia.sitesurvey.ui.client.RecordingClientGatewayUI;
import com.sellenia.sitesurvey.util.LoggingSystemStreamsRedirector;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.splashscreen.SplashScreenView;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.ui.util.ErrorUtils;
import com.sellenia.ui.whatsnew.WhatsNewView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

public class SiteSurveyGUIApplication {
    
    private static final Logger LOGGER = Logger.getLogger("User Interface");

    private final List<String> args;
    private final ClientGatewayFactory clientGatewayFactory;
    /**
     * The UI startup runnable and every scanning and GPS hand-off go through this executor.
     */
    private final SwingInvokeLaterExecutor executor;
    private final TimeSource timeSource;

    /**
     * Assigned part way through start(); getApplication() returns null before that point.
     */
    private SiteSurveyApplication application;
    private Brand brand;

    public SiteSurveyGUIApplication(String[] args,
            ClientGatewayFactory clientGatewayFactory) {
        this.args = Arrays.asList(args);
        this.executor = new SwingInvokeLaterExecutor();
        this.timeSource = SystemClock.timeSource();
        this.clientGatewayFactory = clientGatewayFactory;
        this.brand = Brand.getDefaultBrand();
    }

    /**
     * Throws StartInterruptedException when the command line fails to parse or activation does not
     * succeed; the help request and the test-plugin path end the process with System.exit instead
     * of returning.
     */
    public void start() throws StartInterruptedException {
        final SurveyCommandLine commandLine = parseCommandLine();
        LOGGER.info("Initialization started");
        LOGGER.info("Parsing command line");

        ToolTipManager tooltipManager = ToolTipManager.sharedInstance();
        // Tooltips stay up for as long as the pointer rests on a component and appear after 1500
        // milliseconds.
        tooltipManager.setDismissDelay(Integer.MAX_VALUE);
        tooltipManager.setInitialDelay(1500);
        
        logSystemsStreams();
        initLookAndFeel();
        
        // This one frame is shared by the splash screen, the clock error report, SiteSurveyUI, the
        // what's-new view and the out-of-memory handler.
        JFrame frame = new JFrame();
        final SplashScreenView splashScreen = showSplashScreen(frame);
        
        ActivationWizard activationWizard = new ActivationWizard(brand);
        activationWizard.showWindow();
        // Blocks until the wizard reports ready; startup goes no further unless activation
        // succeeded.
        activationWizard.waitUntilReady();
        if (!activationWizard.isSuccess()) {
            throw new StartInterruptedException(
                    "Activation failed");
        }

        FeatureManager featureManager = FeatureManager.getInstance();
        LicenseStore licenseStore = brand.createPreferencesLicenseStore();
        // Pro mode is set only from a stored license that is both valid and matches the end user;
        // otherwise the feature manager keeps the edition it already had.
        if (licenseStore.licenseExists()) {
            License license = licenseStore.retrieve();
            if (license.isValid() && license.isEndUserMatching()) {
                featureManager.setProInUse(license.isProVersion());
            }
        }

        SystemClockValidator clockValidator =
            new SystemClockValidator(timeSource, 
                    brand.getPreferencesRoot(), licenseStore);
        // A failed clock check is reported through ErrorReporter with the clock-tamper message,
        // using the shared frame and the splash screen.
        if (!clockValidator.passes()) {
            ErrorReporter.exitUnsuccesfullyWithMessage(frame,
                    splashScreen,
                    Messages.getString(
                        "SiteSurveyGUIApplication.clockTamperMessage"));
        }
        clockValidator.touch();
        
        // The source is created before the scanning system because the system's sink forwards each
        // scanning to it through the executor; the application is added to it as a sink only
        // later, during UI startup.
        final DefaultScanningSource source = new DefaultScanningSource();
        final ScanningSystem scanningSystem = 
            createScanningSystem(source);

        GpsReceiverSystem gpsReceiverSystem = GpsReceiverSystem.create(timeSource);
        application = new SiteSurveyApplication(
        		timeSource,
        		scanningSystem.getScanningStatus());
        application.setGpsRunStatusControllerDelegate(gpsReceiverSystem);
        // A new visitor is made for each request, so every call reads the proxy scanner's current
        // interface settings and never a configuration left over from an earlier call.
        application.getScanningService().setScanningConfigurationSource(
            new ScanningConfigurationSource() {

                @Override
                public ScanningConfiguration getScanningConfiguration() {
                    ScanningConfigurationGnome gnome = 
                        new ScanningConfigurationGnome();
                    return gnome.getScanningConfigurationFrom(
                            scanningSystem.getProxyScanner());
                }

            });
        // The scanning system takes the current selection once here and again on every update of
        // the selection, so the two stay in step.
        scanningSystem.setRegulatoryDomain(
            application.getRegulatoryDomainSelection().getSelection());
        application.getRegulatoryDomainSelection()
            .addUpdateListener(new UpdateListener() {
            	@Override
				public void stateUpdated() {
            	    scanningSystem.setRegulatoryDomain(
            	        application.getRegulatoryDomainSelection()
            	            .getSelection());
            	}
        });
        // The scanning system starts before the UI exists, so scannings can reach the source
        // before the application has been added as its sink.
        scanningSystem.start();
        final SiteSurveyUI surveyUI = new SiteSurveyUI(
            application, scanningSystem, gpsReceiverSystem, frame);
        
        maybeShowRecordingClientGateway(scanningSystem,
        		application);
        
        executor.execute(new Runnable() {

            @Override
			public void run() {
                TimePoint start = SystemClock.now();
        		// Any failure while starting the UI or wiring the sinks is logged as fatal,
        		// reported, and ends the process with status 1.
        		try {
                    surveyUI.start();
                    source.addSink(application);
                    gpsReceiverSystem.addGpsObservationSink(
                        createEDTGpsObservationSink(application));

                    splashScreen.hide(5000L);
                    LOGGER.info("Initialization completed.");
                }
                catch (Throwable t) {
                    LOGGER.fatal("Initialization failed.", t);
                    ErrorReporter.INSTANCE.report(t);
                    exitUnsuccessfully();
                }
                WhatsNewView whatsNewView =
                    new WhatsNewView(frame,
                    Brand.getDefaultBrand().getPreferencesRoot());
                whatsNewView.applicationStarts();
                TimePoint end = SystemClock.now();
                LOGGER.info("SiteSurveyUI start time: " +
                    start.until(end).length());
                LOGGER.info(FeatureManager.getInstance().describeEdition());
                
                // A file named on the command line is opened; otherwise a new project is created
                // inside an AtomicOperation.
                if (commandLine.hasFileArgument()) {
                    surveyUI.openFile(commandLine.getFileArgument());
                } else {
                    AtomicOperation.execute(new Runnable() {
                        @Override
						public void run() {
                            surveyUI.createNewProject();
                        }
                        });   
                }
                if (commandLine.hasTrackOption()) {
                    surveyUI.startTracking();
                }
                
                // Installed last, once the frame, the application and the scanning system are all
                // set up.
                ErrorUtils.initializeOutOfMemoryHandler(frame, application, scanningSystem);
            }});

        // invokeAndWait with an empty task returns only after the events already queued on the
        // Swing event thread have run; interruption or a task failure is ignored and start() goes
        // on.
        waitEDTEmpty();

        if (commandLine.hasRunTestClassOption()) {
            Runner runner = new Runner(commandLine);
            try {
                // The plugin runs against getApplication(); a PluginFailedException exits with
                // status 1, and because System.exit does not return, the success exit is reached
                // only after a clean run.
                runner.runTestPlugin(getApplication());
            } catch (PluginFailedException e) {
                LOGGER.error("Test plugin failed", e);
                exitUnsuccessfully();
            }
            exitSuccessfully();
        }
    }

    private static void waitEDTEmpty() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() { @Override
			public void run() {} });
        } catch (InterruptedException ex) {
        } catch (InvocationTargetException ex) {
        }
    }

    private void maybeShowRecordingClientGateway(
            ScanningSystem scanningSystem,
            SiteSurveyApplication application) {
        // The gateway window is shown only when the scanning system was built with a
        // RecordingClientGateway2, the type checked here.
        if (scanningSystem.getClientGateway() 
                instanceof RecordingClientGateway2) {
            RecordingClientGatewayUI gatewayUI =
                new RecordingClientGatewayUI(
                        application, 
                        (RecordingClientGateway2)
                        scanningSystem.getClientGateway());
            gatewayUI.show();
        }
    }

    private SurveyCommandLine parseCommandLine() throws
            StartInterruptedException {
        try {
            SurveyCommandLine commandLine =
                new SurveyCommandLine(args.toArray(new String[args.size()]));

            // Help ends the process with status 0 right after printing, so the return is reached
            // only when no help was asked for.
            if (commandLine.needsHelp()) {
                commandLine.printHelp();
                exitSuccessfully();
            }
            return commandLine;
        } catch (ParseException e) {
            // The parse error message goes to standard error, and start() is aborted with an
            // exception whose message is empty.
            reportCommandLineParseException(e);
            throw new StartInterruptedException("");
        }
    }

    private SplashScreenView showSplashScreen(JFrame frame) {
        SplashScreenView splashScreen = new SplashScreenView(
            frame, brand.getSplashScreenImage());
        splashScreen.show();
        return splashScreen;
    }

    private ScanningSystem createScanningSystem(
        final DefaultScanningSource source) {
        // Each scanning pushed here is posted again to the executor, so source.push and the sinks
        // behind it run there and not on the caller's thread.
        ScanningSink sink = new ScanningSink() {
            @Override
            public void push(final Scanning scanning) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        source.push(scanning);
                    }
                });
            }
        };

        return new ScanningSystem(
            timeSource, 
            sink, clientGatewayFactory);
    }

    private void logSystemsStreams() {
        try {
            LoggingSystemStreamsRedirector.logSystemStreams();
        } catch (IOException e) {
            // A failed redirection only logs a warning, and startup continues.
            LOGGER.warn("Standard output/error redirection failed, " +
                "continuing anyway...", e);
        }
    }

    private void initLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // On any failure the current look and feel is kept and the error is logged.
            LOGGER.error("Failed to set system look and feel.", e);
        }
    }

    private void reportCommandLineParseException(ParseException e) {
        System.err.println(e.getMessage());
    }
    
    public SiteSurveyApplication getApplication() {
        return application;
    }

    private void exitSuccessfully() {
    	exit(0);
    }

	private void exitUnsuccessfully() {
		exit(1);
	}

	private void exit(int status) {
		System.exit(status);
	}
	
	/**
	 * Wraps the given sink so each observation is delivered through the executor, then puts a
	 * ThrottlingGpsObservationSink with a one-second duration in front of that forwarding sink.
	 */
	private GpsObservationSink createEDTGpsObservationSink(final GpsObservationSink sink) {
		GpsObservationSink gpsObservationSink = new GpsObservationSink() {
			@Override
			public void push(final GpsObservation observation) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						sink.push(observation);
					}
				});
			}};
		return new ThrottlingGpsObservationSink(timeSource, gpsObservationSink, Duration.seconds(1));
	}
}

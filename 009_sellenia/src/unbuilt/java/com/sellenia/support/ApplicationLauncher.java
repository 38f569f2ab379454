/*
 * Drives desktop application startup from a JavaFX stage: it loads settings and localization,
 * builds the main window, and gates everything behind EULA acceptance. It then runs licensing on a
 * timer thread. The rest of startup waits on the startupReady property, which is handed to
 * ActivationController and set nowhere in this class. Once it turns true, a second delayed task
 * wires scanning, analytics, the application model and the UI in that order, then opens a file or
 * a new project and starts the update check. Most of these steps store their result in fields that
 * later steps read, so they cannot be reordered freely.
 */
package com.sellenia.support;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.ScannerConfiguration;
import com.sellenia.client.esp.EspCardScanner;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.jmx.JmxUtil;
import com.sellenia.commons.os.OS;
import com.sellenia.locale.Messages;
import com.sellenia.locale.SupportedLocale;
import com.sellenia.sitesurvey.DefaultSiteSurveyApplicationModule;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.cloud.event.DefaultAnalyticsLogger;
import com.sellenia.sitesurvey.exit.ApplicationClosedState;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.model.survey.scanning.ScanningConfiguration;
import com.sellenia.sitesurvey.preferences.PreferencesMigrator;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.sitesurvey.project.DefaultCloudService;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.DefaultApplicationScanningState;
import com.sellenia.sitesurvey.scanning.DefaultScanningSystem;
import com.sellenia.sitesurvey.scanning.DelegatingScanningSource;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.EulaDisplayController;
import com.sellenia.sitesurvey.ui.ScanningConfigurationGnome;
import com.sellenia.sitesurvey.ui.SiteSurveyUI;
import com.sellenia.sitesurvey.ui.StartInterruptedException;
import com.sellenia.sitesurvey.ui.SurveyCommandLine;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServices;
import com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator;
import com.sellenia.sitesurvey.ui.jmx.InformationElementPopup;
import com.sellenia.sitesurvey.ui.planning.jmx.AutomaticPlanningTesting;
import com.sellenia.sitesurvey.util.Logging;
import com.sellenia.sitesurvey.util.LoggingSystemStreamsRedirector;
import com.sellenia.sitesurvey.util.ModelErrorUtils;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationBuilder;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.util.essNotifications.Notification;
import com.sellenia.sitesurvey.util.essNotifications.NotificationType;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXStyle;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.menu.jfx.DefaultJfxPopupMenuBuilder;
import com.sellenia.ui.splashscreen.SplashScreenView;
import com.sellenia.ui.updatecheck.EssReleaseNotes;
import com.sellenia.ui.updatecheck.EssUpdateCheckController;
import com.sellenia.ui.updatecheck.EssUpdateCheckSelection;
import com.sellenia.ui.updatecheck.LegacyAdapterWarningController;
import com.sellenia.ui.updatecheck.ReleaseNotesFetcher;
import com.sellenia.ui.updatecheck.VersionNotFoundException;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.ui.util.ErrorUtils;
import com.sellenia.wifi.ScanningUnit;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.stage.Stage;

import nu.xom.Document;
import nu.xom.ParsingException;

import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationLauncher {

    /**
     * Logs under a fixed category name rather than this class name; the version line in initialize
     * is the only one that uses a different logger.
     */
    private static final Logger logger = LoggerFactory.getLogger("User Interface");

    /**
     * Boolean.getBoolean is true only when the system property exists and equals "true" ignoring
     * case, so a missing or misspelled property leaves testing hooks off.
     */
    private static final boolean testingEnabled = Boolean.getBoolean("enable-testing");

    /**
     * These flags are read from system properties once, at class load. Because they are public and
     * mutable, code may also set them before the launcher reaches the checks that read them. Of
     * the four, only enforceEula is read in this class: it forces the EULA dialog even when it was
     * already accepted.
     */
    public static boolean enforceEula = Boolean.getBoolean("sellenia.startup.enforceEula");
    public static boolean enforceWhatsNew = Boolean.getBoolean("sellenia.startup.enforceWhatsNew");
    public static boolean enforceAdvert = Boolean.getBoolean("sellenia.startup.enforceAdvert");
    public static boolean enforceLogin = Boolean.getBoolean("sellenia.startup.enforceLogin");

    private final List<String> arguments;
    private final ClientGatewayFactory scannerFactory;
    private final TimeSource timeSource;
    private final UserSettings userSettings;
    private final SystemSettings systemSettings;
    private final CurrentDisplaySettings displaySettings;
    private final SystemFlags systemFlags;
    /**
     * One shared source, given to the gateways, the scanning sink, the application and the UI, so
     * every scan reaches all of them through a single object.
     */
    private final DelegatingScanningSource scanningSource;
    private final EssNotificationService notificationService;
    private final Stage stage;
    private final OpenFileEventAggregator openFileEvents;
    private final UserSessionMonitor listenerRegistry;
    /**
     * Only a false-to-true change starts the second half of startup; the listener in initialize
     * guards it so that later toggles do nothing.
     */
    private final BooleanProperty startupReady = new SimpleBooleanProperty(false);
    /**
     * These fields stay null until the matching startup step assigns them. Code that reads one,
     * such as getApplication, must run after that step.
     */
    private SiteSurveyApplication application;
    private ReportingHooks licenseManager;
    private SurveyCommandLine commandLine;
    private DefaultWindow mainWindow;
    private SplashScreenView splashScreen;
    private DefaultCloudService cloudService;
    private ApplicationClosedState closedState;
    private ActivationService activationManager;
    private DefaultSiteSurveyApplicationModule applicationModule;
    private LegacyAdapterWarningController legacyWarningController;
    private DefaultScanningSystem scanningSystem;
    private SiteSurveyUI surveyUi;

    public ApplicationLauncher(List<String> arguments,
                               EssNotificationService notificationService,
                               ClientGatewayFactory scannerFactory,
                               Stage stage,
                               OpenFileEventAggregator openFileEvents) {
        this.openFileEvents = openFileEvents;
        this.notificationService = notificationService;
        this.arguments = arguments;
        timeSource = SystemClock.timeSource();
        this.scannerFactory = scannerFactory;

        // Every settings object below shares this single transaction manager, so they all read and
        // write the same preferences store.
        TransactionManager instance = TransactionManager.getInstance();

        systemSettings = new SystemSettings(instance);
        userSettings = new UserSettings(instance);
        // Localization and the theme are set here, before any window or Messages lookup is made.
        // Strings and styles created afterward therefore use the user's choices.
        Messages.setupLocalization(SupportedLocale.getForLocale(userSettings.getUserLocale()));
        JavaFXStyle.setCurrentTheme(userSettings.getUserTheme());

        displaySettings = new CurrentDisplaySettings(instance);
        systemFlags = new SystemFlags(instance);
        this.stage = stage;
        listenerRegistry = new DefaultUserSessionMonitor();
        scanningSource = new DelegatingScanningSource();
    }

    public void initialize() throws StartInterruptedException {
        // Logger name is built from the app id at runtime, so this start-up line lands in an
        // app-specific category.
        LoggerFactory.getLogger("com.sellenia." + AppIdentity.getAppId() + ".a.Y")
                .info(String.format("Initialization started for version %s", Version.getInstance().getVersionNumber()));
        logger.info("OS: " + OS.get());
        // Integer division truncates to whole megabytes, e.g. 4294967296 bytes gives 4096 MB.
        logger.info("Max Memory: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB");
        logger.info("JVM: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version"));

        // Parsed before any window exists, so a help request or a bad argument ends the process
        // without showing the UI.
        commandLine = parseCommandLine();

        LoggingSystemStreamsRedirector.logSystemStreams();
        mainWindow = new DefaultWindow(Optional.empty(), stage, listenerRegistry);
        mainWindow.getIcons().addAll(ProductConfig.INSTANCE.getIcons());

        Logging.registerMainWindow(mainWindow);

        FeatureManager.getInstance().registerParent(mainWindow);
        Notification.NotificationPopupHandler.getInstance().setWindow(mainWindow);
        // Proxy settings are applied before any network use; licensing and release-note fetching
        // happen later in startup.
        ProxyConfigurator.getInstance().configure();

        // Migration runs before any later step reads preferences, so settings read after this
        // point include migrated values.
        migratePreferences();
        splashScreen = new SplashScreenView(mainWindow);
        // Shared flag that makes the listener below fire its work at most once, even if
        // startupReady flips several times.
        final AtomicBoolean initializationStarted = new AtomicBoolean(false);
        // The remaining startup runs once, when startup becomes ready
        startupReady.addListener((observable, oldValue, newValue) -> {
            if (!initializationStarted.get() && newValue) {
                initializationStarted.set(true);
                runAfterDelay(() -> {
                    initScanning();
                    registerAnalytics();
                    startApplication();
                    showUi();
                    finishStartup();
                });
            }
        });

        // Licensing is deferred until the EULA is accepted. If it is declined, runAfterEula exits
        // and neither the splash screen nor licensing ever starts.
        runAfterEula(() -> {
            splashScreen.show(5000);
            runAfterDelay(this::setUpLicensing);
        });
    }

    private void runAfterDelay(Runnable runnable) {
        // Each call makes a new Timer, and the task runs once on that Timer's background thread
        // after 200 ms, not on the JavaFX thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runnable.run();
            }
        }, 200);
    }

    private void setUpLicensing() {
        ProxyAuthenticator proxyAuthenticator = new ProxyAuthenticator(systemSettings);
        ReleaseNotesFetcher.setProxyAuthenticator(proxyAuthenticator);
        CloudServiceHelper.setProxyAuthenticator(proxyAuthenticator);
        // The cloud service needs a token supplier before the activation service exists, so the
        // supplier reads this reference lazily. It must not be called before reference.set below,
        // or get() returns null.
        AtomicReference<ActivationService> reference = new AtomicReference<>(null);
        cloudService = new DefaultCloudService(systemSettings, () -> reference.get().getAccessToken(CloudEndpoints.CLOUD_SERVICE), AppIdentity::getAppId);
        VersionCheckController versionCheckController = new VersionCheckController();
        try {
            // Activation records are kept in a ".activations" file inside the license location
            // directory; an IOException here aborts licensing as a RuntimeException.
            ActivationFileStore fileStore = new ActivationFileStore(new File(FilePathsUtil.getLicenseLocationPath().toFile(), ".activations"));
            activationManager = new ActivationService(cloudService, fileStore, new DefaultActivationHost(), OffsetDateTime::now, System::nanoTime, AppIdentity::getAppId, () -> systemSettings.getDeviceName().orElse(AppIdentity.getDefaultDeviceName()), () -> "Sellenia Pro", versionCheckController::downloadButtonText);
            reference.set(activationManager);
            licenseManager = new DefaultAnalyticsService(cloudService, systemSettings, activationManager);
        } catch (IOException e) {
            throw new RuntimeException("Failed to access activation location path", e);
        }
        closedState = new ApplicationClosedState();
        // Receives startupReady, which is the property whose change to true lets initialize run
        // the rest of startup.
        new ActivationController(mainWindow, activationManager, cloudService, licenseManager, systemFlags, systemSettings, userSettings, OffsetDateTime::now, closedState, notificationService, splashScreen, versionCheckController, startupReady).start();
        try {
            // Usage data goes into a separate ".usage" file in the same directory, with the same
            // IOException handling as above.
            ActivationFileStore fileStore = new ActivationFileStore(new File(FilePathsUtil.getLicenseLocationPath().toFile(), ".usage"));
            UsageReporter usageReporter = new UsageReporter(cloudService, licenseManager, activationManager, listenerRegistry, fileStore, OffsetDateTime::now, AppIdentity::getAppId, ProductConfig.INSTANCE::getApplicationName, systemSettings::getAttachedSidekick);
            usageReporter.enableReporting();
            usageReporter.reportSessionUsage();
        } catch (IOException e) {
            throw new RuntimeException("Failed to access activation location path", e);
        }
    }

    /**
     * Runs on the timer thread after startup is ready; licenseManager must already be set by
     * setUpLicensing, since the module receives it.
     */
    private void initScanning() {
        RegulatoryDomainSelection selection = new RegulatoryDomainSelection(userSettings);
        DefaultApplicationScanningState state = new DefaultApplicationScanningState();
        List<ClientGateway> list = scannerFactory.createGateways(timeSource, selection, scanningSource);
        applicationModule = new DefaultSiteSurveyApplicationModule(userSettings, systemSettings, licenseManager, mainWindow, state, selection);

        // One property shared by the legacy adapter warning and the scanning system, so both
        // observe the same value.
        BooleanProperty master = new SimpleBooleanProperty(false);
        legacyWarningController = new LegacyAdapterWarningController(systemFlags, mainWindow, master);
        scanningSystem = createScanningSystem(applicationModule.getRegulatoryDomainSelection(), list, applicationModule.getApplicationScanningState(), master, mainWindow);
    }

    /**
     * Starts one analytics logger and registers that single instance with each error-reporting
     * path and with the license manager, so all their reports feed the same logger.
     */
    private void registerAnalytics() {
        DefaultAnalyticsLogger logger = new DefaultAnalyticsLogger(licenseManager, listenerRegistry);
        logger.startAnalyticsThread();
        ErrorReporter.INSTANCE.registerAnalyticsLogger(logger);
        ErrorUtils.registerAnalyticsLogger(logger);
        ModelErrorUtils.registerErrorAnalyticsReportingConsumer(ErrorUtils::reportErrorToAnalytics);
        licenseManager.registerAnalyticsLogger(logger);
    }

    /**
     * Needs scanningSystem, applicationModule and the licensing fields from the earlier steps, so
     * it must follow initScanning and setUpLicensing.
     */
    private void startApplication() {
        application = new SiteSurveyApplication(
                timeSource,
                scanningSystem,
                new DefaultJfxPopupMenuBuilder(),
                applicationModule,
                userSettings, systemSettings, displaySettings, systemFlags,
                notificationService,
                () -> formatLabel(activationManager.getCurrentActivation()),
                cloudService,
                licenseManager,
                legacyWarningController,
                scanningSource);
        application.getEssNotificationService().start();
        // The map is rebuilt on each request from the scanners active at that moment. If two
        // scanners report the same ScanningUnit, the later put overwrites the earlier one.
        application.getScanningService().setScanningConfigurationSource(() -> {
            ScanningConfigurationGnome gnome = new ScanningConfigurationGnome(scanningSystem.getScannerConfigurationController());
            Map<ScanningUnit, ScanningConfiguration> map = new HashMap<>();
            for (Scanner scanner : scanningSystem.getAvailableScanners().getActiveScanners()) {
                // ESP scanners take channel wait time, channels and regulatory domain from their
                // gateway, with an empty set as the third argument. All other scanners are
                // converted by the gnome.
                if (scanner instanceof EspCardScanner) {
                    EspCardScanner clientScanner = (EspCardScanner)scanner;
                    ScannerConfiguration scannerConfiguration = clientScanner
                            .getClientGateway().getScannerConfiguration(clientScanner);
                    ScanningConfiguration configuration = new ScanningConfiguration(
                            scannerConfiguration.getChannelWaitTime(),
                            scannerConfiguration.getChannelsSet(),
                            Collections.emptySet(),
                            scannerConfiguration.getRegulatoryDomain());
                    map.put(clientScanner.getScanningUnit(), configuration);
                }
                else {
                    Map.Entry<ScanningUnit, ScanningConfiguration> scanningConfigurationFrom = gnome.getScanningConfigurationFrom(scanner);
                    map.put(scanningConfigurationFrom.getKey(), scanningConfigurationFrom.getValue());
                }
            }
            return map;
        });

        // Started only after the configuration source is set, so the first request for a
        // configuration already has it.
        scanningSystem.start();
    }

    private void runAfterEula(Runnable runnable) {
        // Runs immediately only when the EULA is already agreed and not forced. For example, a
        // forced flag with an agreed EULA still shows the dialog.
        if (!enforceEula && systemFlags.isEulaAgreed()) {
            runnable.run();
        }
        else {
            if (enforceEula) {
                logger.warn("Showing EULA because of enforceEula property.");
            }
            EulaDisplayController.showEula(mainWindow, systemFlags, (Boolean accepted) -> {
                if (accepted) {
                    runnable.run();
                }
                else {
                    logger.info("EULA was not agreed; exiting application.");
                    // Declining is treated as a normal exit with code 0, not a failure.
                    exitSuccessfully();
                }
            });
        }
    }

    private void showUi() {
        TimePoint startTime = SystemClock.now();
        surveyUi = new SiteSurveyUI(
                application,
                scanningSystem,
                activationManager,
                closedState,
                mainWindow,
                scanningSource,
                listenerRegistry);
        // Any Throwable from starting the UI is logged, reported and ends the process with code 1.
        // The timing lines below are only reached if startup succeeded.
        try {
            surveyUi.start();
            logger.debug("Initialization completed.");
        }
        catch (Throwable e) {
            logger.error("Initialization failed.", e);
            ErrorReporter.INSTANCE.report(e);
            exitWithFailure();
        }
        if (OS.isMacOS()) {
            // Example projects are unbundled only on macOS, after the UI has started.
            new ExampleProjectUnbundler(ProductConfig.INSTANCE.getPreferences()).unbundle();
        }
        TimePoint endTime = SystemClock.now();
        // Logs the length of the interval between the two clock readings taken around UI start.
        logger.info("SiteSurveyUI start time: " + startTime.until(endTime).length());
        logger.info(FeatureManager.getInstance().describeEdition());
    }

    private void finishStartup() {
        // Files already queued by the operating system win over the command line. A file argument
        // or a new project is used only when no open-file event is pending.
        if (!openFileEvents.hasPendingEvents()) {
            if (commandLine.hasFileArgument()) {
                surveyUi.openFile(commandLine.getFileArgument());
            }
            else {
                surveyUi.createNewProject();
            }
        }
        // Subscribing after the default open or new project means pending events are handled by
        // the project UI rather than replaced by it.
        openFileEvents.subscribe(surveyUi.getProjectSystemUI());
        ErrorUtils.initializeOutOfMemoryHandler(
                mainWindow,
                application,
                scanningSystem);
        ErrorUtils.initializeRecoveryHandler(
                mainWindow,
                application);
        registerHeatmapBean(application.getHeatmapSystem());
        InformationElementPopup.addJmxInformationElementPopupSwitch();
        if (testingEnabled) {
            AutomaticPlanningTesting.addPlanningBean(application);
        }
        // With a test class option, the plugin runs against the finished application and the
        // process then exits, with code 1 if the plugin throws.
        if (commandLine.hasRunTestClassOption()) {
            TestPluginRunner runner = new TestPluginRunner(commandLine);
            try {
                runner.run(getApplication());
            }
            catch (TestPluginException e) {
                logger.error("Test plugin failed", e);
                exitWithFailure();
            }
            exitSuccessfully();
        }
        if (OS.isMacOS() && !systemFlags.isLanguagePromptShown()) {
            showLanguageNotice();
        }
        EssUpdateCheckSelection selection = new EssUpdateCheckSelection(userSettings, systemFlags);
        FutureTask<Document> task = null;
        // Release notes are fetched only when update checks are enabled and this is not a
        // development build. The URL can be overridden by the releaseNotesUrl system property.
        if (selection.isUpdateCheckEnabled() && !Version.getInstance().isDevelopmentVersion()) {
            task = ReleaseNotesFetcher.fetchReleaseNotesLater(System.getProperty("releaseNotesUrl", ProductConfig.INSTANCE.getReleaseNotesUrl()));
            checkForUpdates(mainWindow, task, selection, activationManager);
        }
    }

    private void showLanguageNotice() {
        // Sticky info notification that joins the same message in six languages, one per line, so
        // the user can read it whatever locale is active.
        EssNotificationService.INSTANCE.addNotification(new EssNotificationBuilder(
                Messages.getString("MacLanguageNotification.Title"),
                Messages.getString("MacLanguageNotification.Content.English") + "\n" +
                        Messages.getString("MacLanguageNotification.Content.German") + "\n" +
                        Messages.getString("MacLanguageNotification.Content.French") + "\n" +
                        Messages.getString("MacLanguageNotification.Content.Japanese") + "\n" +
                        Messages.getString("MacLanguageNotification.Content.Spanish") + "\n" +
                        Messages.getString("MacLanguageNotification.Content.Chinese")
        )
                .setSticky(true)
                .setNotificationType(NotificationType.INFO)
                .createEssNotification());
    }

    /**
     * Joins name and edition with a single space, skipping null parts. For example, a null name
     * with edition "Enterprise" gives "Enterprise" with no leading space, and an empty Optional
     * gives an empty string.
     */
    private String formatLabel(Optional<ActivationDetails> optional) {
        StringBuilder builder = new StringBuilder();
        if (optional.isPresent()) {
            if (optional.get().getName() != null) {
                builder.append(optional.get().getName());
            }
            if (optional.get().getEdition() != null) {
                if (!builder.isEmpty()) {
                    builder.append(" ");
                }
                builder.append(optional.get().getEdition());
            }
        }
        return builder.toString();
    }

    private void registerHeatmapBean(HeatmapSystem heatmapSystem) {
        // The callback is evaluated whenever the MBean value is read, so it lists the heatmaps
        // calculated at that moment after an opening html tag.
        JmxUtil.INSTANCE.addMBeanValueCallback(() -> {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>");
            for (var heatmap : heatmapSystem.getCalculatedHeatmaps()) {
                heatmap.appendDiagnosticInfo(sb);
            }
            return sb.toString();
        });
    }

    private void checkForUpdates(WindowContext context, FutureTask<Document> task, EssUpdateCheckSelection selection, ActivationService activationManager) {
        // The whole check runs on its own thread, because task.get blocks until the release notes
        // have been downloaded.
        Runnable runnable = () -> {
            try {
                Version instance = Version.getInstance();
                OffsetDateTime time = activationManager.getActivationDetails().map(ActivationDetails::getExpiry).orElse(null);
                // Without an activation expiry or a version, the check stops before the task runs,
                // so nothing is fetched.
                if (time == null || instance == null) {
                    return;
                }
                // The FutureTask is run on this thread, and get then returns its parsed document
                // or throws an ExecutionException that wraps the failure.
                task.run();
                EssReleaseNotes notes = new EssReleaseNotes(task.get(), instance, time);
                // The dialog appears only for a newer version that the user has not chosen to
                // skip; it is built on the JavaFX thread.
                if (!selection.shouldSkip(notes.getLatestVersion()) && Version.compare(notes.getLatestVersion(), instance) > 0) {
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        EssUpdateCheckController controller = new EssUpdateCheckController(
                                context,
                                Messages.getString("CheckForEssUpdatesAction.DialogTitle"),
                                Messages.getString("DefaultUpdateNotificationView.DownloadButtonText"),
                                notes,
                                instance,
                                selection
                        );
                        controller.start();
                    });
                }
            } catch (VersionNotFoundException e) {
                logger.error(e.getMessage());
            } catch (InterruptedException e) {
                logger.error("thread interrupted", e);
            } catch (NumberFormatException e) {
                logger.error("Version number is not digit", e);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof SocketTimeoutException) {
                    logger.error("Timeout when fetching release notes", cause);
                }
                else if (cause instanceof ParsingException) {
                    logger.error("Unable to parse release notes", cause);
                }
                else {
                    logger.error("Exception while fetching release notes", cause);
                }
            }
        };
        new Thread(runnable, "Release notes fetcher").start();
    }

    private SurveyCommandLine parseCommandLine() throws StartInterruptedException {
        logger.info("Parsing command line");
        try {
            // The argument list is copied into an array to match the SurveyCommandLine
            // constructor.
            SurveyCommandLine commandLine = new SurveyCommandLine(arguments.toArray(new String[0]));
            if (commandLine.needsHelp()) {
                commandLine.printHelp();
                // A help request prints usage and exits with code 0 before any window or settings
                // work happens.
                exitSuccessfully();
            }
            return commandLine;
        }
        catch (ParseException e) {
            printParseError(e);
            // The parse error has already been printed to standard error, so the exception carries
            // an empty message.
            throw new StartInterruptedException("");
        }
    }

    private DefaultScanningSystem createScanningSystem(
            RegulatoryDomainSelection selection,
            List<ClientGateway> gateways,
            ApplicationScanningState state,
            BooleanProperty master,
            DefaultWindow window) {
        // Scan results may arrive on any thread; the sink moves each push onto the JavaFX thread
        // before it reaches the shared source.
        ScanningSink sink = (Scanning scanning) -> JavaFXUtil.runLaterInJfxThread(() -> scanningSource.push(scanning));
        return new DefaultScanningSystem(timeSource, sink, gateways, selection, systemSettings, state, master, window);
    }

    private void printParseError(ParseException e) {
        System.err.println(e.getMessage());
    }

    /**
     * Returns null until startApplication has run on the startup timer thread.
     */
    public SiteSurveyApplication getApplication() {
        return application;
    }

    private void exitSuccessfully() {
        exit(0);
    }

    private void exitWithFailure() {
        exit(1);
    }

    private void exit(int returnValue) {
        logger.info("Exiting application " + (returnValue == 0 ? "successfully." : "unsuccessfully."));
        // ODA services are stopped before System.exit, which does not return, so callers never
        // continue past exit.
        ODAServices.INSTANCE.stop();
        System.exit(returnValue);
    }

    private void migratePreferences() {
        TransactionManager instance = TransactionManager.getInstance();
        try {
            // An empty preferences file triggers a one-time import from the registry. If the file
            // cannot be sized, for example because it is missing, Files.size throws and the error
            // is only logged.
            if (Files.size(FilePathsUtil.getCustomPreferencesFilePath()) == 0) {
                new PreferencesMigrator().migratePreferencesFromRegistry(instance);
            }
        }
        catch (IOException e) {
            logger.error("Unable to create preferences DB file", e);
        }
    }
}

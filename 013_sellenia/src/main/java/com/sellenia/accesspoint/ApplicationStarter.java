/*
 * Builds and launches the site survey application in a single blocking start() call. It parses the
 * command line and configures Swing tooltips and the look and feel. It then sets up the main
 * window, proxy authentication, preference migration, the cloud service, activation, usage
 * reporting and the feature edition. Next it shows the splash screen and wires the scanning, GPS
 * and application objects together. It hands the rest of startup to a StartupTask on the
 * background executor and waits on a latch before registering JMX beans, optionally running a test
 * class, and starting the release-notes check on its own thread. All settings objects share one
 * TransactionManager, and collaborators such as StartupTask and the async sinks receive this
 * instance to call back into it.
 */
package com.sellenia.accesspoint;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ClientGateway;
import com.sellenia.client.ClientGatewayFactory;
import com.sellenia.commons.io.FilePathsUtil;
import com.sellenia.commons.jmx.JmxUtil;
import com.sellenia.commons.os.OS;
import com.sellenia.commons.productInformation.ProductInformationUtil;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.DefaultSiteSurveyApplicationModule;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.DefaultAnalyticsLogger;
import com.sellenia.sitesurvey.exit.ApplicationClosedState;
import com.sellenia.sitesurvey.gps.GpsObservationSink;
import com.sellenia.sitesurvey.gps.GpsReceiverSystem;
import com.sellenia.sitesurvey.gps.ThrottlingGpsObservationSink;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.preferences.DefaultApplicationPreferences;
import com.sellenia.sitesurvey.preferences.PreferencesMigrator;
import com.sellenia.sitesurvey.preferences.SystemFlags;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.CloudServiceHelper;
import com.sellenia.sitesurvey.project.DefaultCloudService;
import com.sellenia.sitesurvey.scanner.ActiveScanners;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.ScannerStateListener;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.scanning.AutomaticChannelConfigurationSelection;
import com.sellenia.sitesurvey.scanning.DefaultScanningSource;
import com.sellenia.sitesurvey.scanning.DefaultScanningSystem;
import com.sellenia.sitesurvey.scanning.ElpPortSelection;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.scanning.StartElpScannerSelection;
import com.sellenia.sitesurvey.ui.CurrentDisplaySettings;
import com.sellenia.sitesurvey.ui.SpectrumAnalyzerCountListener;
import com.sellenia.sitesurvey.ui.ScanningConfigurationProvider;
import com.sellenia.sitesurvey.ui.StartupTask;
import com.sellenia.sitesurvey.ui.HeatmapRefreshCommand;
import com.sellenia.sitesurvey.ui.ScannerSelectionNotifier;
import com.sellenia.sitesurvey.ui.AsyncScanningSink;
import com.sellenia.sitesurvey.ui.AsyncGpsObservationSink;
import com.sellenia.sitesurvey.ui.StartInterruptedException;
import com.sellenia.sitesurvey.ui.SurveyCommandLine;
import com.sellenia.sitesurvey.ui.cad.jmx.CadImportTesting;
import com.sellenia.sitesurvey.ui.cad.oda.ODAServices;
import com.sellenia.sitesurvey.ui.event.OpenFileEventAggregator;
import com.sellenia.sitesurvey.ui.jmx.InformationElementPopup;
import com.sellenia.sitesurvey.ui.planning.jmx.AutomaticPlanningTesting;
import com.sellenia.sitesurvey.util.Logging;
import com.sellenia.sitesurvey.util.LoggingSystemStreamsRedirector;
import com.sellenia.sitesurvey.util.essNotifications.EssNotificationService;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.ui.dialog.DefaultWindow;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.menu.jfx.DefaultJfxPopupMenuBuilder;
import com.sellenia.ui.splashscreen.SplashScreenView;
import com.sellenia.ui.updatecheck.EssReleaseNotes;
import com.sellenia.ui.updatecheck.EssUpdateCheckController;
import com.sellenia.ui.updatecheck.EssUpdateCheckSelection;
import com.sellenia.ui.updatecheck.ReleaseNotesFetcher;
import com.sellenia.ui.updatecheck.VersionNotFoundException;
import com.sellenia.warranty.reader.Product;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.stage.Stage;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import nu.xom.Document;
import nu.xom.ParsingException;

import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Starts the ESS application with system UI integration.
 */
public class ApplicationStarter {
    /**
     * Public and static, so any class can log through the same log4j category named "User
     * Interface".
     */
    public static final Logger logger = Logger.getLogger("User Interface");
    /**
     * Read once when the class loads: Boolean.getBoolean is true only when the system property
     * enable-testing equals "true", ignoring case, and false when it is absent. It decides whether
     * the test-only JMX beans are registered after startup.
     */
    private static final boolean testingEnabled =
            Boolean.getBoolean("enable-testing");

    private final List<String> arguments;
    private final ClientGatewayFactory clientGatewayFactory;

    /**
     * Created per instance in the constructor; start() submits the StartupTask to it.
     */
    public final BackgroundExecutor executor;
    /**
     * The system clock, handed to the gateways, scanning system, GPS system, application and
     * throttling GPS sink, so they all read the same time source.
     */
    private final TimeSource timeSource;

    private final UserSettings userSettings;
    private final SystemSettings systemSettings;
    private final CurrentDisplaySettings displaySettings;
    public final SystemFlags systemFlags;
    /**
     * Stays null until start() has built it; getApplication() returns whatever is assigned at the
     * time of the call.
     */
    public SiteSurveyApplication application;
    private EssNotificationService notificationService;
    public final OpenFileEventAggregator openFileEventAggregator;

    /**
     * One session tracker shared by the main window, the usage tracker and the analytics logger.
     */
    private final SessionTracker uiContext;
    private final Stage stage;

    /**
     * Assigned inside the activation block of start(); stays null if construction fails there.
     */
    private AnalyticsHandler analyticsRegistry;

    /**
     * Only builds state; nothing is shown, read from disk or started until start() is called.
     */
    public ApplicationStarter(List<String> arguments,
            EssNotificationService notificationService,
            ClientGatewayFactory clientGatewayFactory,
            Stage stage,
            OpenFileEventAggregator openFileEventAggregator) {
        this.openFileEventAggregator = openFileEventAggregator;
        this.notificationService = notificationService;
        this.arguments = arguments;
        this.executor = new BackgroundExecutor();

        this.timeSource = SystemClock.timeSource();

        this.clientGatewayFactory = clientGatewayFactory;

        // All four settings objects are built on the same TransactionManager singleton, which
        // migratePreferences() also uses.
        TransactionManager transactionManager =
                TransactionManager.getInstance();
        this.systemSettings = new SystemSettings(transactionManager);
        this.userSettings = new UserSettings(transactionManager);
        this.displaySettings =
                new CurrentDisplaySettings(transactionManager);
        this.systemFlags = new SystemFlags(transactionManager);

        this.stage = stage;

        this.uiContext = new DefaultSessionTracker();
    }

    /**
     * Blocks the calling thread until the startup latch is released. It throws
     * StartInterruptedException on a command-line parse error, an unsupported product or an
     * interrupt, and it can end the JVM through System.exit for help output or test-class runs.
     * Each step feeds objects into later ones, so reordering can leave a dependency unbuilt.
     */
    public void start() throws StartInterruptedException {

        logger.info(String.format("Initialization started for version %s",
                Version.getInstance().getVersionNumber()));

        logger.info("OS: " + OS.get());

        // Parsed first, so a help request exits with status 0 before any window, file or network
        // work happens.
        SurveyCommandLine surveyCommandLine = parseCommandLine();

        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        // The dismiss delay of Integer.MAX_VALUE keeps a tooltip up for as long as the pointer
        // stays; tooltips appear after 1.5 seconds.
        toolTipManager.setDismissDelay(Integer.MAX_VALUE); // ms
        toolTipManager.setInitialDelay(1500); // ms

        LoggingSystemStreamsRedirector.logSystemStreams();

        // A failure here is only logged, and startup continues with the default look and feel.
        setSystemLookAndFeel();

        // An empty Optional is passed as the parent, so the main window is created with no owner
        // window.
        DefaultWindow editorWindowContext =
                new DefaultWindow(Optional.empty(), stage, uiContext);
        editorWindowContext.getIcons()
                .addAll(IconManager.getApplicationIconsJfx());

        Logging.registerMainWindow(editorWindowContext);

        // The result is discarded; the call is made only to create the singleton before the proxy
        // authenticator is built.
        ProxyConfig.getInstance();

        ProxyAuthenticator authenticator =
                new ProxyAuthenticator(systemSettings);

        // One authenticator instance goes to both the release-notes fetcher and the cloud service
        // helper, so both get their proxy credentials from the same systemSettings.
        ReleaseNotesFetcher.setProxyAuthenticator(authenticator);
        CloudServiceHelper.setProxyAuthenticator(authenticator);

        FeatureManager featureManager = FeatureManager.getInstance();

        // Runs before the cloud service and activation manager are created, so those objects see
        // the migrated settings.
        migratePreferences();

        // filled in once the activation manager has been created
        AtomicReference<ActivationManager> activationReference = new AtomicReference<>(null);
        // The cloud service needs a callback into the activation manager, yet the activation
        // manager needs the cloud service. The AtomicReference breaks this cycle: the invalidation
        // lambda looks up the manager only when it is called, and calling it before
        // activationReference.set would dereference null.
        DefaultCloudService cloudService = new DefaultCloudService(
                systemSettings,
                () -> activationReference.get().invalidateActivation(LicenseAttribute.CLOUD_ACCOUNT),
                () -> HostInfo.getDeviceId());

        // Shared by the activation manager, for the not-allowed dialog, and by the startup
        // session.
        VersionChecker versionChecker = new VersionChecker();
        ActivationManager activationManager;
        // An IOException from resolving the license directory becomes an unchecked
        // RuntimeException, which aborts start().
        try {
            LockedFile la =
                    new LockedFile(new File(
                            FilePathsUtil.getLicenseLocationPath().toFile(),
                            ".activations"));
            // The time, nano clock, device id, device name and application name are passed as
            // suppliers, so they are read on each use rather than fixed here. The device name
            // falls back to the system description when no name is configured.
            activationManager =
                    new ActivationManager(cloudService,
                            la,
                            new LicenseHttpClient(),
                            () -> OffsetDateTime.now(),
                            () -> System.nanoTime(),
                            () -> HostInfo.getDeviceId(),
                            () -> systemSettings.getDeviceName()
                                    .orElse(HostInfo.getSystemDescription()),
                            () -> ProductInformationUtil.INSTANCE
                                    .getApplicationName(),
                            info -> versionChecker.showNotAllowedDialog(info));
            // Set as soon as the manager exists, so the cloud service's invalidation callback can
            // resolve it from here on.
            activationReference.set(activationManager);
            // Built inside the try block because it needs the activation manager.
            this.analyticsRegistry =
                    new CloudAnalyticsService(cloudService,
                            systemSettings,
                            activationManager);
        } catch (IOException e) {
            throw new RuntimeException(
                    "Failed to access activation location path",
                    e);
        }

        // The gateway list is created once and shared by the GUI module and the scanning system.
        List<ClientGateway> localGatewayList =
                clientGatewayFactory.create(timeSource);

        ApplicationClosedState applicationClosedState =
                new ApplicationClosedState();

        StartupSession startupSession =
                new StartupSession(editorWindowContext,
                        activationManager,
                        cloudService,
                        analyticsRegistry,
                        systemFlags,
                        systemSettings,
                        userSettings,
                        () -> OffsetDateTime.now(),
                        applicationClosedState,
                        notificationService,
                        versionChecker);
        // When no activation is active, the cloud tokens are reset before the cloud service is
        // initialized.
        if (!activationManager.getActiveActivation().isPresent()) {
            cloudService.resetTokens();
        }
        cloudService.initialize();
        // The returned ActivationInfo drives the edition, the cloud export feature, the end dates
        // and the splash screen below.
        ActivationInfo activationInfo = startupSession.validateActivation();

        try {
            // Follows the same pattern as the activations file: a locked ".usage" file in the
            // license directory, and an IOException aborts startup.
            LockedFile lu =
                    new LockedFile(new File(
                            FilePathsUtil.getLicenseLocationPath().toFile(),
                            ".usage"));
            UsageTracker usageTracker = new UsageTracker(cloudService,
                    activationManager,
                    uiContext,
                    lu,
                    () -> OffsetDateTime.now(),
                    () -> HostInfo.getDeviceId(),
                    () -> ProductInformationUtil.INSTANCE.getApplicationName(),
                    () -> systemSettings.getAttachedSidekick());
            // Reporting is enabled before the usage for this session is sent.
            usageTracker.enableReporting();
            usageTracker.sendSessionUsage();
        } catch (IOException e) {
            throw new RuntimeException(
                    "Failed to access activation location path",
                    e);
        }

        // add the features from the license according to the product number
        if (Product.SELLENIA_SITE_SURVEY_STANDARD.getValue()
                .equals(activationInfo.getProductCode()))
            featureManager.setEdition(FeatureManager.FeatureEdition.ESS_STANDARD);
        else if (Product.SELLENIA_PRO.getValue().equals(activationInfo.getProductCode()) ||
                Product.SELLENIA_SITE_SURVEY_PRO.getValue()
                        .equals(activationInfo.getProductCode()))
            featureManager.setEdition(FeatureManager.FeatureEdition.ESS_PROFESSIONAL);
        else if (Product.SELLENIA_CONNECT.getValue()
                .equals(activationInfo.getProductCode())) {
            featureManager.setEdition(FeatureManager.FeatureEdition.ESS_CONNECT);
        } else {
            // Reached for any other product code, including null, because equals(null) is false
            // for every branch above; startup then stops with no edition set.
            throw new StartInterruptedException("Unsupported product");
        }
        // The flag has three states: null leaves the edition's default features as they are, true
        // adds cloud export and false removes it.
        if (activationInfo.isCloudExportAllowed() != null) {
            if (activationInfo.isCloudExportAllowed()) {
                featureManager.addFeature("Export/Import Cloud");
            } else {
                featureManager.removeFeature("Export/Import Cloud");
            }
        }

        // The expiration date fills at most one of these: subscription and lease kinds give a
        // license end, while perpetual and trial kinds give a maintenance end. Any other kind
        // leaves both null. For example, a trial expiring on date D shows D as its maintenance
        // end, no license end, and the trial flag set.
        OffsetDateTime maintenanceEndDate = null;
        OffsetDateTime licenseEndDate = null;

        if (activationInfo.getKind() == ActivationKind.SUBSCRIPTION
                || activationInfo.getKind() == ActivationKind.LEASE) {
            licenseEndDate = activationInfo.getExpirationDate();
        }

        if (activationInfo.getKind() == ActivationKind.PERPETUAL
                || activationInfo.getKind() == ActivationKind.TRIAL) {
            maintenanceEndDate = activationInfo.getExpirationDate();
        }

        // The professional splash image is used for both the professional and the connect edition.
        SplashScreenView splashScreen =
                showSplashScreen(
                        editorWindowContext,
                        FeatureManager.FeatureEdition.ESS_PROFESSIONAL
                                .equals(featureManager.getEdition())
                                || FeatureManager.FeatureEdition.ESS_CONNECT
                                        .equals(featureManager.getEdition()),
                        activationInfo.getProductName(), activationInfo.getCustomerNumber(),
                        activationInfo.getCompanyName(),
                        maintenanceEndDate,
                        licenseEndDate,
                        ActivationKind.TRIAL.equals(activationInfo.getKind()));
        // The same source object is given to the async scanning sink and to the StartupTask.
        DefaultScanningSource scanningSource = new DefaultScanningSource();
        DefaultSiteSurveyApplicationModule guiApplicationModule =
            new DefaultSiteSurveyApplicationModule(userSettings,
                systemSettings,
                localGatewayList,
                editorWindowContext);

        // Starts at 0. The spectrum analyzer listener receives the writable property, while the
        // scanning system receives it only as a ReadOnlyIntegerProperty.
        SimpleIntegerProperty maxPossibleDownloadThroughputInBytes =
                new SimpleIntegerProperty(0);

        guiApplicationModule.getSpectrumAnalyzerManager()
                .addConnectedMeasurementDeviceListener(
                        new SpectrumAnalyzerCountListener(this, maxPossibleDownloadThroughputInBytes));

        ScanningSystem scanningSystem = createScanningSystem(
                scanningSource,
                guiApplicationModule.getRegulatoryDomainSelection(),
                guiApplicationModule.getAutomaticChannelConfigurationSelection(),
                guiApplicationModule.getStartElpScannerSelection(),
                guiApplicationModule.getElpPortSelection(),
                maxPossibleDownloadThroughputInBytes,
                localGatewayList,
                guiApplicationModule.getApplicationScanningState(),
                systemSettings.getMaxNumberOfUsbDevices(),
                systemSettings.getMaxNumberOfElpDevices(),
                systemSettings.isProbesWithMultipleAtherosAdaptersDisabled());

        GpsReceiverSystem gpsReceiverSystem =
                GpsReceiverSystem.create(timeSource);
        // The analytics logger needs the registry, and the registry needs the logger, so the
        // logger is set back on the registry once both exist.
        DefaultAnalyticsLogger analyticsDelegate =
                new DefaultAnalyticsLogger(analyticsRegistry, uiContext);
        analyticsRegistry.setAnalyticsLogger(analyticsDelegate);

        // The product-name supplier reads the latest activation on each call, so the name it
        // returns follows later activation changes.
        application =
                new SiteSurveyApplication(timeSource,
                        scanningSystem,
                        new DefaultJfxPopupMenuBuilder(),
                        new DefaultApplicationPreferences(),
                        guiApplicationModule,
                        scanningSystem.getScannerConfigurationController(),
                        this.userSettings,
                        this.systemSettings,
                        this.displaySettings,
                        this.systemFlags,
                        notificationService,
                        openFileEventAggregator,
                        () -> formatProductName(activationManager
                                .getLatestActivation()),
                        gpsReceiverSystem,
                        cloudService,
                        analyticsRegistry);

        application.getEssNotificationService().start();
        application.setGpsRunStatusControllerDelegate(gpsReceiverSystem);
        // The configuration provider reads from the scanning system, so it is set before the
        // scanning system is started.
        application.getScanningService()
                .setScanningConfigurationSource(
                        new ScanningConfigurationProvider(this, scanningSystem));
        scanningSystem.start();

        // A count of 1 means a single countDown releases the waiting start() call.
        CountDownLatch applicationLatch = new CountDownLatch(1);

        // the latch is released once startup validation has finished
        executor.execute(new StartupTask(this,
                scanningSystem,
                gpsReceiverSystem,
                activationManager,
                applicationClosedState,
                editorWindowContext,
                scanningSource,
                splashScreen,
                surveyCommandLine,
                applicationLatch));

        try {
            // Waits with no timeout; start() does not continue until the latch reaches zero.
            applicationLatch.await();
        } catch (InterruptedException e) {
            // An interrupt while waiting aborts startup with StartInterruptedException.
            throw new StartInterruptedException(
                    "Interrupted while waiting for validation");
        }

        // don't initialize JMX before application is initialized
        registerHeatmapJmx(application.getHeatmapSystem());
        // Registered in every run, unlike the planning and CAD beans, which are added only when
        // testing is enabled.
        InformationElementPopup.addJmxInformationElementPopupSwitch();
        if (testingEnabled) {
            // allow only optional JMX components in test mode to be added
            AutomaticPlanningTesting.addPlanningBean(application);
            CadImportTesting.addBean(editorWindowContext, application);
        }

        // With a test class option, the runner gets the finished application and the JVM then
        // exits. It exits with status 1 on ActiveSurveyException, where exitWithError never
        // returns so exitNormally is not reached, and with status 0 otherwise. Any other exception
        // propagates out of start().
        if (surveyCommandLine.hasRunTestClassOption()) {
            TestClassRunner testClassRunner =
                    new TestClassRunner(surveyCommandLine);

            try {
                testClassRunner.run(getApplication());
            } catch (ActiveSurveyException e) {
                logger.error("Test plugin failed", e);
                exitWithError();
            }

            exitNormally();
        }

        EssUpdateCheckSelection selection =
                new EssUpdateCheckSelection(userSettings, systemFlags);
        // The update check is skipped when it is disabled or when this is a development version;
        // start() then returns without fetching release notes.
        FutureTask<Document> docFuture = null;
        // only perform the update check if it is enabled and we have not an
        // development version
        if (!selection.isUpdateCheckEnabled()
                || Version.getInstance().isDevelopmentVersion()) {
            return;
        }

        // The URL can be overridden with the releaseNotesUrl system property; otherwise the
        // product's release-notes URL is used. The future is only created here and is run later,
        // on the thread started by checkReleaseNotes.
        docFuture = ReleaseNotesFetcher.fetchReleaseNotesLater(
                System.getProperty(
                        "releaseNotesUrl",
                        ProductInformationUtil.INSTANCE
                                .getEssReleaseNotesUrl()));

        // check if there exists an better version for download
        if (docFuture != null) {
            checkReleaseNotes(editorWindowContext,
                    docFuture,
                    selection,
                    activationManager);
        }
    }

    /**
     * Joins the product name and customer number with a single space and skips whichever is null;
     * an empty Optional, or both values null, gives "". For example, "Pro" and "12345" give "Pro
     * 12345", while a null name with "12345" gives "12345".
     */
    private String formatProductName(Optional<ActivationInfo> activationInfo) {
        StringBuilder builder = new StringBuilder();
        if (activationInfo.isPresent()) {
            if (activationInfo.get().getProductName() != null) {
                builder.append(activationInfo.get().getProductName());
            }
            if (activationInfo.get().getCustomerNumber() != null) {
                // The separator is added only when a product name is already in the builder.
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(activationInfo.get().getCustomerNumber());
            }
        }

        return builder.toString();
    }

    /**
     * Called only after the startup latch is released, so the refresh command is given an already
     * initialized heatmap system.
     */
    private void registerHeatmapJmx(final HeatmapSystem heatmapSystem) {
        JmxUtil.INSTANCE.addMBeanValueCallback(new HeatmapRefreshCommand(this, heatmapSystem));
    }

    /**
     * Does the whole check on a new thread named "Release notes fetcher", so start() does not wait
     * on the network. If there is no active activation with an expiration date, the task returns
     * without fetching. Otherwise it fetches and parses the notes, and it shows the update dialog
     * on the JavaFX thread only when the latest version is newer and the user has not chosen to
     * skip it.
     */
    private void checkReleaseNotes(final WindowContext editorWindowContext,
            final FutureTask<Document> docFuture,
            final EssUpdateCheckSelection selection,
            final ActivationManager activationManager) {
        Runnable task = () -> {
            try {
                Version actualVersion = Version.getInstance();
                OffsetDateTime licenseEndDate = activationManager.getActiveActivation()
                        .map(v -> v.getExpirationDate()).orElse(null);
                // EssReleaseNotes needs the license end date, so without it the fetch is not
                // attempted at all.
                if (licenseEndDate == null || actualVersion == null) {
                    return;
                }
                // Running the FutureTask on this thread performs the fetch, so get() returns at
                // once with the document or throws an ExecutionException that wraps the failure.
                docFuture.run();
                EssReleaseNotes essUpdateCheckReleaseNotes =
                        new EssReleaseNotes(docFuture.get(), actualVersion,
                                licenseEndDate);
                // Both conditions must hold: the latest version is not one the user chose to skip,
                // and compare returns a positive value, meaning it is strictly newer than the
                // running version.
                if (!(selection.shouldSkip(essUpdateCheckReleaseNotes
                        .getLatestVersion()))
                        && Version.compare(essUpdateCheckReleaseNotes
                                .getLatestVersion(), actualVersion) > 0) {
                    // The controller and its dialog are created on the JavaFX application thread,
                    // not on the fetcher thread.
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        EssUpdateCheckController controller =
                                new EssUpdateCheckController(
                                        editorWindowContext,
                                        Messages.getString("CheckForEssUpdatesAction.DialogTitle"), //$NON-NLS-1$
                                        Messages.getString("DefaultUpdateNotificationView.DownloadButtonText"), //$NON-NLS-1$
                                        essUpdateCheckReleaseNotes,
                                        actualVersion,
                                        selection);
                        controller.start();
                    });
                }
            } catch (VersionNotFoundException e) {
                // The listed failures are logged and end the thread; none of them reaches start().
                logger.error(e.getMessage());
            } catch (InterruptedException e) {
                logger.error(e);
            } catch (NumberFormatException e) {
                logger.error("Version number is not digit", e);
            } catch (ExecutionException e) {
                // The cause is unwrapped so that timeouts and parse errors are logged with their
                // own messages.
                Throwable cause = e.getCause();
                if (cause instanceof SocketTimeoutException) {
                    logger.error("Timeout when fetching release notes", cause);
                } else if (cause instanceof ParsingException) {
                    logger.error("Unable to parse release notes", cause);
                } else {
                    logger.error("Exception while fetching release notes",
                            cause);
                }
            }
        };
        new Thread(task, "Release notes fetcher").start();
    }

    /**
     * Registers one ScannerSelectionNotifier for each scanner returned by getScanners() at the
     * time of the call. Scanners added later get no notifier from this call, and an empty list
     * registers nothing.
     */
    public void addScannerListeners(ActiveScanners activeScanners,
            final ScannerStateListener listener) {
        for (final Scanner scanner : activeScanners.getScanners()) {
            activeScanners.addUpdateListener(new ScannerSelectionNotifier(this, listener, scanner));
        }
    }

    /**
     * A help request prints the usage and exits with status 0. A ParseException prints its message
     * to stderr and is rethrown as a StartInterruptedException with an empty message.
     */
    private SurveyCommandLine parseCommandLine()
            throws StartInterruptedException {
        logger.info("Parsing command line");
        try {
            SurveyCommandLine commandLine =
                    new SurveyCommandLine(
                            arguments.toArray(new String[arguments.size()]));
            if (commandLine.needsHelp()) {
                commandLine.printHelp();
                exitNormally();
            }
            return commandLine;
        } catch (ParseException e) {
            printParseError(e);
            throw new StartInterruptedException("");
        }
    }

    /**
     * Shows the splash screen right away and returns it, so the StartupTask can receive it.
     */
    private SplashScreenView showSplashScreen(WindowContext context,
            boolean professionalEdition,
            String productName,
            String customerNumber,
            String companyName,
            OffsetDateTime maintenanceEndTime,
            OffsetDateTime licenseEndTime,
            boolean trial) {
        SplashScreenView splashScreen =
                new SplashScreenView(context,
                        IconManager.getSplashScreenImage(professionalEdition),
                        Version.readVersionNumber(),
                        productName,
                        customerNumber,
                        companyName,
                        maintenanceEndTime,
                        licenseEndTime,
                        trial);
        splashScreen.show();

        return splashScreen;
    }

    /**
     * Scanning results go through an AsyncScanningSink built on this starter and the scanning
     * source; the DefaultScanningSystem is returned without being started, and start() starts it
     * later.
     */
    private ScanningSystem createScanningSystem(
            DefaultScanningSource scanningSource,
            RegulatoryDomainSelection regulatoryDomainSelection,
            AutomaticChannelConfigurationSelection automaticChannelConfigurationSelection,
            StartElpScannerSelection autoStartEnabled,
            ElpPortSelection elpPortSelection,
            ReadOnlyIntegerProperty maxPossibleDownloadThroughputInBytes,
            List<ClientGateway> localGatewayList,
            ApplicationScanningState applicationScanningState,
            int maxNumberOfUsbDevices, int maxNumberOfElpDevices,
            boolean disableMultipleScannersPerChipset) {

        AsyncScanningSink scanningSessionListener =
                new AsyncScanningSink(this, scanningSource);
        ScanningSystem scanningSystem =
                new DefaultScanningSystem(timeSource,
                        scanningSessionListener,
                        localGatewayList,
                        regulatoryDomainSelection,
                        automaticChannelConfigurationSelection,
                        autoStartEnabled,
                        elpPortSelection,
                        maxPossibleDownloadThroughputInBytes,
                        systemSettings,
                        applicationScanningState);
        return scanningSystem;
    }

    /**
     * Any exception, whether the class is missing or unsupported, is caught and logged, so startup
     * is never stopped by the look and feel.
     */
    private void setSystemLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            logger.error("Failed to set system look and feel.", e);
        }
    }

    private void printParseError(ParseException e) {
        System.err.println(e.getMessage());
    }

    public SiteSurveyApplication getApplication() {
        return application;
    }

    private void exitNormally() {
        exit(0);
    }

    public void exitWithError() {
        exit(1);
    }

    /**
     * ODA services are stopped before System.exit, and this method never returns.
     */
    private void exit(int status) {
        logger.info("Exiting ESS with status " + status);
        ODAServices.INSTANCE.stop();
        System.exit(status);
    }

    /**
     * Wraps the sink twice: an AsyncGpsObservationSink around the given sink, then a
     * ThrottlingGpsObservationSink over that with a one-second duration and the shared time
     * source, so throttling is applied before observations reach the async sink.
     */
    public GpsObservationSink throttleGpsSink(final GpsObservationSink sink) {
        AsyncGpsObservationSink observationSink = new AsyncGpsObservationSink(this, sink);
        return new ThrottlingGpsObservationSink(timeSource, observationSink, Duration.seconds(1));
    }

    private void migratePreferences() {
        TransactionManager transactionManager = TransactionManager.getInstance();
        try {
            // Migration happens only when the preferences file is empty: a missing one is created
            // empty first, so the first start migrates too.
            if (Files.size(FilePathsUtil.getCustomEssPrefencesFilePath()) == 0) {
                PreferencesMigrator preferencesMigrator =
                        new PreferencesMigrator();
                preferencesMigrator
                        .migratePreferencesFromRegistry(transactionManager);
            }
        } catch (IOException e) {
            // Any IOException, including one from Files.size, is only logged; startup continues
            // without migrating.
            logger.error("Unable to create preferences DB file", e);
        }
    }
}

/*
 * Starts and wires the desktop survey app. main sets the look and feel, logging and stream
 * redirection. Then, on the Swing event thread, it builds a StimpyApp, its frame and debug
 * actions, calls start and shows the frame; closing the window stops scanning, closes the project
 * and exits. The constructor feeds scan results through a sink that re-posts each one to the event
 * thread. It also places weak access points whenever a survey is added and hands a 15-minute
 * survey limit to WormHole. start configures the heatmaps and then begins scanning.
 */
package com.sellenia.stimpy.app;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimeSource;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.client.ClientGatewayFactory;
import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.LiteSiteSurveyApplication;
import com.sellenia.sitesurvey.color.RadialHSBColorInterpolation;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.colors.ColorRange;
import com.sellenia.sitesurvey.heatmap.limits.ConstantSpacingLimits;
import com.sellenia.sitesurvey.initialization.DefaultClientGatewayFactory;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanner.Scanner;
import com.sellenia.sitesurvey.scanner.osx.CoreWLANScanner;
import com.sellenia.sitesurvey.scanning.DefaultScanningSource;
import com.sellenia.sitesurvey.scanning.DefaultScanningStatus;
import com.sellenia.sitesurvey.scanning.ScanningSink;
import com.sellenia.sitesurvey.scanning.ScanningSystem;
import com.sellenia.sitesurvey.ui.survey.SurveyRouteTool;
import com.sellenia.sitesurvey.util.Logging;
import com.sellenia.sitesurvey.util.LoggingSystemStreamsRedirector;
import com.sellenia.sitesurvey.util.LoggingUncaughtExceptionhandler;
import com.sellenia.stimpy.app.map.IconAccessPointGraphicsFactory;
import com.sellenia.survey.application.ui.analysis.SiteSurveyAnalysisOptionsView;
import com.sellenia.survey.physics.Power;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.ui.util.WindowUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class StimpyApp {
    /**
     * Passed to Logging.initialize and to error dialogs; describe yields "name (version)" from
     * Product.
     */
    public static final LoggingUncaughtExceptionhandler.ApplicationDescription APPLICATION_DESCRIPTION = new LoggingUncaughtExceptionhandler.ApplicationDescription() {
        @Override
        public String describe() {
            return String.format("%s (%s)", Product.getInstance().getName(), Product.getInstance().getVersion());
        }
        public String getSupportURL() {
        	return "http://www.vendor.example/forum/viewforum.php?f=6";
        }
    };
    /**
     * Passed to WormHole along with the survey recorder, survey repository and command executor.
     */
    public static final Duration SURVEY_TIME_LIMIT = Duration.minutes(15);

    /**
     * The logger is named after the product name.
     */
    private static final Logger LOGGER = Logger.getLogger(Product.getInstance().getName());

    private final LiteSiteSurveyApplication application;
    private final ScanningSystem scanningSystem;

    public StimpyApp() {
        // Uses the default client gateway factory and the system clock.
        this(new DefaultClientGatewayFactory(), SystemClock.timeSource());
    }

    public StimpyApp(ClientGatewayFactory clientGatewayFactory) {
        this(clientGatewayFactory, SystemClock.timeSource());

    }

    public StimpyApp(ClientGatewayFactory clientGatewayFactory, TimeSource clock) {
        // Both properties are set first, before any of the objects below are created.
        System.setProperty("access.point.graphics.factory.class", IconAccessPointGraphicsFactory.class.getCanonicalName());
        System.setProperty("simple.survey.route.behavior", "true");

        final DefaultScanningSource source = new DefaultScanningSource();
        // The scanning system pushes into a sink that forwards to source; the application is
        // attached to source just after it is created, and scanning itself begins only in start().
        scanningSystem = new ScanningSystem(clock, createSink(source), clientGatewayFactory);

        application = new LiteSiteSurveyApplication(clock, new DefaultScanningStatus(scanningSystem.getProxyScanner()));
        source.addSink(application);
        application.getDomain().getSurveyRepository().addListener(new BaseRepositoryListener<Survey>() {
            @Override
            public void elementAdded(Survey addedElement) {
                // Each added survey triggers a new WeakAccessPointsPlacer over the current survey
                // and access-point repositories.
                new WeakAccessPointsPlacer(application.getAccessPointPositionEstimator(), application.getDomain().getSurveyRepository(), application.getDomain().getCompositeAccessPointRepository()).place();
            }
        });
        application.getAccessPointPositionEstimator().setShouldAutoLocateAfterSurvey(true);
        application.getAccessPointPositionEstimator().setSuggestThreshold(Power.dBm(-50D));

        application.getToolSystem().selectToolByName(SurveyRouteTool.NAME);

        // The WormHole instance is not kept in a field.
        new WormHole(application.getSurveyRecorder(), application.getDomain().getSurveyRepository(), SURVEY_TIME_LIMIT, application.getCommandExecutor());
    }

    /**
     * push may be called from any thread; each scanning is re-posted with invokeLater, so the
     * source and application receive it on the event thread in push order.
     */
    private ScanningSink createSink(final DefaultScanningSource source) {
        return new ScanningSink() {
            @Override
            public void push(final Scanning scanning) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        source.push(scanning);

                    }
                });
            }
        };
    }

    private void configureHeatmapSystem() {
        HeatmapSystem heatmapSystem = getHeatmapSystem();
        // Heatmap limits run from −95 to −35 in steps of 8.
        ConstantSpacingLimits limits = new ConstantSpacingLimits(-95D, -35D, 8D, false, true);
        Color first = new Color(241, 0, 0);
        Color last = new Color(0, 189, 62);
        // Translucent colors run from red to green, interpolated with RadialHSBColorInterpolation.
        ColorRange colorRange = ColorRange.createTranslucent(new Color[]{first, last}).using(RadialHSBColorInterpolation.INSTANCE);
        HeatmapSystemConfig.config(heatmapSystem).siteSurveyAnalysisMode()
                .signalStrengthHeatmapType(HeatmapSystemConfig.HeatmapTypeMode.SMOOTH)
                .smoothEdgeLength(2D)
                .limitsAndColorRange(limits, colorRange)
                .alwaysAutoRefresh()
                .contoursVisible();
        // Uses the ACCURATE speed-versus-accuracy granularity factor.
        application.getGranularityPolicy().setGranularityFactor(SiteSurveyAnalysisOptionsView.SpeedVsAccuracy.ACCURATE.getGranularityFactor());
    }

    private HeatmapSystem getHeatmapSystem() {
        return application.getHeatmapSystem();
    }

    private JFrame createFrame() {
        JFrame frame = new JFrame(Product.getInstance().getName());
        frame.setIconImages(Product.getInstance().getApplicationIcons());

        MainView mainView = new MainView(application);
        frame.getContentPane().add(mainView.createComponent(frame), BorderLayout.CENTER);

        // DO_NOTHING_ON_CLOSE leaves closing to the window listener added in main, which stops the
        // app and then exits.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.setSize(920, 640);
        WindowUtilities.positionWindow(frame);
        // The 920×640 size and position are set before the frame is maximized.
        frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        return frame;
    }

    public LiteSiteSurveyApplication getSiteSurveyApplication() {
        return application;
    }

    /**
     * Heatmap configuration happens before scanning starts.
     */
    public void start() {
        configureHeatmapSystem();
        scanningSystem.start();
    }

    /**
     * Shuts down scanning first, then closes the project service.
     */
    public void stop() {
        scanningSystem.shutdown();
        application.getProjectService().close();
    }

    public void setScanner(Scanner scanner) {
        scanningSystem.getProxyScanner().setScanner(scanner);
    }

    /**
     * Any failure to set the system look and feel is wrapped in a ProgrammingError. It is
     * unchecked, since main declares no throws, so it ends main before logging starts.
     */
    private static void configureLookAndFeel() throws ProgrammingError {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            throw new ProgrammingError(e);
        }
    }

    // Launches the application.
    public static void main(String[] args) {
        configureLookAndFeel();

        Logging.initialize(APPLICATION_DESCRIPTION);
        try {
            // A failed redirection is only logged as a warning and startup continues.
            LoggingSystemStreamsRedirector.logSystemStreams();
        } catch (IOException e) {
            LOGGER.warn("Standard output/error redirection failed, continuing anyway");
        }
        // Every UI and application object is built on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                LOGGER.info(String.format("Starting %s", APPLICATION_DESCRIPTION.describe()));
                final StimpyApp stimpy = createStimpyApp();
                JFrame frame = stimpy.createFrame();
                new DebugActions(frame, stimpy.getSiteSurveyApplication()).installIfNeeded();
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        stimpy.stop();
                        System.exit(0);
                    }
                });
                // start runs before the frame is shown; markFirstStartIfNeeded runs last, after
                // the frame has been built.
                stimpy.start();
                frame.setVisible(true);
                LOGGER.info(String.format("%s UI started", Product.getInstance().getName()));
                Product.getInstance().markFirstStartIfNeeded();
            }

            private StimpyApp createStimpyApp() {
                // When OS.get() equals OS.OSX, it uses DummyClientGatewayFactory and installs an
                // activated CoreWLANScanner as the proxy's scanner; otherwise it uses the default
                // constructor.
                if (OS.get().equals(OS.OSX)) {
                    StimpyApp stimpy = new StimpyApp(new DummyClientGatewayFactory());
                    CoreWLANScanner scanner = new CoreWLANScanner(stimpy.application.getTimeSource());
                    scanner.activate();
                    stimpy.setScanner(scanner);
                    return stimpy;
                } else return new StimpyApp();
            }
        });
    }
}

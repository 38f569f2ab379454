/*
 * Drives a CAD import from a test harness and reports what the wall detector did. The constructor
 * takes its services from the application once. configure stores a parsed import config, and
 * importCad reads it. importCad then starts the import on a controller it builds lazily and blocks
 * on a latch until the callback reports back or a timeout passes. Detector settings, metrics and
 * performance all go through the WallDetectorController singleton, so they affect and reflect that
 * shared detector rather than any per-instance state. Call configure successfully before
 * importCad.
 */
package com.sellenia.sitesurvey.ui.cad.jmx;

import com.sellenia.commons.progress.TaskService;
import com.sellenia.model.wall.detection.cad.config.CadImportConfig;
import com.sellenia.model.wall.detection.cad.config.CadWallDetectionConfig;
import com.sellenia.performance.metric.LoggingComponentMetrics;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.cad.CADImportController;
import com.sellenia.sitesurvey.ui.cad.CadLayerSelectionCache;
import com.sellenia.sitesurvey.ui.cad.WallDetectorController;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.MapCallback;
import com.sellenia.support.MapService;
import com.sellenia.support.NoOpAnalyticsService;
import com.sellenia.support.WallService;
import com.sellenia.ui.dialog.WindowContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a CAD import synchronously and exposes the wall detector's configuration and results as
 * strings and maps.
 */
public class CadImportTestingAPI {

    /**
     * Logs under a fixed name rather than the class name, so a logging configuration must match
     * that name to filter these messages.
     */
    static final Logger    LOGGER = LoggerFactory.getLogger("CadImportTesting");
    /**
     * Held only so it can be handed to the controller when importCad first builds it.
     */
    private final Optional<WindowContext> parent;
    private final ProjectService projectService;
    private final MapService mapService;
    private final WallService wallService;
    /**
     * Written by configure, cleared by reset, and read by each importCad call.
     */
    private CadImportConfig cadImportConfig;
    /**
     * Built on the first importCad and never cleared, so later imports run on the same controller
     * and its state.
     */
    private CADImportController controller = null;
    private final HeatmapSystem heatmapSystem;
    private final CommandHistory commandExecutor;
    private final TaskService taskService;
    private final LengthUnitSetting lengthUnitSelection;

    /**
     * Service references are taken once here. Each later import uses these references, including
     * the controller that is built from them.
     */
    public CadImportTestingAPI(Optional<WindowContext> parent,
                               SiteSurveyApplication application) {
        this.parent = parent;
        this.projectService = application.getProjectService();
        this.mapService = application.getMapService();
        this.wallService = application.getWallService();
        this.heatmapSystem = application.getHeatmapSystem();
        this.commandExecutor = application.getCommandExecutor();
        this.taskService = application.getTaskService();
        this.lengthUnitSelection = application.getLengthUnitSelection();
    }

    /**
     * Clears only the import config and the detector state. The controller built by importCad is
     * kept.
     */
    public void reset() {
        this.cadImportConfig = null;
        WallDetectorController.getInstance().reset();
    }

    /**
     * The map is turned into a detector config and set on the singleton, so any code reaching
     * WallDetectorController.getInstance() sees the new settings.
     */
    public void setEngineConfiguration(Map<String, Object> map) {
        LOGGER.info("CadImportTesting.setEngineConfiguration");
        CadWallDetectionConfig config = CadWallDetectionConfig.createFromMap(map);
        LOGGER.debug("{}", config);
        WallDetectorController.getInstance().setEngineConfiguration(config);
    }

    /**
     * Reads the config from the same singleton that setEngineConfiguration writes to and returns
     * it as a map.
     */
    public Map<String, Object> getEngineConfiguration() {
        LOGGER.info("CadImportTesting.getEngineConfiguration");
        CadWallDetectionConfig config = WallDetectorController.getInstance().getEngineConfiguration();
        LOGGER.debug("{}", config);
        return config.exportAsMap();
    }

    /**
     * The result is always true. A failure in newProject surfaces only as an exception thrown to
     * the caller.
     */
    public boolean newProject() {
        LOGGER.info("CadImportTesting.newProject");
        projectService.newProject(Optional.empty());
        return true;
    }

    /**
     * Returns false if parsing fails. The stored config then becomes null, and a later importCad
     * throws NullPointerException from Optional.of. That exception is not caught here.
     */
    public boolean configure(String configXml) {
        LOGGER.info("CadImportTesting.configure: {}", configXml);
        CadImportConfigReader reader = new CadImportConfigReader(configXml);
        this.cadImportConfig = reader.read();
        return this.cadImportConfig != null;
    }

    public void importCad(String dwgFileName) {
        // Taken before the try so the finally block can log the elapsed time on every exit,
        // including when an exception is thrown.
        long start = System.nanoTime();
        try {
            LOGGER.info("CadImportTesting.importCad dwgFileName: {}", dwgFileName);
            // The controller is created on the first import and reused for every later one.
            if (controller == null) {
                controller = new CADImportController(parent,
                                                     wallService,
                                                     mapService.getMapRepository(),
                                                     mapService.getActiveMapSelection(),
                                                     SiteSurveyApplication.taskExecutor,
                                                     taskService,
                                                     heatmapSystem,
                                                     commandExecutor,
                                                     lengthUnitSelection,
                                                     new NoOpAnalyticsService(),
                                                     new CadLayerSelectionCache() {
                                                     });
            }
            LOGGER.info("CadImportTesting.calling importForTesting next");
            // The latch bridges the asynchronous callback to this thread. Both outcomes count
            // down, so the wait ends either way.
            AtomicReference<Exception> exceptionHolder = new AtomicReference<>(null);
            CountDownLatch latch = new CountDownLatch(1);
            MapCallback<com.sellenia.survey.model.map.Map> result = new MapCallback<com.sellenia.survey.model.map.Map>() {

                @Override
                public void onSuccess(Collection<com.sellenia.survey.model.map.Map> maps) {
                    LOGGER.info("CadImportTesting.result onSuccess called");
                    // The imported maps are ignored. This callback only signals that the import
                    // has completed.
                    latch.countDown();
                }

                @Override
                public void onFailure(Exception ex) {
                    LOGGER.info("CadImportTesting.result onFailure called");
                    // The exception is stored before the count down. The latch gives a
                    // happens-before edge, so the waiting thread reads it after await returns.
                    exceptionHolder.set(ex);
                    latch.countDown();
                }

                @Override
                public void executeResult(Runnable run) {
                    LOGGER.info("CadImportTesting.result executeResult called, run is next");
                    // Runs the given task directly on whichever thread invokes this method. It is
                    // not handed off to another executor.
                    run.run();
                    LOGGER.info("CadImportTesting.result executeResult done");
                }
            };
            // A fresh setting is built for this import. The field of the same name is used only by
            // the controller constructor.
            final UserSettings userSettings = new UserSettings(TransactionManager.getInstance());
            LengthUnitSetting lengthUnitSelection = new LengthUnitSetting(userSettings);
            // The callback is registered before the wait begins. If start calls it synchronously,
            // the latch is already at zero and the await returns at once.
            controller.start(new File(dwgFileName),
                             result,
                             Optional.of(cadImportConfig),
                             lengthUnitSelection,
                             null);
            // Blocks this thread until the callback fires or ten minutes pass.
            tryToWaitForLatch(exceptionHolder, latch);
        } catch (CadImportTestingAPIException e) {
            LOGGER.error("CadImportTesting.importCad throwing exception",
                         e);
            // Both the timeout and a reported failure reach here. They are wrapped unchecked, so
            // callers get an IllegalStateException and declare nothing.
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            LOGGER.error("CadImportTesting.importCad throwing exception",
                         e);
            // The interrupt flag is restored before rethrowing so code further up the stack can
            // still see that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } finally {
            long end = System.nanoTime();
            // Nanoseconds to seconds, e.g. 2_500_000_000 ns gives 2.5.
            double timeSec = (end - start) / 1e9;
            LOGGER.info("CadImportTesting.importCad exiting, timeSec: {}", timeSec);
        }
    }

    /**
     * The timeout is checked before the stored exception, so a failure reported after the ten
     * minutes pass is surfaced as a timeout instead.
     */
    private void tryToWaitForLatch(AtomicReference<Exception> exceptionHolder,
                                   CountDownLatch latch) throws CadImportTestingAPIException,
                                                         InterruptedException {
        // On timeout the import may still be running when this throws.
        if (!latch.await(10L, TimeUnit.MINUTES)) {
            throw new CadImportTestingAPIException("Cad import took too long");
        }
        // A failure reported through onFailure is rethrown here, wrapped.
        if (exceptionHolder.get() != null) {
            throw new CadImportTestingAPIException(exceptionHolder.get());
        }
        LOGGER.info("CadImportTesting.calling importForTesting done ok");
    }

    /**
     * Reports metrics from the most recent detector run, serialized as XML.
     */
    public String fetchMetrics() {
        // Reads whatever metrics the shared detector kept from its last run. This may be from an
        // import other than the most recent importCad.
        LoggingComponentMetrics metrics = WallDetectorController.getInstance().getLastMetrics();
        LOGGER.info("fetchMetrics");
        LOGGER.debug("{}", metrics);
        // The PrintStream writes into an in-memory buffer, so the XML can be returned as a string
        // without touching a file.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bos);
        metrics.toStreamAsXml(ps);
        // Decodes the buffered bytes using the platform default charset.
        return bos.toString();
    }

    public String fetchPerformance() {
        LOGGER.info("fetchPerformance");
        // Like fetchMetrics, this reports the singleton's last run and returns its XML form
        // directly.
        return WallDetectorController.getInstance().getLastPerformance().toXML();
    }
}

/*
 * Exposes CAD import as JMX operations so that an outside test driver can run a full import inside
 * the running application. addBean registers one instance, built from the application's services,
 * with the platform MBean server. A typical run resets, optionally sets the engine configuration
 * and debug output, and creates a project. It then calls configure with an XML import description
 * and runs importCad. Last, it saves the project and pulls the metrics and performance XML. Engine
 * and debug settings go to the shared WallDetectorController, and importCad blocks until the
 * asynchronous import reports back.
 */
package com.sellenia.sitesurvey.ui.cad.jmx;

import com.sellenia.commons.progress.TaskService;
import com.sellenia.model.wall.detection.cad.config.CadImportConfig;
import com.sellenia.model.wall.detection.cad.config.CadWallDetectionConfig;
import com.sellenia.performance.LoggingPerformanceAnalyzer;
import com.sellenia.performance.metric.LoggingComponentMetrics;
import com.sellenia.sitesurvey.SiteSurveyApplication;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.preferences.TransactionManager;
import com.sellenia.sitesurvey.preferences.UserSettings;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.ui.cad.CADImportController;
import com.sellenia.sitesurvey.ui.cad.WallDetectorController;
import com.sellenia.sitesurvey.version.Version;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.accesspoint.CommandCallback;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.MapController;
import com.sellenia.accesspoint.NoOpAnalyticsService;
import com.sellenia.accesspoint.WallService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class CadImportTesting implements CadImportTestingMBean {

	static final Logger logger = Logger.getLogger("CadImportTesting");
	private final Optional<WindowContext> parent;
	private final ProjectService projectService;
	private final MapController mapService;
	private final WallService wallService;
	private CadImportConfig cadImportConfig;
	private final ImageManager imageManager;
	private CADImportController controller = null;
	private HeatmapSystem heatmapSystem;
	private CommandHistory commandExecutor;
	private TaskService taskService;
	private LengthUnitSetting lengthUnitSelection;

	public CadImportTesting(final Optional<WindowContext> parent, ProjectService projectService, MapController mapService,
			WallService wallService, ImageManager imageManager, HeatmapSystem heatmapSystem, CommandHistory commandExecutor,
			TaskService taskService, LengthUnitSetting lengthUnitSelection) {
		this.parent = parent;
		this.projectService = projectService;
		this.mapService = mapService;
		this.wallService = wallService;
		this.imageManager = imageManager;
		this.heatmapSystem = heatmapSystem;
		this.commandExecutor = commandExecutor;
		this.taskService = taskService;
		this.lengthUnitSelection = lengthUnitSelection;
		
	}

	@Override
	public void reset() {
		// Clears the import description, so configure must run again before the next importCad.
		cadImportConfig = null;
		WallDetectorController.getInstance().reset();

	}

	@Override
	public void enableDebug(String wallDetectorDebugDir, boolean fullDebug) {
		WallDetectorController.getInstance().enableDebug(wallDetectorDebugDir, fullDebug);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setEngineConfiguration(Map<String, Object> engineConfig) {
		logger.info("CadImportTesting.setEngineConfiguration");
		// The map becomes a full engine configuration, which takes effect for detectors created
		// after this call.
		CadWallDetectionConfig cfg = CadWallDetectionConfig.createFromMap(engineConfig);
		logger.info(cfg.toString());
		WallDetectorController.getInstance().setEngineConfiguration(cfg);

	}

	@Override
	public Map<String, Object> getEngineConfiguration() {
		logger.info("CadImportTesting.getEngineConfiguration");
		CadWallDetectionConfig cfg = WallDetectorController.getInstance().getEngineConfiguration();
		logger.info(cfg.toString());
		// Exports the current shared configuration as a map; after a reset this is the default
		// configuration.
		return cfg.exportAsMap();
	}

	@Override
	public boolean newProject() {
		this.logger.info("CadImportTesting.newProject");

		this.projectService.newProject(Optional.empty());
		return true;
	}

	@Override
	public boolean configure(String cfg) {
		this.logger.info("CadImportTesting.configure:" + cfg);
		// Null if the XML could not be read, and then false is returned.
		this.cadImportConfig = new CadImportConfigReader(cfg).read();
		return this.cadImportConfig != null;
	}

	@Override
	public boolean importCad(String fileName) {
		long startNanoset = System.nanoTime();
		try {
			this.logger.info("CadImportTesting.importCad dwgFileName:" + fileName);

			// Built on the first import and reused for every later one, including after a reset.
			if (this.controller == null) {
				this.controller = new CADImportController(this.parent, this.wallService, this.mapService.getMapRepository(),
						this.mapService.getActiveMapSelection(), this.imageManager, SiteSurveyApplication.addMapExecutor,
						this.taskService, this.heatmapSystem, this.commandExecutor, this.lengthUnitSelection, new NoOpAnalyticsService());
			}

			logger.info("CadImportTesting.calling importForTesting next");
			// The callback may fire on another thread; the reference carries its error back, and
			// the latch lets this thread wait for either outcome.
			AtomicReference<Exception> retVar = new AtomicReference<>(null);
			final CountDownLatch latch = new CountDownLatch(1);
			CommandCallback<com.sellenia.survey.model.map.Map> result = new CommandCallback<com.sellenia.survey.model.map.Map>() {
				@Override
				public void onSuccess(Collection<com.sellenia.survey.model.map.Map> results) {
					logger.info("CadImportTesting.result onSuccess called");
					latch.countDown();
				}

				@Override
				public void onFailure(Exception error) {
					logger.info("CadImportTesting.result onFailure called");
					retVar.set(error);
					latch.countDown();
				}

				@Override
				public void executeResult(Runnable run) {
					logger.info("CadImportTesting.result executeResult called, run is next");
					run.run();
					logger.info("CadImportTesting.result executeResult done");
				}
			};

			UserSettings settings = new UserSettings(TransactionManager.getInstance());
			// Optional.of rejects null, so configure must have succeeded since the last reset; the
			// unit setting passed here is newly built from user settings, not the one given to the
			// constructor.
			this.controller.start(new File(fileName), result, Optional.of(this.cadImportConfig), new LengthUnitSetting(settings));

			try {
				// Waits at most ten minutes; a timeout or an interrupt becomes a RuntimeException,
				// and a reported failure is rethrown wrapped, so true is returned only when the
				// latch is released with no error recorded.
				boolean ok = latch.await(10, TimeUnit.MINUTES);

				if (!ok) {
					throw new RuntimeException("Cad import took too long");
				}

			} catch (InterruptedException ie) {
				throw new RuntimeException("Cad import was imterrupted");
			}

			if (retVar.get() != null) {
				throw new RuntimeException(retVar.get());
			}

			logger.info("CadImportTesting.calling importForTesting done ok");
		} catch (Throwable t) {
			logger.error("CadImportTesting.importCad throwing exception", t);
			// Every error is logged and passed on unchanged to the JMX caller.
			throw t;
		} finally {
			// Elapsed nanoseconds divided by 1e9 give seconds, so 2,500,000,000 ns logs 2.5; this
			// line runs on success and on failure.
			double timeSec = ((double) (System.nanoTime() - startNanoset)) /1000000000;
			logger.info("CadImportTesting.importCad exiting, timeSec:" + timeSec);
		}
		return true;
	}

	@Override
	public boolean saveProject(String filename) {
		try {
			logger.info("Saving project:" + filename);
			File file = new File(filename);
			// Creates an empty file if none exists; an existing file does not stop the save.
			file.createNewFile();
			boolean ok = projectService.saveProject(file, Optional.empty());
			if (!ok) {
				logger.error("Could not save file:" + filename);
			}
			return ok;
		} catch (IOException ioe) {
			logger.error("Could not save file:" + filename, ioe);
			return false;
		}

	}

	@Override
	public String fetchMetrics() {
		
		// Metrics exist only once a detector has been built since the last reset, because
		// WallDetectorController creates them in createAndConfigure.
		LoggingComponentMetrics metrics = WallDetectorController.getInstance().getLastMetrics();
		logger.info("fetchMetrics:" + metrics.toString());
		
		ByteArrayOutputStream out= new ByteArrayOutputStream();
		PrintStream metricsStream = new PrintStream(out);
		// The XML is written into an in-memory buffer and decoded with the platform default
		// charset.
		metrics.toStreamAsXml(metricsStream);
		return out.toString();
	}

	@Override
	public String fetchPerformance() {
		logger.info("fetchPerformance");
		// Like fetchMetrics, this depends on a detector having been built since the last reset.
		LoggingPerformanceAnalyzer perf = WallDetectorController.getInstance().getLastPerformance();
		
		return perf.toXML();
	}

	public static void addBean(final WindowContext parent, final SiteSurveyApplication app) {
		try {

			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

			CadImportTesting bean = new CadImportTesting(Optional.ofNullable(parent), app.getProjectService(),
					app.getMapService(), app.getWallService(), app.getImageManager(), app.getHeatmapSystem(),
					app.getCommandExecutor(), app.getTaskService(), app.getLengthUnitSelection());

			// Because the object name is fixed, a second registration fails; the error is logged
			// and the application carries on.
			ObjectName name = new ObjectName("SiteSurvey:name=CadImportTestingMBean");

			mbs.registerMBean(bean, name);
		} catch (Exception e) {
			logger.error("Could not instantiate CadImportTesting bean", e);
		}
	}

	@Override
	public String getVersion() {
		return Version.getInstance().getVersionNumber();
	}

}

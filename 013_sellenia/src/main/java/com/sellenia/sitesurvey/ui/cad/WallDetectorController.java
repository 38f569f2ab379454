/*
 * Builds and configures the edge wall detector used for CAD import, and keeps one shared engine
 * configuration and debug setting between calls. Callers set or reset the configuration and the
 * debug directory first, then call createAndConfigure. That call also makes fresh performance and
 * metric collectors. getLastPerformance and getLastMetrics return the collectors of the latest
 * detector, and return null until a detector has been built after a reset.
 */
package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.model.wall.detection.cad.EdgeWallDetector;
import com.sellenia.model.wall.detection.cad.WallDetectorLogger;
import com.sellenia.model.wall.detection.cad.config.CadWallDetectionConfig;
import com.sellenia.performance.LoggingPerformanceAnalyzer;
import com.sellenia.performance.metric.LoggingComponentMetrics;
import com.sellenia.planning.facade.PlanningSystemFactory;
import com.sellenia.util.text.MultiDirPrintStreamPool;

import java.io.File;

import org.apache.log4j.Logger;

public class WallDetectorController {

	private static final Logger LOGGER = Logger.getLogger(WallDetectorController.class);

	/**
	 * Read from the system property when the class loads and again on reset; an empty value turns
	 * debug output off.
	 */
	private static String wallDetectorDebugDir = System.getProperty("wall-detector-debug-dir", "");

	private static WallDetectorController instance = null;

	public static WallDetectorController getInstance() {
		if (instance == null) {
			instance = new WallDetectorController();
		}
		return instance;
	}

	private CadWallDetectionConfig config = CadWallDetectionConfig.createDefault();
	private LoggingPerformanceAnalyzer performanceAnalyzer;
	private LoggingComponentMetrics componentMetrics;
	/**
	 * Reset does not touch this field, so a full-debug choice made through enableDebug is kept
	 * after a reset.
	 */
	private boolean fullDebug = true;

	public void reset() {
		wallDetectorDebugDir = System.getProperty("wall-detector-debug-dir", "");
		config = CadWallDetectionConfig.createDefault();
		performanceAnalyzer = null;
		componentMetrics = null;
	}
	
	public void enableDebug(String wallDetectorDebugDir, boolean fullDebug) {
		// Assigns the static field, so the directory applies to every detector created from now
		// on.
		WallDetectorController.wallDetectorDebugDir = wallDetectorDebugDir;
		this.fullDebug = fullDebug;
	}

	public void setEngineConfiguration(CadWallDetectionConfig config) {
		this.config = config;
	}

	public EdgeWallDetector createAndConfigure() {
		EdgeWallDetector wallDetector = (EdgeWallDetector) PlanningSystemFactory.getObjectFactoryService()
				.createObject("EdgeWallDetector");

		// Replaced on each call, so the getters no longer reach the analyzers of an earlier
		// detector.
		performanceAnalyzer = new LoggingPerformanceAnalyzer(WallDetectorLogger.getPerformanceLogger());
		componentMetrics = new LoggingComponentMetrics(WallDetectorLogger.getMetricLogger());

		MultiDirPrintStreamPool debugPool = null;
		// Debug streams are attached only when the path is non-empty and names an existing
		// directory; otherwise the detector is built without debug output and nothing is logged.
		if (wallDetectorDebugDir != null && !"".equals(wallDetectorDebugDir)) {
			File debugDir = new File(wallDetectorDebugDir);
			if (debugDir.exists() && debugDir.isDirectory()) {
				LOGGER.info("Saving debug information to " + wallDetectorDebugDir);
				debugPool = new MultiDirPrintStreamPool(debugDir);
				wallDetector.setDebug(debugPool, fullDebug);
			}
		}

		wallDetector.configure(config);

		wallDetector.setComponentAnalyzers(performanceAnalyzer, componentMetrics);

		return wallDetector;
	}

	public CadWallDetectionConfig getEngineConfiguration() {
		return config;
	}

	public LoggingPerformanceAnalyzer getLastPerformance() {
		return performanceAnalyzer;
	}

	public LoggingComponentMetrics getLastMetrics() {
		return componentMetrics;
	}

	public EdgeWallDetector createAndConfigureForTesting() {
		EdgeWallDetector result = createAndConfigure();

		result.setAutomaticTestEnabled();

		return result;
	}
}

package com.sellenia.sitesurvey.ui.cad;

import com.sellenia.model.wall.detection.cad.EdgeWallDetector;
import com.sellenia.model.wall.detection.cad.WallDetectorLogger;
import com.sellenia.model.wall.detection.cad.config.CadWallDetectionConfig;
import com.sellenia.performance.LoggingPerformanceAnalyzer;
import com.sellenia.performance.metric.LoggingComponentMetrics;
import com.sellenia.support.DefaultEdgeWallDetector;
import com.sellenia.util.text.MultiDirPrintStreamPool;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for controlling some wall detector features and configuration. This is
 * singleton.
 * 
 */
public class WallDetectorController {
	private static final Logger LOGGER = LoggerFactory.getLogger(WallDetectorController.class);

	/**
	 * Static, so the directory set by enableDebug applies to every detector created later. An
	 * empty value means no debug output.
	 */
	private static String wallDetectorDebugDir = System.getProperty("wall-detector-debug-dir", "");

	/**
	 * Created on the first getInstance call.
	 */
	private static WallDetectorController instance = null;

	/**
	 * Returns singleton instance of the this controller.
	 * 
	 * @return Global instance of the controller.
	 */
	public static WallDetectorController getInstance() {
		if (instance == null) {
			instance = new WallDetectorController();
		}
		return instance;
	}

	/** configuration */
	private CadWallDetectionConfig config = CadWallDetectionConfig.createDefault();

	/** Performance analyzed from last operation */
	private LoggingPerformanceAnalyzer performanceAnalyzer;

	/** Component metrics from last operation */
	private LoggingComponentMetrics componentMetrics;

	private boolean fullDebug = true;

	/**
	 * Reset our instance and clears all our data.
	 */
	public void reset() {
		// Re-reads the system property, discarding any directory set by enableDebug. fullDebug
		// keeps its value.
		wallDetectorDebugDir = System.getProperty("wall-detector-debug-dir", "");
		config = CadWallDetectionConfig.createDefault();
		performanceAnalyzer = null;
		componentMetrics = null;
	}

	public void enableDebug(String directory, boolean fullDebug) {
		WallDetectorController.wallDetectorDebugDir = directory;
		this.fullDebug = fullDebug;
	}

	public void setEngineConfiguration(CadWallDetectionConfig config) {
		this.config = config;
	}

	/**
	 * Creates a wall detector with the current configuration.
	 * 
	 * @return The configured wall detector instance.
	 */
	public EdgeWallDetector createAndConfigure() {
		EdgeWallDetector detector = new DefaultEdgeWallDetector();

		// Each call replaces both analyzers, so getLastPerformance and getLastMetrics describe the
		// most recently created detector.
		performanceAnalyzer = new LoggingPerformanceAnalyzer(WallDetectorLogger.getPerformanceLogger());

		componentMetrics = new LoggingComponentMetrics(WallDetectorLogger.getMetricLogger());

		MultiDirPrintStreamPool debugInfo = null;
		// Debug output is only enabled when the path exists and is a directory. Otherwise it is
		// skipped without a message.
		if (wallDetectorDebugDir != null && !"".equals(wallDetectorDebugDir)) {
			File debugBaseDir = new File(wallDetectorDebugDir);
			if (debugBaseDir.exists() && debugBaseDir.isDirectory()) {
				LOGGER.info("Saving debug information to " + wallDetectorDebugDir);
				detector.setDebug(new MultiDirPrintStreamPool(debugBaseDir), this.fullDebug);
			}
		}
		detector.configure(config);
		detector.setComponentAnalyzers(performanceAnalyzer, componentMetrics);

		return detector;
	}

	/**
	 * Returns the current engine configuration.
	 */
	public CadWallDetectionConfig getEngineConfiguration() {
		return config;
	}

	/**
	 * Returns last performance statistics if available.
	 * 
	 * @return Performance statistics from last operation (or null).
	 */
	public LoggingPerformanceAnalyzer getLastPerformance() {
		return performanceAnalyzer;
	}

	/**
	 * Returns last metrics statistics if available.
	 * 
	 * @return Metrics statistics from last operation (or null).
	 */
	public LoggingComponentMetrics getLastMetrics() {
		return componentMetrics;
	}

	/** Created detector which is set for testing */
	public EdgeWallDetector createAndConfigureForTesting() {
		EdgeWallDetector wallDetector = createAndConfigure();
		wallDetector.setAutomaticTestEnabled();
		return wallDetector;
	}

}

/*
 * Lazily creates one SLF4J logger named "visualization" and hands back that same instance on every
 * later call.
 */
package com.sellenia.sitesurvey.heatmap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualizationLogger {
	private static Logger logger;

	public static Logger getLogger() {
		if (logger == null) {
			logger = LoggerFactory.getLogger("visualization");
		}
		return logger;
	}
}

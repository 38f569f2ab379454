/*
 * Holds four shared log4j loggers for the CAD wall detection code, fetched once when the class
 * loads and handed out through static getters. The debug, metric and performance loggers sit below
 * the component logger's name, so log4j settings on that parent reach them unless they are
 * overridden.
 */
package com.sellenia.model.wall.detection.cad;

import org.apache.log4j.Logger;

public class WallDetectorLogger {
    private static final Logger componentLogger = Logger.getLogger("com.sellenia.wall.detection.cad");
    private static final Logger debugLogger = Logger.getLogger("com.sellenia.wall.detection.cad.debug");
    private static final Logger metricLogger = Logger.getLogger("com.sellenia.wall.detection.cad.metric");
    private static final Logger performanceLogger = Logger.getLogger("com.sellenia.wall.detection.cad.performance");


    public static Logger getDebugLogger() {
        return debugLogger;
    }

    public static Logger getComponentLogger() {
        return componentLogger;
    }

    public static Logger getMetricLogger() {
        return metricLogger;
    }

    public static Logger getPerformanceLogger() {
        return performanceLogger;
    }
}

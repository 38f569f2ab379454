package com.sellenia.performance;

import org.apache.log4j.Logger;

/**
 * Makes performance monitors depending on system properties.
 *
 * Uses logPerformance system property to determine if we should use detailed performance logging.
 * If the property is not set, we fall back to a logging monitor when debug logging is enabled,
 * otherwise to no performance monitoring.
 */
public class PerformanceMonitorFactory
{
    /**
     * Read once at class load, so later changes to the property have no effect. The value is used
     * as a directory path.
     */
    private static final String logPerformanceDir = System.getProperty("logPerformance", null);

    public static PerformanceMonitor create(Logger logger, String label)
    {
        // The property takes precedence over the logger level.
        if (logPerformanceDir != null)
            return new PerformanceMonitorImp(logger, label, logPerformanceDir);

        if (logger.isDebugEnabled())
            return new LoggingPerformanceMonitor(logger, label);

        // Shared no-op monitor when neither property nor debug logging applies.
        return PerformanceMonitor.NONE;
    }

}

/*
 * Logs at debug level how many milliseconds a task took, and does nothing when debug logging is
 * off.
 */
package com.sellenia.performance;

import org.apache.log4j.Logger;

public class PerformanceDebugLogger
{
    private Logger logger;
    private long startTime;

    public PerformanceDebugLogger(Logger logger)
    {
        this.logger = logger;
    }

    private boolean isActive()
    {
        return logger.isDebugEnabled();
    }

    public void start(String taskName)
    {
        if (!isActive()) return;
        // startTime is a single shared field, so a second start before end moves the point that
        // end measures from.
        this.startTime = System.currentTimeMillis();
    }

    public void end(String taskName)
    {
        if (!isActive()) return;
        long endTime = System.currentTimeMillis();
        long delta = endTime - startTime;

        logger.debug("Task(" + taskName + ") took " + delta + " ms");
    }
}

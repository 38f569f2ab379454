/*
 * Measures one labelled operation. start records wall-clock time and a heap snapshot taken after a
 * forced garbage collection. stop logs elapsed seconds, both system-info dumps and the heap growth
 * at info level, and relies on the fields that start set.
 */
package com.sellenia.performance;

import com.sellenia.memory.SystemInfo;

import org.apache.log4j.Logger;

public class LoggingPerformanceMonitor implements PerformanceMonitor
{
    private final Logger logger;
    private final String label;
    private long startTime;
    private SystemInfo.MemDump memBefore;
    private String sysInfoBefore;

    public LoggingPerformanceMonitor(Logger logger, String label)
    {
        this.logger = logger;
        this.label = label;
    }

    public void start()
    {
        // The start time is taken before System.gc(), so that collection counts toward the
        // measured time; stop takes its end time before its own collection.
        startTime = System.currentTimeMillis();
        System.gc();
        SystemInfo sysInfo = new SystemInfo();
        memBefore = sysInfo.getMem();
        sysInfoBefore = sysInfo.toString();
    }

    public void stop()
    {
        long endTime = System.currentTimeMillis();
        double timeSec = (endTime - startTime) / 1000.0;

        System.gc();
        SystemInfo sysInfo = new SystemInfo();
        long heapAfter = sysInfo.getMem().heapused;
        double usedMemoryBytes = heapAfter - memBefore.heapused;
        // The result is in decimal megabytes: a heap going from 50,000,000 to 80,000,000 bytes
        // gives 30.0, and the value is negative if the heap shrank.
        double usedMemoryMB = usedMemoryBytes / 1e6;
        String sysInfoAfter = sysInfo.toString();

        logger.info(label + " calculation took " + timeSec +" s");
        logger.info(sysInfoBefore.toString());
        logger.info("Memory used:" + usedMemoryMB + " MB heapBefore:" + memBefore.heapused +
                " heapAfter:" + heapAfter);
        logger.info(sysInfoAfter);
    }

}

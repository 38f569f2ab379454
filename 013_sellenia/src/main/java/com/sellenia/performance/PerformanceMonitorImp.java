/*
 * Measures one labelled operation like LoggingPerformanceMonitor, but can also write files. When
 * the configured directory exists, start launches a sampler on a single background thread that
 * appends heap figures to a log file once per second until stop clears the shared
 * operationIsActive flag. stop then logs elapsed time and heap growth, writes a summary file and
 * closes every stream in the pool. Without the directory only logger output is produced. stop
 * shuts down the executor, so the sampler can be launched only once per instance.
 */
package com.sellenia.performance;

import com.sellenia.memory.SystemInfo;
import com.sellenia.util.text.PrintStreamPool;
import com.sellenia.util.text.TextUtil;

import java.io.File;
import java.io.PrintStream;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class PerformanceMonitorImp implements PerformanceMonitor
{
    private SystemInfo.MemDump memBefore;
    private long startTime;
    private String sysInfoBefore;

    private Logger logger;
    private ExecutorService executorService;
    private Optional<PrintStreamPool> pool = Optional.empty();
    /**
     * The caller thread writes this flag and the sampler thread reads it, hence the atomic type;
     * the sampler loop runs while it is true.
     */
    private AtomicBoolean operationIsActive = new AtomicBoolean(false);
    private String label;

    public PerformanceMonitorImp(Logger logger, String label, String logPerformanceDir)
    {
        this.logger = logger;
        this.label = label;
        executorService = Executors.newSingleThreadExecutor(new ThreadFactory()
        {
            @Override public Thread newThread(Runnable r)
            {
                return new Thread(r, "performance-monitor");
            }
        });
        File logPerformanceDirFile = new File(logPerformanceDir);
        // A missing directory leaves pool empty, which disables both the sampler and the summary
        // file.
        if (logPerformanceDirFile.exists())
            pool = Optional.of(new PrintStreamPool(logPerformanceDir));
    }

    public void start()
    {
        operationIsActive.set(true);
        System.gc();
        SystemInfo sysInfo = new SystemInfo();
        memBefore = sysInfo.getMem();
        sysInfoBefore = sysInfo.toString();
        // The start time is taken after the collection and snapshot, so their cost is not part of
        // the measured time.
        startTime = System.currentTimeMillis();

        if (pool.isPresent())
            executorService.execute(new PerformanceMonitorRunnable(pool.get(), startTime, label));
    }

    public void stop()
    {
        // The flag is cleared first so the sampler leaves its loop after at most one more
        // one-second sleep, which awaitTermination below waits for.
        operationIsActive.set(false);
        long endTime = System.currentTimeMillis();
        double timeMS = endTime - startTime;
        double timeS = timeMS / 1000.0;

        System.gc();
        SystemInfo sysInfo = new SystemInfo();
        long heapAfter = sysInfo.getMem().heapused;
        double usedMemoryBytes = heapAfter - memBefore.heapused;
        double usedMemoryMB = usedMemoryBytes / 1e6;
        String sysInfoAfter = sysInfo.toString();

        executorService.shutdown();
        try
        {
            executorService.awaitTermination(1, TimeUnit.SECONDS);
        } catch (InterruptedException e)
        {
            logger.warn("Problem stopping performance monitor", e);
        }

        logger.info(sysInfoBefore.toString());
        logger.info("Memory used by visualization:" + usedMemoryMB + " MB heapBefore:" + memBefore.heapused +
                " heapAfter:" + heapAfter);
        logger.info("Time used by visualization:" + timeS + "s");
        logger.info(sysInfoAfter);

        if (pool.isPresent())
        {
            // The file name joins the sanitized label and the start time in milliseconds with a
            // plus sign.
            PrintStream out = pool.get().getOutput("performance-summary-" + TextUtil.makeValidFilename(label) + "+" + startTime);
            out.println(label);
            out.println("BEFORE:");
            out.println(sysInfoBefore.toString());
            out.println("AFTER:");
            out.println(sysInfoAfter.toString());
            out.println("Memory used by visualization:" + usedMemoryMB + " MB heapBefore:" + memBefore.heapused +
                    " heapAfter:" + heapAfter);
            out.println("Time used by visualization:" + timeS + "s");
            // This also closes the sampler's stream, since that stream came from the same pool.
            pool.get().closeAll();
        }
    }

    public class PerformanceMonitorRunnable implements Runnable
    {
        private PrintStream out;
        private long startTime;

        /**
         * The runnable is built on the caller thread inside start, so its log file is opened
         * before the thread runs. It receives the monitor's startTime, so its offsets line up with
         * the summary.
         */
        public PerformanceMonitorRunnable(PrintStreamPool pool, long startTime, String label)
        {
            this.startTime = startTime;
            this.out = pool.getOutput("performance-log-" + TextUtil.makeValidFilename(label) + "-" + System.currentTimeMillis());
        }

        @Override
        public void run()
        {
            try
            {
                while (operationIsActive.get())
                {
                    long now = System.currentTimeMillis();
                    SystemInfo.MemDump memDump = new SystemInfo().getMem();
                    long deltaFromStartMs = now - startTime;
                    // Each row is tab-separated: milliseconds since start, then heap used, maximum
                    // and initial in decimal megabytes with one decimal.
                    out.println(deltaFromStartMs + "\t" +
                            TextUtil.getDecimalFormat(1).format(memDump.heapused / 1e6) + "\t" +
                            TextUtil.getDecimalFormat(1).format(memDump.heapmax / 1e6) + "\t" +
                            TextUtil.getDecimalFormat(1).format(memDump.heapinit / 1e6) + "\t"
                    );
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
}

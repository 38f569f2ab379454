/*
 * Supplies antenna types parsed from the .json files in one directory and sorted with
 * AntennaTypeComparator. The parsed list is held through a SoftReference, so the garbage collector
 * may drop it and the next request then re-reads the directory. Reads go through one static
 * single-thread executor shared by every instance, except on macOS, where the caller reads
 * directly. On Windows the constructor queues a preload. A JMX command clears the cache on that
 * same thread.
 */
package com.sellenia.sitesurvey.project.writer;

import com.sellenia.commons.jmx.JmxUtil;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

public class DirectoryAntennaTypeSource implements AntennaTypeSource {

    /**
     * Set by the thread factory each time the pool creates a loader thread. listAntennaTypes reads
     * it to report the thread's stack when a wait times out.
     */
    private static volatile Thread executorThread = null;
    /**
     * With a core size of 0, a maximum of 1 and an unbounded queue, at most one thread runs tasks,
     * one at a time and in submission order. An idle thread ends after 10 seconds, and a new one
     * is created for the next task.
     */
    private static final Executor executor = new ThreadPoolExecutor(0, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            executorThread = new Thread(r, "DirectoryAntennaTypeSource.Loader");
            return executorThread;
        }
    });
    private static final Logger LOGGER = Logger.getLogger(DirectoryAntennaTypeSource.class);

    private final File directory;
    /**
     * A SoftReference to null returns null from get(), so the first read always parses.
     */
    private Reference<List<AntennaType>> cache = new SoftReference<>(null);

    public DirectoryAntennaTypeSource(File directory) {
        if (!directory.isDirectory()) {
            throw new IllegalArgumentException(directory.getAbsolutePath() + " is not a directory");
        }
        this.directory = directory;

        // The clear is submitted to the executor rather than run directly, so it is ordered with
        // any queued reads.
        JmxUtil.INSTANCE.addMBeanValueCallback(new JmxUtil.CommandCallback() {
            @Override
            public boolean invokeInSwingThread() {
                return true;
            }

            @Override
            public void execute() {
                executor.execute(() -> cache.clear());
            }

            @Override
            public String toString() {
                return "Clear antenna type cache";
            }
        });

        // Warms the cache on Windows, so a later listAntennaTypes can return the cached list
        // without parsing.
        if (OS.isWindows()) {
            executor.execute(this::listAntennaTypesSafe);
        }
    }

    @Override
    public List<AntennaType> listAntennaTypes() {
        // On macOS the read runs on the calling thread and bypasses the executor.
        if (OS.isMacOS()) {
            return listAntennaTypesSafe();
        }

        // Read on the loader thread and wait for the result, reporting where it is stuck on timeout
        AtomicReference<List<AntennaType>> retValRef = new AtomicReference<>(null);
        // The caller waits on the latch. countDown sits in finally so the caller is released even
        // if the read throws; it then gets whatever retValRef holds, which is null if nothing was
        // set.
        CountDownLatch latch = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                retValRef.set(listAntennaTypesSafe());
            } finally {
                latch.countDown();
            }
        });
        try {
            // After 5 minutes without a result, the loader thread's current stack is added to the
            // exception message. A placeholder is used if the thread is gone.
            if (!latch.await(5, TimeUnit.MINUTES)) {
                StringBuilder stackTraceString = new StringBuilder();
                if (executorThread != null && executorThread.isAlive()) {
                    StackTraceElement[] stackTrace = executorThread.getStackTrace();
                    for (StackTraceElement ste : stackTrace) {
                        stackTraceString.append(ste.toString());
                        stackTraceString.append("\n");
                    }
                } else {
                    stackTraceString.append("[THREAD UNAVAILABLE]");
                }

                throw new RuntimeException("Antenna reader thread blocked at: \n" + stackTraceString.toString());
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while waiting for antenna reader thread", e);
        }
        return retValRef.get();
    }

    /**
     * Returns the cached list while the soft reference still holds it. Otherwise it parses the
     * directory and replaces the reference, so repeated calls return the same list instance until
     * it is cleared or collected.
     */
    private List<AntennaType> listAntennaTypesSafe() {
        List<AntennaType> cached = cache.get();
        if (cached != null) {
            return cached;
        }
        List<AntennaType> list = parseAntennaTypes(listJsonFiles(directory));
        cache = new SoftReference<>(list);
        return list;
    }

    /**
     * The file name without its extension becomes the antenna name, so "Dipole.json" is read as
     * "Dipole". I/O failures are logged and rethrown as RuntimeException.
     */
    public static AntennaType parseAntennaTypeFromJsonFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            String name = FilenameUtils.getBaseName(file.getName());
            return AntennaTypeParser.parseAntennaType(name, in);
        } catch (FileNotFoundException e) {
            LOGGER.error("Can't find antenna file for parsing", e);
            throw new RuntimeException(e);
        } catch (IOException e) {
            LOGGER.error("An error occurred while attempting to parse antenna json file", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Any Throwable from one file is logged and that file is skipped, so one bad file does not
     * stop the others. Elapsed nanoseconds are divided down to whole milliseconds: 2,500,000 ns is
     * logged as 2 ms.
     */
    private List<AntennaType> parseAntennaTypes(File[] jsonFiles) {
        List<AntennaType> result = new ArrayList<>(jsonFiles.length);
        long time = System.nanoTime();
        for (File file : jsonFiles) {
            try {
                AntennaType antennaType = parseAntennaTypeFromJsonFile(file);
                result.add(antennaType);
            } catch (Throwable e) {
                LOGGER.warn("Unexpected error when reading antenna types from: " + file.getAbsolutePath(), e);
            }
        }
        result.sort(new AntennaTypeComparator("Generic 2.2dBi Omni"));
        LOGGER.info("Read antenna types in: " + (System.nanoTime() - time) / 1000 / 1000 + " ms");
        return result;
    }

    /**
     * Accepts only regular files whose names end in ".json", matched case-sensitively.
     * File.listFiles returns null if the directory cannot be read.
     */
    public static File[] listJsonFiles(File directory) {
        return directory.listFiles(pathname -> pathname.isFile() && pathname.getName().endsWith(".json"));
    }
}

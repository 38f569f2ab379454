/*
 * Runs one ScannerThread per active, non-ESP scanner while scanning is on, and feeds every
 * Scanning those threads produce into the sink. The running flag gates reconciliation:
 * startScanning sets it and builds the threads, and later updates from AvailableScanners start or
 * stop threads to match. stopScanning clears the flag and signals every thread to end. Two JMX
 * callbacks tune a minimum scan duration, and scans that finish faster are padded with a sleep.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.client.esp.EspCardScanner;
import com.sellenia.commons.jmx.JmxUtil;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanning.ScanningSink;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanMonitoringThreadController {

    static final Logger LOGGER = LoggerFactory.getLogger(ScanMonitoringThreadController.class);

    boolean minScanSleepTimeEnabled = true;
    /**
     * Both values are written by the JMX callbacks registered in the constructor and read by
     * scan() on the scanner threads.
     */
    long minScanDurationInMilliSeconds = 15;

    private final ScanningSink sink;
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AvailableScanners availableScanners;
    /**
     * Holds at most one thread per scanner; on stop it is cleared, not joined.
     */
    private final List<ScannerThread> activeThreads = new LinkedList<>();
    private Thread shutdownHook;

    public ScanMonitoringThreadController(ScanningSink sink, AvailableScanners availableScanners) {
        this.sink = sink;
        this.availableScanners = availableScanners;
        // Every change in AvailableScanners triggers a reconciliation of threads against the
        // active set.
        this.availableScanners.addUpdateListener(this::activeScannersChanged);

        JmxUtil.INSTANCE.addMBeanValueCallback(new JmxUtil.BooleanValueCallback() {

            @Override
            public void valueChanged(boolean value) {
                minScanSleepTimeEnabled = value;
            }

            @Override
            public String toString() {
                return "MinScanSleepTimeEnabled";
            }
        });

        JmxUtil.INSTANCE.addMBeanValueCallback(new JmxUtil.LongValueCallback() {

            @Override
            public void valueChanged(long value) {
                minScanDurationInMilliSeconds = value;
            }

            @Override
            public String toString() {
                return "MinScanDuration";
            }
        });

    }

    private void activeScannersChanged() {
        // Updates that arrive while stopped are ignored; startScanning reconciles from scratch
        // once running.
        if (!running.get()) {
            return;
        }
        for (Scanner scanner : availableScanners.getActiveScanners()) {
            // ESP scanners get no scanning thread here
            if (scanner instanceof EspCardScanner) {
                continue;
            }

            boolean found = false;

            for (ScannerThread existingThread : activeThreads) {
                if (existingThread.scanner.equals(scanner)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                LOGGER.debug("Starting scanning thread for scanner: " + scanner.getName());
                ScannerThread scannerThread = new ScannerThread(this,scanner);
                activeThreads.add(scannerThread);
                scannerThread.start();
            }
        }

        // The second pass stops threads whose scanner has left the active set; ESP scanners never
        // got threads, so they never reach this pass.
        for (Iterator<ScannerThread> iterator = activeThreads.iterator(); iterator.hasNext(); ) {
            ScannerThread existingThread = iterator.next();

            boolean found = false;

            for (Scanner scanner : availableScanners.getActiveScanners()) {
                if (existingThread.scanner.equals(scanner)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                LOGGER.debug("Stopping scanning thread for scanner: " + existingThread.scanner.getName());
                iterator.remove();
                existingThread.stop();
            }
        }
    }

    public synchronized void startScanning() {
        // getAndSet makes a second start call a no-op while already running.
        if (!running.getAndSet(true)) {
            activeScannersChanged();
            LOGGER.debug("Started scanning");
        }
    }

    public synchronized void stopScanning() {
        if (running.getAndSet(false)) {
            for(ScannerThread scanner : activeThreads) {
                LOGGER.debug("Stopping scanner thread for scanner: " + scanner.scanner.getName());
                // stop only clears the thread's reference, so each thread exits after its current
                // scan call returns.
                scanner.stop();
            }
            activeThreads.clear();
            LOGGER.debug("Scanning stopped");
        }
    }

    public int getNumberOfActiveThreads() {
        return activeThreads.size();
    }

    public synchronized void shutdown() {
        doShutDown();
        // Without this removal, the hook would call doShutDown again when the JVM exits.
        if (shutdownHook != null) {
            Runtime.getRuntime().removeShutdownHook(shutdownHook);
        }
    }

    void doShutDown() {
        stopScanning();
        LOGGER.debug("Shutting down scanning");
    }

    void scan(Scanner scanner) {
        // Sanity check: If scanner isn't in active scanners, then don't perform scanning.
        if (!availableScanners.isActiveAndValid(scanner)) {
            // The half-second pause keeps a thread for an inactive scanner from spinning in its
            // loop.
            sleepHalfASecond();
            return;
        }

        try {
            long startTimeMillis = System.currentTimeMillis();
            List<Scanning> scanned = scanner.scan();
            long endTimeMillis = System.currentTimeMillis();
            // Example: with the default 15 ms, a scan running from 1000 to 1004 gives a delay of
            // 1000 + 15 - 1004 = 11, so the call lasts at least 15 ms.
            if (minScanSleepTimeEnabled && (endTimeMillis - startTimeMillis) < this.minScanDurationInMilliSeconds) {
            	long now = startTimeMillis;
            	long delay = now + this.minScanDurationInMilliSeconds - endTimeMillis;
            	try {
                	LOGGER.debug(String.format("scan duration (%s) was too short (min %s) sleeping %s", (endTimeMillis - startTimeMillis), this.minScanDurationInMilliSeconds, delay));
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                }
            }
            // Results are pushed only after any padding sleep, in the order the scanner returned
            // them.
            for(Scanning scanning : scanned) {
            	sink.push(scanning);
            }
        } catch (ScanFailedException e) {
            LOGGER.debug("Scan failed: " + e);
            // Pause before the thread's next attempt after a failed scan.
            sleepHalfASecond();
        }
    }

    private void sleepHalfASecond() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
    }

    public boolean isRunning() {
        return running.get();
    }

    public synchronized void installRuntimeShutdownHook() {
        // Installs at most one hook; the hook stops scanning without taking this object's lock.
        if (shutdownHook != null) {
            return;
        }

        shutdownHook = new Thread(new Runnable() {

            public void run() {
                doShutDown();
            }
        });
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }

}

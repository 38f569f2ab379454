/*
 * Runs a repeating scan loop on a single executor thread: each run pulls scannings from the
 * ProxyScanner, pushes them to the ScanningSink, and then resubmits itself. start and stop toggle
 * running and replace activeRunnable under the controller's lock. A runnable exits once it is no
 * longer the active one, so stopping and then starting leaves only the new loop running. Two JMX
 * callbacks can change the minimum scan duration, and switch its enforcement on or off, while the
 * loop runs.
 */
package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.commons.jmx.JmxUtil;
import com.sellenia.sitesurvey.scanning.ScanningSink;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.log4j.Logger;

public class ScannerController {
	private static final Logger LOGGER = Logger.getLogger(ScannerController.class);
	
	private final ExecutorService executorService;
	private final ScanningSink sink;
	private boolean running;
	private boolean shutdownHookInstalled;
	protected Runnable activeRunnable;
    private final ProxyScanner scanner;

    /**
     * Enforcement starts on with a 15 ms minimum; the JMX callbacks registered in the constructor
     * overwrite both fields, and a new value applies from the next scan.
     */
    private boolean minScanSleepTimeEnabled = true;
    private long minScanDurationInMilliSeconds = 15;

	public ScannerController(final ScanningSink sink, final ProxyScanner proxyScanner) {
		this(sink, Executors.newSingleThreadExecutor(new NamedThreadFactory("ScanningThread")), proxyScanner);
	}

	public ScannerController(final ScanningSink sink, final ExecutorService executorService, final ProxyScanner proxyScanner) {
		this.sink = sink;
		this.executorService = executorService;
		this.scanner = proxyScanner;
        JmxUtil.INSTANCE.addMBeanValueCallback(new JmxUtil.BooleanValueCallback() {
            public void valueChanged(boolean value) {
                minScanSleepTimeEnabled = value;
            }
            public String toString() {
                return "MinScanSleepTimeEnabled";
            }
        });
        JmxUtil.INSTANCE.addMBeanValueCallback(new JmxUtil.LongValueCallback() {
            public void valueChanged(long value) {
                minScanDurationInMilliSeconds = value;
            }
            public String toString() {
                return "MinScanDuration";
            }
        });
	}

	public synchronized void start() {
		if (running) return;
		running = true;
		activeRunnable = createRunnable();
		executorService.execute(activeRunnable);
		LOGGER.debug("started");
	}

	/**
	 * Only clears the flags: a scan in progress finishes, and the runnable exits at its next
	 * check. The executor stays alive, so start can be called again.
	 */
	public synchronized void stop() {
		if (!running) return;
		running = false;
		activeRunnable = null;
		LOGGER.debug("stopped");
	}
	
	/**
	 * After this, a runnable that tries to resubmit gets RejectedExecutionException, which its
	 * handler swallows because the executor is shut down.
	 */
	public synchronized void shutdown() {
		stop();
		executorService.shutdown();
		LOGGER.debug("shutdown");
	}

	private Runnable createRunnable() {
		return new Runnable() {

			public void run() {
				synchronized (ScannerController.this) {
					// The anonymous runnable does not override equals, so this is an identity
					// test, and a runnable from an earlier start returns without scanning. Only
					// this check holds the lock; the scan runs outside it, so a slow scan does not
					// block start or stop.
					if (!running || !equals(activeRunnable)) return;
				}
				scan();
				try {
					// Resubmitting instead of looping makes every iteration re-check running and
					// activeRunnable. A rejection is rethrown only while the executor is not shut
					// down.
					executorService.execute(this);
				} catch (RejectedExecutionException e) {
					if (!executorService.isShutdown()) { throw e; }
				}
			}
		};
	}

	private void scan() {
		// While the scanner is invalid, each iteration just waits 500 ms and returns, and the
		// runnable resubmits itself.
		if (!scanner.isValid()) {
			// Sleep a bit so we don't go into busy loop checking if scanner is valid
			sleepHalfASecond();
			return;
		}

        try {
			long startTime = System.currentTimeMillis();
            List<Scanning> results = scanner.scan();
			long endTime = System.currentTimeMillis();
            // Pads short scans up to the minimum; for example, with a 15 ms minimum and a 5 ms
            // scan, it sleeps 15 - 5 = 10 ms. An interrupt cuts the sleep short without error.
            if (minScanSleepTimeEnabled && endTime - startTime < minScanDurationInMilliSeconds) {
				long minEndTime = startTime + minScanDurationInMilliSeconds;
				long sleepTime = minEndTime - endTime;
				try {
					LOGGER.info(String.format("scan duration (%s) was too short (min %s) sleeping %s", 
							endTime - startTime, 
							minScanDurationInMilliSeconds, 
							sleepTime));
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
			}
            // Results are pushed in the order the scanner returned them, after any padding sleep.
            for (Scanning each : results) { 
                sink.push(each); 
            }
        } catch (ScanFailedException e) {
        	LOGGER.warn("Scan failed: "+e);
        	
            // Sleep a bit so we don't retry failing scans in a busy loop
            sleepHalfASecond();
        }
	}

	private void sleepHalfASecond() {
		 try { Thread.sleep(500); } catch (InterruptedException e) {
		 }
	}
	
	public boolean isRunning() {
		return running;
	}

	/**
	 * Registers at most one JVM shutdown hook, which calls shutdown when the process exits.
	 */
	public synchronized void installRuntimeShutdownHook() {
		if (shutdownHookInstalled) return;
		Thread t = new Thread(new Runnable(){
			public void run() {
				ScannerController.this.shutdown();
			} 
		});
		Runtime.getRuntime().addShutdownHook(t);
		shutdownHookInstalled = true;
	}
	
}

package com.sellenia.sitesurvey.scanner;

import com.sellenia.client.ScanFailedException;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.jmx.JmxUtil;
import com.sellenia.commons.jmx.JmxUtil.BooleanValueCallback;
import com.sellenia.commons.jmx.JmxUtil.LongValueCallback;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.sitesurvey.scanning.ScanningSink;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Runs one worker thread per active scanner and pushes every scan's results into the sink. Workers
 * are added and stopped as the active scanner set changes.
 */
public class ScannerController {
	
	static final Logger LOGGER = Logger.getLogger(ScannerController.class);

	private final ScanningSink sink;
	private final AtomicBoolean running = new AtomicBoolean(false);
	private Thread shutdownHook;
	private final List<ScannerThread> activeThreads = new LinkedList<ScannerThread>();
	private final ActiveScanners activeScanners;
	
	/**
	 * This value and the one below are changed at runtime by the JMX callbacks registered in the
	 * constructor.
	 */
	boolean minScanSleepTimeEnabled = true;
	long minScanDurationInMilliSeconds = 15;

	
	public ScannerController(ScanningSink sink, ActiveScanners activeScanners) {
		this.sink = sink;
		this.activeScanners = activeScanners;
		
		activeScanners.addUpdateListener(new UpdateListener() {
			@Override
			public void stateUpdated() {
				activeScannersChanged();
			}
		});
		
		JmxUtil.INSTANCE.addMBeanValueCallback(new BooleanValueCallback() {
		
			public void valueChanged(boolean available) {
				minScanSleepTimeEnabled = available;
			}
		
			@Override
			public String toString() {
				return "MinScanSleepTimeEnabled";
			}
		});
		
		JmxUtil.INSTANCE.addMBeanValueCallback(new LongValueCallback() {
			
			public void valueChanged(long l) {
				minScanDurationInMilliSeconds = l;
			}
			
			@Override
			public String toString() {
				return "MinScanDuration";
			}
		});

	}
	
	/**
	 * There's been a change in the active scanners set. Search if threads already exists, and otherwise start them up.
	 */
	synchronized void activeScannersChanged() {
		if (!running.get()) {
			return;
		}
		// Search the active scanners for threads running them
		for (Scanner scanner : activeScanners.getScanners()) {
			boolean found = false;
			for (ScannerThread thread : activeThreads) {
				if (thread.scanner.equals(scanner)) {
					found = true;
					break;
				}
			}
			// Did not find corresponding thread, so must activate a new one
			if (!found) {
				LOGGER.info("Activating scanner: " + scanner.getName());
				ScannerThread thread = new ScannerThread(scanner);
				activeThreads.add(thread);
				thread.start();
			}
		}
		
		// Search the threads from activeScanners
		Iterator<ScannerThread> iter = activeThreads.iterator();
		while (iter.hasNext()) {
			ScannerThread thread = iter.next();
			boolean found = false;
			for (Scanner scanner : activeScanners.getScanners()) {
				if (thread.scanner.equals(scanner)) {
					found = true;
					break;
				}
			}
			// Did not find corresponding active scanner, so must stop the thread
			if (!found) {
				LOGGER.info("Deactivating scanner: " + thread.scanner.getName());
				// Removed through the iterator so the list can change while it is walked.
				iter.remove();
				// Stopping only clears the worker's thread handle. The worker leaves its loop
				// after its current scan or sleep ends.
				thread.stop();
			}
		}
	}

	/**
	 * Start the controller, allocate threads for the currently active set of scanners.
	 */
	public synchronized void start() {
		// getAndSet makes a second start do nothing until stop has run.
		if (! running.getAndSet(true)) {
			activeScannersChanged();
			
			LOGGER.debug("started");
		}
	}

	public synchronized void stop() {
		if (running.getAndSet(false)) {
			for (ScannerThread thread : activeThreads) {
				LOGGER.info("Stopping scanner: " + thread.scanner.getName());
				thread.stop();
			}
			activeThreads.clear();
			
			LOGGER.debug("stopped");
		}
	}
	
	public int getNumberOfActiveThreads() {
		return activeThreads.size();
	}
	
	public synchronized void shutdown() {
		doShutDown();
		// Expects installRuntimeShutdownHook to have run first, since its hook is removed here.
		Runtime.getRuntime().removeShutdownHook(shutdownHook);
	}

	void doShutDown() {
		stop();
		LOGGER.debug("shutdown");
	}
	
	void scan(Scanner scanner) {
		// An invalid scanner is checked again after 500 ms instead of being scanned.
		if (!activeScanners.isValid(scanner)) {
			sleepHalfASecond();
		} else {
			try {
				long start = System.currentTimeMillis();
				List<Scanning> scannings = scanner.scan();
				long end = System.currentTimeMillis();
				
				// Pads a short scan up to the minimum duration. For example, with a 15 ms minimum
				// and a 4 ms scan, it sleeps 15 - 4 = 11 ms.
				if (minScanSleepTimeEnabled && (end - start) < minScanDurationInMilliSeconds) {
					long sleep = start + minScanDurationInMilliSeconds - end;
					try {
						LOGGER.debug(String.format("scan duration (%s) was too short (min %s) sleeping %s", end - start, minScanDurationInMilliSeconds, sleep));
						// An interrupted sleep is ignored, and the results are still pushed.
						Thread.sleep(sleep);
					} catch (InterruptedException e) {
					}
				}
				for (Scanning scanning : scannings) {
					sink.push(scanning);
				}
			} catch (ScanFailedException e) {
				// This method will be called frequently when scanner has thrown the exception,
				//   so no need to log with INFO level (or WARN or ERROR), but DEBUG simplifies debugging
				LOGGER.debug("Scan failed: " + e);
				// The pause keeps a scanner that keeps failing from retrying in a tight loop.
				sleepHalfASecond();
			}
		}
	}
	
	private void sleepHalfASecond() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
		}
	}

	public boolean isRunning() {
		return running.get();
	}
	
	public synchronized void installRuntimeShutdownHook() {
		// Calling this more than once registers only one hook.
		if (shutdownHook != null) {
			return;
		}
		shutdownHook = new Thread(new Runnable() {
			@Override
			public void run() {
				doShutDown();
			}
		});
		Runtime.getRuntime().addShutdownHook(shutdownHook);
	}

	/**
	 * The worker holds the scanner's monitor for its whole life. A new worker for the same scanner
	 * object therefore waits until the previous one has left its loop.
	 */
	class ScannerThread implements Runnable {
		final Scanner scanner;
		private volatile Thread currThread = null;
		
		public ScannerThread(Scanner scanner) {
			this.scanner = scanner;
		}
		
		void start() {
			currThread = new Thread(this, "ScannerThread-" + scanner.getName());
			currThread.start();
		}
		
		void stop() {
			currThread = null;
		}
		
		@Override
		public void run() {
			synchronized (scanner) {
				// Loop ends once stop clears currThread or start replaces it. volatile makes that
				// write visible to this thread.
				while(Thread.currentThread() == currThread) {
					try {
						ScannerController.this.scan(scanner);
					} catch (Throwable t) {
						LOGGER.error("Unexpected error when scanning from \"" + scanner.getName() + "\", waiting for 5 seconds before retrying", t);
						// In case forever the error, sleep for 5 seconds, so we won't spin in while loop. Still let
						//   it run, as that allows user to reconfigure things to resolve the reported problem
						if (Thread.currentThread() == currThread) {
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								// Intentionally ignored
							}
						}
					}
				}
			}
		}
		
	}

}

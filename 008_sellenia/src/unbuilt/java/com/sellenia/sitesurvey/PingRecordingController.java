/*
 * Ties pinging of the live ping controller's current host to recording. When recording starts, it
 * restarts the ping system from a background executor, retrying every two seconds until a start
 * succeeds or recording stops. When recording stops, it stops pinging. The volatile stopped flag
 * is shared between the listener callbacks and the retry task. The object's monitor makes the
 * post-start check mutually exclusive with recordingStopped.
 */
package com.sellenia.sitesurvey;

import com.sellenia.sitesurvey.model.survey.recording.BaseRecordingBuilderListener;
import com.sellenia.sitesurvey.ping.AddressLookupException;
import com.sellenia.sitesurvey.ping.ConnectException;
import com.sellenia.sitesurvey.ping.InitializationException;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.sitesurvey.ping.SocketException;
import com.sellenia.sitesurvey.ui.ping.PingController;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class PingRecordingController extends BaseRecordingBuilderListener {

	private static final Logger LOGGER = Logger.getLogger(PingRecordingController.class);

	private final PingController livePingController;
	private final PingSystem pingSystem;
	private final Executor executor;
	/**
	 * Starts true, so the retry loop only runs after recordingStarted clears it.
	 */
	private volatile boolean stopped = true;

	public static PingRecordingController create(PingController livePingController, PingSystem pingSystem) {
		return new PingRecordingController(livePingController, pingSystem, Executors.newSingleThreadExecutor());
	}

	public PingRecordingController(PingController livePingController, PingSystem pingSystem, Executor executorService) {
		this.livePingController = livePingController;
		this.pingSystem = pingSystem;
		this.executor = executorService;
	}

	@Override
	public void recordingStarted() {
		final String host = livePingController.getCurrentHost();
		// With no host there is nothing to ping, and the flag and any running ping are left
		// untouched.
		if (host.isEmpty()) {
			return;
		}
		if (pingSystem.isRunning()) {
			pingSystem.stop();
		}
		stopped = false;

		executor.execute(new Runnable() {

			@Override
			public void run() {
				int failureCount = 0;
				while (!stopped) {
					try {
						pingSystem.startPing(host);
						// If recording stopped while startPing was in progress, the ping just
						// started is stopped here. The lock keeps this check from interleaving
						// with recordingStopped.
						synchronized (PingRecordingController.this) {
							if (stopped && pingSystem.isRunning()) {
								pingSystem.stop();
							}
						}
						if (failureCount != 0) {
							LOGGER.info("Ping start succesfull after " + failureCount + " failures");
						}
						// One successful start ends the loop. Each caught failure falls through to
						// the two-second wait and another attempt.
						break;
					} catch (InitializationException e) {
						LOGGER.info("ping system initialization failed");
						failureCount += 1;
					} catch (AddressLookupException e) {
						LOGGER.info("address not found");
						failureCount += 1;
					} catch (SocketException e) {
						LOGGER.info("socket creation failed");
						failureCount += 1;
					} catch (ConnectException e) {
						LOGGER.info("connecting sockets failed");
						failureCount += 1;
					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						// An interrupt is only logged, and the loop keeps retrying while not
						// stopped.
						LOGGER.info("sleeping for next ping start attempt interrupted");
					}
				}
			}
		});
	}

	@Override
	public synchronized void recordingStopped() {
		stopped = true;
		if (pingSystem.isRunning()) {
			pingSystem.stop();
		}
	}

}

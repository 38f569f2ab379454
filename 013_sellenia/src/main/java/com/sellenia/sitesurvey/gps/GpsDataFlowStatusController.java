/*
 * Tracks whether GPS data has arrived within the last two seconds and notifies listeners only when
 * that answer changes. gotData records each arrival. Once started, a scheduled task rechecks every
 * 500 ms, so the status drops to false even when no further data arrives. Notifications run on a
 * separate listener executor, away from the synchronized state. Status changes can originate from
 * the constructor, from start, from gotData and from isDataFlowing.
 */
package com.sellenia.sitesurvey.gps;

import com.domainlanguage.time.Duration;
import com.domainlanguage.time.TimePoint;
import com.domainlanguage.time.TimeSource;
import com.sellenia.accesspoint.BackgroundExecutor;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Provides information on whether NMEA data is flowing from the GPS System to
 * the client.
 * <p>
 * 
 * NMEA data flow is considered to be ongoing if an NMEA data item has been seen
 * within the time windows that has been set up.
 */
public class GpsDataFlowStatusController {

	private final TimeSource timeSource;

	private TimePoint lastDataTimestamp;

	private boolean lastFlowStatus;

	/**
	 * Length of the window in which data must have been seen for flow to count as ongoing.
	 */
	protected final Duration timeWindow = Duration.seconds(2);

	final UpdateSupport updateSupport = new UpdateSupport();

	private final ScheduledExecutorService scheduledExecutorService;

	private final Executor listenerExecutor;

	private ScheduledFuture<?> scheduledTask;
	
	public GpsDataFlowStatusController(TimeSource timeSource) {
		this(timeSource, Executors.newScheduledThreadPool(1), new BackgroundExecutor());
	}

	protected GpsDataFlowStatusController(TimeSource timeSource, ScheduledExecutorService scheduledExecutorService,
			Executor listenerExecutor) {
		this.timeSource = timeSource;
		this.scheduledExecutorService = scheduledExecutorService;
		this.listenerExecutor = listenerExecutor;
		// Seeding the timestamp with now makes the first check report flowing for the first two
		// seconds. Because the field starts false, this also queues an initial change
		// notification.
		lastDataTimestamp = timeSource.now();
		updateFlowStatus();
	}

	public void start() {
		// The first check runs after 500 ms and then repeats every 500 ms; start should be called
		// only once, since a second call replaces the handle that stop cancels.
		scheduledTask = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			public void run() {
				updateFlowStatus();
			}
		}, 500L, 500L, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		if (scheduledTask != null) {
			scheduledTask.cancel(true);
		}
	}

	/**
	 * Cancels the periodic check and then shuts down the executor, after which start can no longer
	 * schedule work.
	 */
	protected void shutdown() {
		stop();
		scheduledExecutorService.shutdown();
	}

	/**
	 * Recomputes against the current time before answering, so the result is fresh even between
	 * scheduled checks.
	 */
	public synchronized boolean isDataFlowing() {
		updateFlowStatus();
		return lastFlowStatus;
	}

	public synchronized void gotData() {
		lastDataTimestamp = timeSource.now();
		updateFlowStatus();
	}

	/**
	 * Example: data at 10.0 s gives true at 11.5 s, since 10.0 is after 9.5. At 12.0 s it gives
	 * false, since 10.0 is not after 10.0. A change from true to false triggers one notification.
	 */
	synchronized void updateFlowStatus() {
		boolean lastFlowStatus = this.lastFlowStatus;
		this.lastFlowStatus = lastDataTimestamp.isAfter(timeSource.now().minus(timeWindow));
		if (this.lastFlowStatus != lastFlowStatus) {
			listenerExecutor.execute(new Runnable() {
				public void run() {
					updateSupport.stateUpdated();
				}
			});
		}
	}

	public synchronized void addStatusListener(UpdateListener listener) {
		updateSupport.addUpdateListener(listener);
	}
}

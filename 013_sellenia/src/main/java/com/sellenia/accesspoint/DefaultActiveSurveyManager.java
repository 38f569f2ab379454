/*
 * Decides when the active survey's ping or throughput test should run, and starts or stops it.
 * Events from the scanner, recording state, associations and settings all go through schedule,
 * which queues evaluateState on one shared background thread. evaluateState checks scanning,
 * interface availability, associations, survey mode, auto-start mode and host, then calls the
 * start or stop helpers. The helpers notify listeners and configure PingSystem or
 * ThroughputRunner, and the pingRunning and throughputRunning flags make each stop act once per
 * start. A manual start sets startRequested, so an evaluation with MANUAL auto-start leaves the
 * hand-started test running.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.concurrency.NamedThreadFactory;
import com.sellenia.commons.os.OS;
import com.sellenia.iperf.common.IperfVersion;
import com.sellenia.sitesurvey.model.survey.recording.RecordingBuilder;
import com.sellenia.sitesurvey.model.survey.recording.ping.Association;
import com.sellenia.sitesurvey.model.survey.recording.ping.Host;
import com.sellenia.sitesurvey.model.survey.recording.ping.NullAssociation;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyDirection;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyMode;
import com.sellenia.sitesurvey.model.survey.recording.throughput.ActiveSurveyProtocol;
import com.sellenia.sitesurvey.model.survey.recording.throughput.DefaultThroughputSession;
import com.sellenia.sitesurvey.ping.PingSystem;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.scanner.ScannerService;
import com.sellenia.sitesurvey.scanning.ApplicationScanningState;
import com.sellenia.sitesurvey.survey.recorder.ActiveSurveyRecordingState;
import com.sellenia.sitesurvey.survey.recorder.SurveyRecordingState;
import com.sellenia.sitesurvey.windows.RoutingTable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class DefaultActiveSurveyManager implements ActiveSurveyController {
    private static final Logger LOG = Logger.getLogger(ActiveSurveyController.class);
    /**
     * A single thread shared by every instance, so evaluations never overlap; a refresh queued
     * during an evaluation runs after it finishes.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("DefaultActiveSurveyManager.Executor"));
    final ActiveSurveySettings configuration;
    /**
     * Copy-on-write so the forwarders and the executor thread can iterate while other threads add
     * or remove listeners, without ConcurrentModificationException.
     */
    final List<ActiveSurveyListener> listeners = new CopyOnWriteArrayList<>();
    private final RecordingBuilder recordingBuilder;
    private final PingSystem pingSystem;
    private final ThroughputRunner iperfController;
    private final AssociationSource associationMonitor;
    private final ScannerService scannerService;
    private final ActiveSurveyRecordingState recordingState;
    private final ApplicationScanningState applicationScanningState;
    // Set when the user started the survey by hand, so automatic evaluation leaves it running
    private final AtomicBoolean startRequested = new AtomicBoolean(false);
    /**
     * True between startPing and stopPing; it tracks what this manager started, not whether
     * pingSystem itself reports running.
     */
    private final AtomicBoolean pingRunning = new AtomicBoolean(false);
    /**
     * True between startThroughput and stopThroughput, set only once the host and port have
     * parsed.
     */
    private final AtomicBoolean throughputRunning = new AtomicBoolean(false);
    /**
     * Monitor for the handshake in which waitForStateUpdate waits and evaluateState notifies when
     * it finishes.
     */
    private final Object lock = new Object();
    /**
     * Written by ActiveSurveyPingForwarder when the ping system starts or stops, and read when
     * forwarding results; null when no ping is active.
     */
    RemoteHost remoteHost = null;
    /**
     * The last queued evaluation; schedule cancels it before queueing a new one.
     */
    private ScheduledFuture<?> pendingUpdate = null;

    public DefaultActiveSurveyManager(RecordingBuilder recordingBuilder, PingSystem pingSystem, ThroughputRunner iperfController, AssociationSource associationMonitor, ActiveSurveyRecordingState recordingState, ScannerService scannerService, SystemSettings settings, ApplicationScanningState applicationScanningState) {
        this.recordingBuilder = recordingBuilder;
        this.pingSystem = pingSystem;
        this.iperfController = iperfController;
        this.associationMonitor = associationMonitor;
        this.recordingState = recordingState;
        this.scannerService = scannerService;
        this.applicationScanningState = applicationScanningState;
        this.configuration = new ActiveSurveySettings(settings);
        // The forwarders and handlers registered here call back into package-private members:
        // listeners, remoteHost, configuration, refreshNow and scheduleRefresh.
        pingSystem.addPingListener(new ActiveSurveyPingForwarder(this, recordingBuilder));
        iperfController.addResultListener(new ThroughputForwarder(this, recordingBuilder));
        associationMonitor.addListener(new AssociationChangeHandler(this));
        this.configuration.getUpdates().addUpdateListener(new ConfigurationUpdateHandler(this, pingSystem));
        // Scanner updates are debounced by one second, recording-state changes evaluate at once,
        // and scanning-state changes block the notifying thread until evaluation finishes.
        scannerService.addUpdateListener(this::scheduleRefresh);
        recordingState.stateProperty().addListener((value, oldState, newState) -> this.refreshNow());
        applicationScanningState.addStateListener(this::waitForStateUpdate);
        // Fills a blank ping host before the first evaluation, which runs about one second after
        // construction.
        this.applyDefaultRoute();
        this.scheduleRefresh();
    }

    /**
     * Returns null when no adapter MAC is configured. Otherwise it uses that adapter's
     * association, falling back to the monitor's active association when the map has no entry or
     * holds NullAssociation.
     */
    Association currentAssociation() {
        if (this.configuration.getAdapterMac() != null) {
            Association association = this.associationMonitor.getAssociations().get(this.configuration.getAdapterMac());
            if (association == null || NullAssociation.INSTANCE.equals(association)) {
                return this.associationMonitor.getActiveAssociation();
            }
            return association;
        }
        return null;
    }

    /**
     * Acts only when at least one association exists and the ping host is null or empty, so a host
     * that is already set is left alone. Windows takes the first default route and returns false
     * if there is none. macOS copies the default router, associations and interface name from the
     * monitor, which must then be an OsxAssociationMonitor or the cast throws. Other systems
     * return false. True tells the caller that a host was written and a refresh is due.
     */
    boolean applyDefaultRoute() {
        if (!this.associationMonitor.getAssociations().isEmpty() && (this.configuration.getPingHost() == null || this.configuration.getPingHost().isEmpty())) {
            if (OS.isWindows()) {
                List<Host.IPv4> ipList = RoutingTable.listDefaultRoutes();
                if (ipList.size() >= 1) {
                    this.configuration.setPingHost(ipList.get(0).getAddressAsString(), false);
                    return true;
                }
            } else if (OS.isMacOS()) {
                this.configuration.setPingHost(((OsxAssociationMonitor) this.associationMonitor).getDefaultRouter(this.configuration.getAdapterMac()), false);
                this.configuration.setAssociations(((OsxAssociationMonitor) this.associationMonitor).getAssociations());
                this.configuration.setSurveyName(((OsxAssociationMonitor) this.associationMonitor).getAssociationInterface(this.configuration.getAdapterMac()));
                return true;
            }
        }
        return false;
    }

    @Override
    public void addListener2(ActiveSurveyListener activeSurveyListener) {
        this.listeners.add(activeSurveyListener);
    }

    @Override
    public void removeListener(ActiveSurveyListener activeSurveyListener) {
        this.listeners.remove(activeSurveyListener);
    }

    @Override
    public ActiveSurveySettings getConfiguration() {
        return this.configuration;
    }

    /**
     * Queues an immediate evaluation and blocks the caller on lock for up to 60 seconds until the
     * finally block of evaluateState notifies. Scheduling while holding lock means the executor
     * cannot reach notifyAll before wait is entered, and wait releases lock so the executor can
     * then enter its synchronized block.
     */
    private void waitForStateUpdate() {
        synchronized (this.lock) {
            this.schedule(0L);
            try {
                long nanos = System.nanoTime();
                this.lock.wait(60000L);
                if (System.nanoTime() - nanos > 50000000000L) {
                    LOG.error("Timed out while waiting for active survey state to be updated.");
                }
            } catch (InterruptedException e) {
                LOG.error("Interrupted while waiting for active survey state to be updated.", e);
            }
        }
    }

    /**
     * Runs an evaluation as soon as the executor is free, replacing any pending delayed one.
     */
    void refreshNow() {
        this.schedule(0L);
    }

    /**
     * Each call cancels the pending run and queues a new one one second later. A burst of updates
     * therefore produces one evaluation, one second after the last update.
     */
    void scheduleRefresh() {
        this.schedule(1000L);
    }

    /**
     * cancel(false) drops a queued run but lets one that is already executing finish.
     */
    private void schedule(long delayMillis) {
        if (this.pendingUpdate != null) {
            this.pendingUpdate.cancel(false);
        }
        this.pendingUpdate = executor.schedule(() -> this.evaluateState(), delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Each failed precondition leaves both flags false and autoStart MANUAL. In PING mode, ping
     * runs only if a ping host is set and auto-start is either ALWAYS or another non-MANUAL mode
     * while recording is active. IPERF2 and IPERF3 apply the same rule with the throughput
     * settings.
     */
    private void evaluateState() {
        try {
            boolean pingShouldRun = false;
            boolean throughputShouldRun = false;
            AutoStartMode autoStart = AutoStartMode.MANUAL;
            // If scanning is off, no interface is usable for active survey, or there are no
            // associations, nothing starts automatically.
            if (!this.applicationScanningState.getState()) {
                pingShouldRun = false;
            } else if (!this.scannerService.hasInterfaceAvailableForActiveSurvey()) {
                pingShouldRun = false;
            } else if (this.associationMonitor.getAssociations().isEmpty()) {
                pingShouldRun = false;
            } else {
                ActiveSurveyMode mode = this.configuration.getSurveyMode();
                if (mode == ActiveSurveyMode.PING) {
                    pingShouldRun = true;
                    autoStart = this.configuration.getPingAutoStart();
                    if (autoStart == AutoStartMode.MANUAL) {
                        pingShouldRun = false;
                    } else if (this.configuration.getPingHost() == null || this.configuration.getPingHost().isEmpty()) {
                        pingShouldRun = false;
                    } else {
                        pingShouldRun = autoStart == AutoStartMode.ALWAYS ? true : this.recordingState.getState() == SurveyRecordingState.RECORDING_ACTIVE;
                    }
                } else if (mode == ActiveSurveyMode.IPERF2 || mode == ActiveSurveyMode.IPERF3) {
                    throughputShouldRun = true;
                    autoStart = this.configuration.getThroughputAutoStart();
                    if (autoStart == AutoStartMode.MANUAL) {
                        throughputShouldRun = false;
                    } else if (this.configuration.getThroughputHost() == null || this.configuration.getThroughputHost().isEmpty()) {
                        throughputShouldRun = false;
                    } else {
                        throughputShouldRun = autoStart == AutoStartMode.ALWAYS ? true : this.recordingState.getState() == SurveyRecordingState.RECORDING_ACTIVE;
                    }
                }
            }
            // An automatic start clears startRequested, so a later evaluation stops the test once
            // the conditions fail.
            if (pingShouldRun) {
                this.startRequested.set(false);
                this.startPing();
            } else if (this.pingSystem.isRunning() && (this.configuration.getSurveyMode() != ActiveSurveyMode.PING || autoStart != AutoStartMode.MANUAL || !this.startRequested.get())) {
                this.stopPing();
            }
            if (throughputShouldRun) {
                this.startRequested.set(false);
                this.startThroughput();
            } else if (this.configuration.getSurveyMode() != ActiveSurveyMode.IPERF2 && this.configuration.getSurveyMode() != ActiveSurveyMode.IPERF3 || autoStart != AutoStartMode.MANUAL || !this.startRequested.get()) {
                this.stopThroughput();
            }
        } finally {
            // Notifies in finally so a thread in waitForStateUpdate wakes even when the evaluation
            // throws.
            synchronized (this.lock) {
                this.lock.notifyAll();
            }
        }
    }

    /**
     * Called on every positive evaluation: listeners hear pingStarting each time and the host is
     * set again, but the ping system is started only when it is not already running.
     */
    private void startPing() {
        this.pingRunning.set(true);
        for (ActiveSurveyListener activeSurveyListener : this.listeners) {
            activeSurveyListener.pingStarting();
        }
        this.pingSystem.setHost(this.configuration.getPingHost());
        if (!this.pingSystem.isRunning()) {
            LOG.info("Starting ping system for host: " + this.configuration.getPingHost());
            this.pingSystem.start();
        }
    }

    /**
     * getAndSet limits stopping to once per run: when pingRunning was already false, listeners and
     * pingSystem.stop are skipped even if pingSystem still runs.
     */
    private void stopPing() {
        if (this.pingRunning.getAndSet(false)) {
            for (ActiveSurveyListener activeSurveyListener : this.listeners) {
                activeSurveyListener.pingStopping();
            }
            LOG.info("Stopping ping system.");
            this.pingSystem.stop();
        }
    }

    /**
     * Reads the throughput host from settings, splits off an optional port, pushes every iperf
     * option to the runner and starts the runner if it is idle. A blank host or a bad port returns
     * before any flag or listener change.
     */
    private void startThroughput() {
        String host = this.configuration.getThroughputHost();
        int port = -1;
        if (host == null || host.isEmpty()) {
            LOG.warn("No throughput host configured.");
            return;
        }
        // The host may carry a port as "host:port" (58 is ':')
        int colonIndex = host.indexOf(58);
        if (colonIndex != -1) {
            // "srv:5201" gives host "srv" and port 5201. With no colon the port stays -1. A
            // non-numeric port leaves the session unstarted.
            try {
                port = Integer.parseInt(host.substring(colonIndex + 1));
            } catch (NumberFormatException e) {
                LOG.error("Invalid port in throughput host: " + host, e);
                return;
            }
            host = host.substring(0, colonIndex);
        }
        // The flag is set before listeners are told, so isRunning is already true inside their
        // throughputStarting callbacks.
        this.throughputRunning.set(true);
        for (ActiveSurveyListener activeSurveyListener : this.listeners) {
            activeSurveyListener.throughputStarting();
        }
        this.iperfController.setBindMac(this.configuration.getAdapterMac(), false);
        if (this.configuration.getSurveyMode() == ActiveSurveyMode.IPERF2) {
            this.iperfController.setVersion(IperfVersion.IPERF2, false);
        } else {
            this.iperfController.setVersion(IperfVersion.IPERF3, false);
        }
        this.iperfController.setHost(host, false);
        this.iperfController.setPort(port, false);
        this.iperfController.setProtocol(this.configuration.getProtocol(), false);
        int bufferLength = 0;
        long rateLimit = 0L;
        int timeLimitSeconds = 0;
        int streams = 0;
        ActiveSurveyDirection direction = null;
        // TCP uses the TCP settings; any other protocol uses the UDP ones.
        if (this.configuration.getProtocol() == ActiveSurveyProtocol.TCP) {
            direction = this.configuration.getTcpDirection();
            bufferLength = this.configuration.getTcpBufferLength();
            rateLimit = this.configuration.getTcpDataRate();
            timeLimitSeconds = this.configuration.getTcpCycle();
            streams = this.configuration.getTcpParallelStreams();
        } else {
            direction = this.configuration.getUdpDirection();
            bufferLength = this.configuration.getUdpBufferLength();
            rateLimit = this.configuration.getUdpDataRate();
            timeLimitSeconds = this.configuration.getUdpCycle();
            streams = this.configuration.getUdpParallelStreams();
        }
        this.iperfController.setDirection(direction, false);
        this.iperfController.setBufferSize(bufferLength, false);
        this.iperfController.setRateLimit(rateLimit, false);
        this.iperfController.setTimeLimitSeconds(timeLimitSeconds, false);
        this.iperfController.setNumberOfStreams(streams, false);
        // When the runner is already running, only the setters above are applied. The session is
        // recorded and the runner started only when it is idle.
        if (!this.iperfController.isRunning()) {
            this.recordingBuilder.activeSurveyThroughputSessionStarted(new DefaultThroughputSession(this.configuration.getSurveyMode(), host, port, bufferLength, streams, timeLimitSeconds, direction, this.configuration.getProtocol(), rateLimit, Collections.emptyList()));
            LOG.info("Starting throughput session for host: " + host);
            this.iperfController.start();
        }
    }

    private void stopThroughput() {
        if (this.throughputRunning.getAndSet(false)) {
            LOG.info("Stopping throughput session.");
            for (ActiveSurveyListener activeSurveyListener : this.listeners) {
                activeSurveyListener.throughputStopping();
            }
            this.iperfController.stop();
        }
    }

    /**
     * Manual start. startRequested is set first so that a later evaluation with MANUAL auto-start
     * keeps the test; in modes other than PING, IPERF2 and IPERF3 only the flag changes.
     */
    @Override
    public void start() {
        this.startRequested.set(true);
        ActiveSurveyMode mode = this.configuration.getSurveyMode();
        if (mode == ActiveSurveyMode.PING) {
            this.startPing();
        } else if (mode == ActiveSurveyMode.IPERF2 || mode == ActiveSurveyMode.IPERF3) {
            this.startThroughput();
        }
    }

    /**
     * Clears startRequested so later evaluations do not keep a hand-started test alive, then stops
     * both tests; each stop does nothing if that test is not flagged as running.
     */
    @Override
    public void stop() {
        this.startRequested.set(false);
        this.stopPing();
        this.stopThroughput();
    }

    /**
     * Reflects the manager's own flags, so a test counts as running from its start call, before
     * the ping system or runner reports anything.
     */
    @Override
    public boolean isRunning() {
        return this.pingRunning.get() || this.throughputRunning.get();
    }

    /**
     * Stops throughput and ping through the flagged helpers, then shuts the ping system down.
     */
    @Override
    public void shutdown() {
        this.stopThroughput();
        this.stopPing();
        this.pingSystem.shutdown();
    }
}

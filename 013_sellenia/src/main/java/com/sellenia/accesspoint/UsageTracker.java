/*
 * Tracks the periods in which the user is active with a program that is not NOT_ACTIVATED, and
 * stores them as DeviceActivity entries in a locked JSON usage file. Changes to user activity and
 * activation state trigger refresh on one shared background thread. refresh opens a session, saves
 * it, or ends it. saveSession merges the running session into an overlapping entry of the same
 * product, or adds a new one. When a session ends, and when sendSessionUsage is called, entries
 * that ended more than 30 minutes ago are reported to the cloud and removed from the file. Entries
 * that could not be sent are kept for a later try.
 */
package com.sellenia.accesspoint;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.project.CloudService;
import com.sellenia.support.ActiveUsageReport;
import com.sellenia.support.DeviceActivity;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Records the periods in which the user works with an activated program in the usage file and
 * sends the ended ones to the licence server. All work runs on one background thread.
 */
public class UsageTracker {
    private static final Logger log = Logger.getLogger(UsageTracker.class);

    /**
     * Static and single-threaded, so refresh, periodic saves and reports of all instances run one
     * after another; sessionStart and scheduledUpdate are therefore only touched by this thread.
     * It is a daemon thread, so it does not keep the JVM alive.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Usage tracker");
        thread.setDaemon(true);
        return thread;
    });

    private final CloudService cloudService;
    private final ActivationManager activationManager;
    private final SessionTracker sessionTracker;
    private final LockableFile usageFile;
    private final Supplier<OffsetDateTime> clock;
    private final Supplier<String> deviceId;
    private final Supplier<String> product;
    private final Supplier<String> connectedSidekick;

    /**
     * Null while no session runs; saveSession does nothing while it is null.
     */
    private OffsetDateTime sessionStart = null;
    /**
     * Read only by refresh, so enabling has an effect at the next refresh, not at once.
     */
    private boolean enabled = false;
    private ScheduledFuture<?> scheduledUpdate;

    public UsageTracker(CloudService cloudService, ActivationManager activationManager, SessionTracker sessionTracker,
            LockableFile usageFile, Supplier<OffsetDateTime> clock, Supplier<String> deviceId,
            Supplier<String> product, Supplier<String> connectedSidekick) {
        this.cloudService = cloudService;
        this.activationManager = activationManager;
        this.sessionTracker = sessionTracker;
        this.usageFile = usageFile;
        this.clock = clock;
        this.deviceId = deviceId;
        this.product = product;
        this.connectedSidekick = connectedSidekick;

        // Each change to user activity or activation state, and the construction itself, queues a
        // refresh.
        sessionTracker.activeProperty().addListener((observable, oldValue, newValue) -> runInBackground(this::refresh));
        activationManager.activationStateProperty().addListener((observable, oldValue, newValue) -> runInBackground(this::refresh));
        runInBackground(this::refresh);
    }

    /**
     * From now on a running session is saved every ten minutes.
     */
    public void enableReporting() {
        enabled = true;
    }

    /**
     * Sends the ended sessions of the usage file without waiting.
     */
    public void sendSessionUsage() {
        runInBackground(() -> {
            try {
                // The file lock is held across loading, sending and any save, so the file is read
                // and rewritten as one step.
                usageFile.withLock(() -> reportEndedSessions(load(), false));
            } catch (IOException e) {
                log.warn("Failed to send session usage", e);
            }
        });
    }

    /**
     * Catches every Throwable so a failing task is logged; without this, an exception thrown in a
     * task submitted by execute would end up with the executor's thread handler.
     */
    private void runInBackground(Runnable runnable) {
        scheduler.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                log.error("Unexpected exception", e);
            }
        });
    }

    /**
     * A session runs while the user is active and the program is activated.
     */
    private void refresh() {
        // Any activation state other than NOT_ACTIVATED counts, so a session keeps running in the
        // other states.
        boolean active = sessionTracker.activeProperty().get()
                && activationManager.getActivationState() != ActivationState.NOT_ACTIVATED;
        if (active) {
            // The first active refresh only records the start; later active refreshes, for example
            // after an activation state change, save the running session.
            if (sessionStart == null) {
                sessionStart = clock.get();
            } else {
                saveSession(false);
            }
            if (enabled && scheduledUpdate == null) {
                // Scheduled at most once per session, with a fixed 10-minute delay and the first
                // save 10 minutes after scheduling; it runs on the same thread as refresh.
                scheduledUpdate = scheduler.scheduleWithFixedDelay(() -> saveSession(false), 10, 10, TimeUnit.MINUTES);
            }
        } else if (sessionStart != null) {
            if (scheduledUpdate != null) {
                // Cancelled before the final save; the final save must come before sessionStart is
                // cleared, because saveSession returns early on null.
                scheduledUpdate.cancel(false);
                scheduledUpdate = null;
            }
            saveSession(true);
            sessionStart = null;
        }
    }

    /**
     * Merges the running session into the usage file; at its end the ended sessions are sent.
     */
    private void saveSession(boolean ended) {
        if (sessionStart == null) {
            return;
        }
        // State and time are read once, so the whole merge uses the same end time.
        ActivationState state = activationManager.getActivationState();
        OffsetDateTime now = clock.get();
        try {
            usageFile.withLock(() -> {
                ActiveUsageReport usages = load();
                // An entry overlaps when it starts no later than now and ends no earlier than the
                // session start, for the same product; for example, an entry from 10:00 to 10:20
                // matches a session that runs from 10:15 to 10:30. Only one match is used.
                Optional<DeviceActivity> existing = usages.getActiveUsages().stream()
                        .filter(candidate -> !candidate.getActiveFrom().isAfter(now)
                                && !candidate.getActiveTo().isBefore(sessionStart)
                                && Objects.equals(candidate.getProduct(), product.get()))
                        .findAny();
                DeviceActivity activity;
                if (existing.isPresent()) {
                    activity = existing.get();
                    // The match is widened to cover the session and is never shrunk; in the
                    // example it becomes 10:00 to 10:30.
                    if (activity.getActiveFrom().isAfter(sessionStart)) {
                        activity.setActiveFrom(sessionStart);
                    }
                    if (activity.getActiveTo().isBefore(now)) {
                        activity.setActiveTo(now);
                    }
                } else {
                    activity = new DeviceActivity();
                    activity.setActiveFrom(sessionStart);
                    activity.setActiveTo(now);
                    activity.setDeviceId(deviceId.get());
                    activity.setProduct(product.get());
                    activity.setDeviceOs(OS.getOsNameAndArch());
                    activity.setDeviceModel(HostInfo.getSystemDescription());
                    activity.setDeviceMemory(HostInfo.getMemoryGb());
                    activity.setDeviceProcessors(HostInfo.getProcessorName());
                    // New entries start as offline, and a save in state ACTIVATED clears the flag;
                    // no code sets it back to true.
                    activity.setOffline(true);
                    usages.getActiveUsages().add(activity);
                }
                // Overwritten on every save with the Sidekick that is connected at that moment.
                activity.setConnectedSidekick(connectedSidekick.get());
                if (state == ActivationState.ACTIVATED) {
                    activity.setOffline(false);
                }
                if (ended) {
                    // Passing true makes sure the merged entry is written even when nothing is
                    // sent.
                    reportEndedSessions(usages, true);
                } else {
                    save(usages);
                }
            });
        } catch (IOException e) {
            log.warn("Session update failed", e);
        }
    }

    /**
     * Sends the sessions that ended more than 30 minutes ago and removes them once sent. Unsent
     * ones stay in the file for a later try.
     */
    private void reportEndedSessions(ActiveUsageReport usages, boolean save) throws IOException {
        // Example: now 12:00 gives a cutoff of 11:30, so an entry that ended at 11:20 is sent and
        // one that ended at 11:45 is not. The session that just ended has activeTo equal to now,
        // so it is never sent in the same call.
        OffsetDateTime cutoff = clock.get().minus(30, ChronoUnit.MINUTES);
        List<DeviceActivity> ended = usages.getActiveUsages().stream()
                .filter(activity -> activity.getActiveTo().isBefore(cutoff))
                .collect(Collectors.toList());
        try {
            if (!ended.isEmpty()) {
                // All ended entries go in one report and are removed only after reportUsage
                // returns.
                cloudService.reportUsage(new ActiveUsageReport(ended));
                usages.getActiveUsages().removeAll(ended);
                save = true;
            }
        } catch (CloudStorageException e) {
            // AUTH_ERROR is swallowed and the entries are kept; other cloud errors become an
            // IOException, which the caller logs as a warning.
            if (e.getErrorCode() != ErrorCode.AUTH_ERROR) {
                throw new IOException("Cloud error when reporting active use sessions", e);
            }
        } catch (IOException e) {
            // A failed connection is expected, for example when offline, so it is logged at debug
            // level and the entries stay.
            log.debug("Could not connect to cloud to report active use sessions", e);
        } finally {
            // Runs on every path, including the error paths, so a merged session is not lost; from
            // sendSessionUsage the file is rewritten only when entries were sent.
            if (save) {
                save(usages);
            }
        }
    }

    /**
     * An unreadable file reads as no sessions.
     */
    private ActiveUsageReport load() {
        // A missing file, unreadable JSON or a null result all read as an empty report; the next
        // save then writes only what was merged after that.
        try (InputStreamReader reader = new InputStreamReader(usageFile.openInputStream(), StandardCharsets.UTF_8)) {
            ActiveUsageReport usages = ActiveUsageReport.fromReader(reader);
            return usages == null ? new ActiveUsageReport() : usages;
        } catch (Exception e) {
            log.error("Failed to read usage sessions", e);
            return new ActiveUsageReport();
        }
    }

    private void save(ActiveUsageReport usages) throws IOException {
        // The whole file is replaced by the report's JSON in UTF-8.
        try (OutputStream out = usageFile.openOutputStream()) {
            out.write(usages.toJson().getBytes(StandardCharsets.UTF_8));
        }
    }
}

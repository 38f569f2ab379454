/*
 * Tracks how long the application is in active use and uploads finished usage periods to the cloud
 * service. Changes to the login session or activation state trigger refresh, which starts a period
 * or extends the stored one. When the state turns inactive, it merges the final interval and
 * reports. The periods are kept as JSON in SessionStorage, and every read-modify-write happens
 * inside storage.transact. An entry is uploaded and removed only once it ended more than 30
 * minutes ago, so a restart soon after a pause extends the same entry.
 */
package com.sellenia.support;

import com.sellenia.client.CloudStorageException;
import com.sellenia.client.ErrorCode;
import com.sellenia.commons.os.OS;
import com.sellenia.sitesurvey.project.CloudService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;

import org.docx4j.com.google.common.base.Objects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageReporter {
    private static final Logger log = LoggerFactory.getLogger(UsageReporter.class);
    /**
     * Shared by all instances: it is the default executor and also runs the delayed report task.
     */
    private final static ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();

    private final Executor executor;
    private final CloudService cloudService;
    private final ReportingHooks tracker;
    private final ActivationService activation;
    private final UserSessionMonitor authState;
    private final SessionStorage storage;
    private final Supplier<OffsetDateTime> clock;
    private final Supplier<String> appVersion;
    private final Supplier<String> projectId;
    private final Supplier<String> deviceId;
    private final Runnable reportTask;
    /**
     * Null means no active period; otherwise it holds the instant the current period began.
     */
    private OffsetDateTime sessionStart = null;
    /**
     * Until enableReporting is called, refresh never schedules the delayed update.
     */
    private boolean enabled = false;
    private ScheduledFuture<?> scheduledTask;

    public UsageReporter(CloudService cloudService, ReportingHooks tracker, ActivationService activation,
                         UserSessionMonitor authState, SessionStorage storage, Supplier<OffsetDateTime> clock,
                         Supplier<String> appVersion, Supplier<String> currentProject, Supplier<String> deviceId) {
        // With this constructor every background task runs on the single shared scheduler thread,
        // so refresh and the updates run one at a time.
        this(scheduler, cloudService, tracker, activation, authState, storage, clock, appVersion, currentProject, deviceId);
    }

    public UsageReporter(Executor executor, CloudService cloudService, ReportingHooks tracker, ActivationService activation,
                         UserSessionMonitor authState, SessionStorage storage, Supplier<OffsetDateTime> clock,
                         Supplier<String> appVersion, Supplier<String> currentProject, Supplier<String> deviceId) {
        this.executor = executor;
        this.cloudService = cloudService;
        this.tracker = tracker;
        this.activation = activation;
        this.authState = authState;
        this.storage = storage;
        this.clock = clock;
        this.appVersion = appVersion;
        this.projectId = currentProject;
        this.deviceId = deviceId;
        // The scheduled task does not touch storage itself; it hands updateSession to the
        // executor.
        this.reportTask = () -> runInBackground(this::updateSession);

        // Both listeners, and the initial call below, only queue refresh in the background, so a
        // state change never blocks the thread that fired it.
        authState.sessionActiveProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            runInBackground(this::refresh);
        });

        activation.stateProperty().addListener((observable, oldValue, newValue) -> {
            runInBackground(this::refresh);
        });

        runInBackground(this::refresh);
    }

    public void enableReporting() {
        enabled = true;
    }

    /**
     * Reports the ended usage sessions in a non-blocking manner.
     */
    public void reportSessionUsage() {
        // Passes save=false, so the file is rewritten only if reported entries are removed.
        runInBackground(() -> {
            try {
                storage.transact(() -> {
                    reportActiveSessions(loadSessions(), false);
                });
            } catch (IOException e) {
                log.warn("Failed to send session usage", e);
            }
        });
    }

    /**
     * Catches every Throwable and logs it, so a failing task does not throw into the executor.
     */
    protected void runInBackground(Runnable runnable) {
        executor.execute(() -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                log.error("Unexpected exception", e);
            }
        });
    }

    /**
     * Use counts as active only while the login session is active and the product is not
     * NOT_ACTIVATED.
     */
    protected void refresh() {
        boolean sessionActive = authState.sessionActiveProperty().get()
                && activation.getState() != ActivationState.NOT_ACTIVATED;

        if (sessionActive) {
            // The first active refresh only records the start time; later ones merge the interval
            // so far into storage.
            if (sessionStart == null) {
                sessionStart = clock.get();
            } else {
                updateSession();
            }

            if (enabled) {
                // This is a one-shot schedule ten minutes ahead, not a repeating one; each active
                // refresh schedules another.
                scheduledTask = scheduler.schedule(reportTask, 10, TimeUnit.MINUTES);
            }
        } else {
            if (sessionStart != null) {
                if (scheduledTask != null) {
                    scheduledTask.cancel(false);
                    scheduledTask = null;
                }
                // The period is ended only if one was started, and any pending update is cancelled
                // first so it cannot write after the final report.
                endSessionSafely();
            }
        }
    }

    /**
     * Merges the current period into storage and writes it back. Failures are only logged.
     */
    private void updateSession() {
        try {
            withSessions((usages, save) -> {
                if (save) {
                    saveSessions(usages);
                }
            });
        } catch (IOException e) {
            log.warn("Session update failed", e);
        }
    }

    private void saveSessions(ActiveUsageReport usages) throws IOException {
        try (OutputStream stream = storage.openOutputStream()) {
            stream.write(usages.toJson().getBytes(Charset.forName("UTF-8")));
        }
    }

    /**
     * Returns an empty report when storage holds nothing readable, whether the parser returns null
     * or reading throws.
     */
    private ActiveUsageReport loadSessions() {
        try (InputStreamReader reader = new InputStreamReader(
                storage.openInputStream(), Charset.forName("UTF-8"))) {
            ActiveUsageReport registration = ActiveUsageReport.fromReader(reader);
            if (registration == null) {
                registration = new ActiveUsageReport();
            }
            return registration;
        } catch (Exception e) {
            log.error("Failed to read usage sessions", e);
            return new ActiveUsageReport();
        }
    }

    /**
     * Loads the stored report and merges the current period into it, then passes the report and
     * its save flag to the callback within the same transaction.
     */
    private void withSessions(UsageCallback callback) throws IOException {
        ActivationState state = activation.getState();
        // The state and the time are read once, before the transaction, so the overlap test and
        // the updated end use the same instant.
        OffsetDateTime time = clock.get();

        storage.transact(() -> {
            ActiveUsageReport usages = loadSessions();

            boolean save = false;
            // With no running period nothing is merged and save stays false.
            if (sessionStart != null) {
                save = true;

                // Find an overlapping activity for this product
                Optional<DeviceActivity> existing = usages.getActiveUsages().stream()
                        .filter(candidate ->
                                (candidate.getActiveFrom().isBefore(time) || candidate.getActiveFrom().isEqual(time)) &&
                                        (candidate.getActiveTo().isAfter(sessionStart) || candidate.getActiveTo().isEqual(sessionStart)) &&
                                        Objects.equal(candidate.getProduct(), projectId.get()))
                        .findAny();

                // A stored entry for the same project matches when its start is not after now and
                // its end is not before the period start. For example, a stored entry from 10:00
                // to 10:20 and a period from 10:15 to 10:40 merge into 10:00 to 10:40. The entry
                // is only widened, never shortened.
                DeviceActivity activity;
                if (existing.isPresent()) {
                    // Yes? Extend session to cover this timeframe
                    activity = existing.get();
                    if (activity.getActiveFrom().isAfter(sessionStart)) {
                        activity.setActiveFrom(sessionStart);
                    }
                    if (activity.getActiveTo().isBefore(time)) {
                        activity.setActiveTo(time);
                    }
                } else {
                    // No? Create new activity record for this timeframe
                    activity = new DeviceActivity();
                    activity.setActiveFrom(sessionStart);
                    activity.setActiveTo(time);
                    activity.setDeviceId(appVersion.get());
                    activity.setProduct(projectId.get());
                    activity.setDeviceOs(OS.getOsNameAndArch());
                    activity.setDeviceModel(AppIdentity.getDeviceModel());
                    activity.setDeviceMemory(AppIdentity.getDeviceMemory());
                    activity.setDeviceProcessors(AppIdentity.getDeviceProcessors());
                    // New entries start offline.
                    activity.setOffline(true);
                    usages.getActiveUsages().add(activity);
                }

                // The connected device is overwritten with the latest value on every merge.
                activity.setConnectedSidekick(deviceId.get());

                // Note: this field can never be undone
                if (state == ActivationState.ACTIVATED) {
                    // Only an update made while ACTIVATED clears the flag, and nothing sets it
                    // back to true.
                    activity.setOffline(false);
                }
            }

            callback.usages(usages, save);
        });
    }

    private void endSessionSafely() {
        try {
            reportEndedSessions();
        } catch (IOException e) {
            log.warn("Session ending failed", e);
        }
    }

    /**
     * sessionStart is cleared even if reporting fails, so the next active refresh starts a new
     * period.
     */
    private void reportEndedSessions() throws IOException {
        try {
            withSessions(this::reportActiveSessions);
        } finally {
            sessionStart = null;
        }
    }

    /**
     * Reports all usage reports that finished at least 30 minutes ago
     *
     * @param usages All usage reports
     * @param save   True if the usage reports need to be saved anyway
     *
     * @throws IOException if cloud sending has an error that should be reported up
     */
    private void reportActiveSessions(ActiveUsageReport usages, boolean save)
            throws IOException {
        // The cutoff is now minus 30 minutes: at 12:00, an entry ending at 11:20 is uploaded and
        // removed, and one ending at 11:45 stays. All finished entries go in one report.
        try {
            // If less than 30 minutes since item ended, consider it ongoing. Don't report it now,
            // but it will be available to include in any session report
            OffsetDateTime time = clock.get().minus(30, ChronoUnit.MINUTES);

            // Find all items that are definitely complete.
            List<DeviceActivity> list = usages.getActiveUsages().stream()
                    .filter(activity -> activity.getActiveTo().isBefore(time))
                    .collect(Collectors.toList());

            if (!list.isEmpty()) {
                // Report all ended usage sessions in a single report.
                boolean reportStopped = false;
                // When the tracker's time is more than seven days behind now, the tracker's
                // session times are attached to the last finished entry, and onStop is called
                // after a successful upload.
                if (tracker.getCurrentTime().plusDays(7).isBefore(ZonedDateTime.now())) {
                    reportStopped = true;
                    ZonedDateTime[] times = tracker.getSessionTimes();
                    DeviceActivity lastActiveUsage = list.get(list.size() - 1);
                    lastActiveUsage.setEssStartupUtcTimes(times);
                }

                try {
                    cloudService.reportUsage(new ActiveUsageReport(list));
                } catch (IOException e) {
                    log.debug("Could not connect to cloud to report active use sessions", e);
                    // A failed connection returns before anything is removed, but the finally
                    // block still saves if the caller asked for it.
                    return;
                }

                if (reportStopped) {
                    tracker.onStop();
                }

                // On successful report only, remove any ended entries
                Iterator<DeviceActivity> iterator = usages.getActiveUsages().iterator();
                while (iterator.hasNext()) {
                    DeviceActivity activity = iterator.next();
                    // Uses the same cutoff as the filter above, so exactly the uploaded entries
                    // are removed.
                    if (activity.getActiveTo().isBefore(time)) {
                        iterator.remove();
                        save = true;
                    }
                }
            }
        } catch (CloudStorageException e) {
            // Authentication errors are swallowed; any other cloud error is rethrown as
            // IOException, after the save in finally.
            if (e.getErrorCode() != ErrorCode.AUTH_ERROR) {
                throw new IOException("Cloud error when reporting active use sessions", e);
            }
        } finally {
            // Saves when the caller asked for it or when entries were removed.
            if (save) {
                saveSessions(usages);
            }
        }
    }

}

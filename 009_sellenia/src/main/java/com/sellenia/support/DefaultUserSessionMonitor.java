/*
 * Keeps a JavaFX boolean property true while the user is active and false once SESSION_TIMEOUT
 * passes without renewal. Activity reports are throttled and passed to the UI executor. Named
 * interactions renew the session each PERIODIC_TASK_INTERVAL through self-rescheduling scheduler
 * tasks, which are stopped by their names.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.sitesurvey.util.UiScheduler;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class DefaultUserSessionMonitor implements UserSessionMonitor {

    /**
     * Milliseconds from user.session.timeout, which can only shorten the timeout: a value of
     * 1800000 is capped to 900000 (15 minutes).
     */
    public final static long SESSION_TIMEOUT = Math.min(Long.getLong("user.session.timeout", TimeUnit.MINUTES.toMillis(15)), TimeUnit.MINUTES.toMillis(15));

    private final static long PERIODIC_TASK_INTERVAL = TimeUnit.SECONDS.toMillis(10);

    private final BooleanProperty activeProperty;
    private final Set<Object> userInteractionKeys;
    private final UiScheduler scheduler;
    private final Executor uiExecutor;
    private long lastActivityNanos;
    private final Supplier<Long> nanoClock;

    public DefaultUserSessionMonitor() {
        this(DefaultUiScheduler.getJfxInstance(),
                JavaFXUtil.getJavaFxInvokeLaterExecutor(),
                () -> System.nanoTime());
    }

    public DefaultUserSessionMonitor(UiScheduler scheduler, Executor uiExecutor, Supplier<Long> nanoClock) {
        this.scheduler = scheduler;
        this.uiExecutor = uiExecutor;
        this.nanoClock = nanoClock;
        this.activeProperty = new SimpleBooleanProperty(false);
        this.userInteractionKeys = new HashSet<>();
        // -1 means no activity since construction or resetSession, so the next onUserActivity
        // always activates.
        this.lastActivityNanos = -1;
    }

    private void activateSession() {
        activeProperty.set(true);
        scheduler.schedule("EndSessionTask", () -> activeProperty.set(false), SESSION_TIMEOUT);
    }

    private void scheduleUserInteraction(String userInteractionName) {
        activateSession();
        // Re-schedules itself, renewing the session every 10 seconds until endUserInteraction
        // cancels this name.
        scheduler.schedule(userInteractionName, () -> {
            scheduleUserInteraction(userInteractionName);
        }, PERIODIC_TASK_INTERVAL);
    }

    @Override
    public synchronized void onUserActivity() {
        long now = nanoClock.get();
        // The interval is in milliseconds and the clock in nanoseconds, so 10000 ms becomes 10^10
        // ns. Activity at 0 s acts, at 4 s is skipped, and at 11 s acts again.
        if (lastActivityNanos == -1 || (now - lastActivityNanos) > (PERIODIC_TASK_INTERVAL * 1_000_000)) {
            lastActivityNanos = now;
            uiExecutor.execute(() -> activateSession());
        }
    }

    @Override
    public void startUserInteraction(String sessionName) {
        // The raw name goes in the set for isUserInteractionActive, while the scheduler uses the
        // prefixed key.
        userInteractionKeys.add(sessionName);
        String sessionKey = "UserInteractionUpdater." + sessionName;
        scheduleUserInteraction(sessionKey);
    }

    @Override
    public void endUserInteraction(String sessionName) {
        userInteractionKeys.remove(sessionName);
        String sessionKey = "UserInteractionUpdater." + sessionName;
        scheduler.cancel(sessionKey);
    }

    @Override
    public synchronized void resetSession() {
        // Interaction tasks stay scheduled, so an ongoing interaction reactivates the session at
        // its next tick.
        scheduler.cancel("EndSessionTask");
        lastActivityNanos = -1L;
        activeProperty.set(false);
    }

    @Override
    public ReadOnlyBooleanProperty sessionActiveProperty() {
        return activeProperty;
    }

    @Override
    public boolean isUserInteractionActive(String unit) {
        return userInteractionKeys.contains(unit);
    }
}

/*
 * Tracks whether a user session is active through a JavaFX boolean property that turns true on
 * activity and false once sessionTimeout passes without renewal. Activity is throttled against a
 * nanosecond clock. Named interactions keep the session alive through a self-rescheduling task on
 * the UI scheduler until they are ended.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.util.DefaultUiScheduler;
import com.sellenia.sitesurvey.util.UiScheduler;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class DefaultSessionTracker implements SessionTracker {

    /** Session timeout in milliseconds, configurable but never longer than 15 minutes. */
    public static final long sessionTimeout = Math.min(Long.getLong("user.session.timeout", 900000L), 900000L);

    private final BooleanProperty active = new SimpleBooleanProperty(false);
    private final Set<Object> interactions = new HashSet<>();
    private final UiScheduler scheduler;
    private final Executor executor;
    private final Supplier<Long> clock;

    /**
     * -1 means no activity has been recorded, either at start or after endSession, so the next
     * onUserActivity acts at once.
     */
    private long lastActivityNanos = -1L;

    public DefaultSessionTracker() {
        this(DefaultUiScheduler.getJfxInstance(), new JavaFXExecutor(), () -> System.nanoTime());
    }

    public DefaultSessionTracker(UiScheduler scheduler, Executor executor, Supplier<Long> clock) {
        this.scheduler = scheduler;
        this.executor = executor;
        this.clock = clock;
    }

    private void markActive() {
        active.set(true);
        scheduler.schedule("EndSessionTask", () -> active.set(false), sessionTimeout);
    }

    /** Keeps the session active by rescheduling itself every 10 seconds until cancelled. */
    private void keepAlive(String interaction) {
        markActive();
        scheduler.schedule(interaction, () -> keepAlive(interaction), 10000L);
    }

    @Override
    public synchronized void onUserActivity() {
        long now = clock.get();
        // 10000000000L is 10 seconds in nanoseconds, so the clock must count nanoseconds. With
        // calls at 0 s, 4 s and 11 s, only the first and last mark activity, because the timestamp
        // moves only when a call acts.
        if (lastActivityNanos == -1L || now - lastActivityNanos > 10000000000L) {
            lastActivityNanos = now;
            executor.execute(this::markActive);
        }
    }

    @Override
    public void beginInteraction(String interaction) {
        interactions.add(interaction);
        // endInteraction cancels under the same prefixed name, so begin and end must be given the
        // same string.
        keepAlive("UserInteractionUpdater." + interaction);
    }

    @Override
    public void endInteraction(String interaction) {
        interactions.remove(interaction);
        scheduler.cancel("UserInteractionUpdater." + interaction);
    }

    @Override
    public synchronized void endSession() {
        scheduler.cancel("EndSessionTask");
        lastActivityNanos = -1L;
        active.set(false);
    }

    @Override
    public ReadOnlyBooleanProperty activeProperty() {
        return active;
    }

    @Override
    public boolean hasInteraction(String interaction) {
        return interactions.contains(interaction);
    }
}

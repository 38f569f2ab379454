/*
 * Adapts repository change events into calls of a single runnable, so one action can react to any
 * add or remove. The runnable is wrapped once, at construction, and the same wrapper runs for
 * every event. Single-element and bulk events are treated alike. Update events run the action only
 * if skipping was not requested.
 */
package com.sellenia.survey.repository;

import com.sellenia.survey.model.entity.atomicOperation.AtomicAwareRunnable;

import java.util.List;

/**
 * Repository listener that runs the given runnable, wrapped in an {@link AtomicAwareRunnable}, on repository
 * changes. Update events can optionally be skipped.
 */

public class AtomicAwareRepositoryListener<T> implements RepositoryListener<T> {
    /**
     * Pass this as the second constructor argument so that a call site reads as "skip updates"
     * rather than a bare true.
     */
    public static final boolean SKIP_UPDATES = true;

    private final Runnable runnable;
    private final boolean shouldRunOnUpdateEvents;
    
    public AtomicAwareRepositoryListener(final Runnable runnable) {
        this(runnable, false);
    }
    
    public AtomicAwareRepositoryListener(final Runnable runnable, final boolean skipUpdateEvents) {
        // The stored flag is the negation of the argument, so false (the default from the
        // one-argument constructor) means update events do run.
        this.shouldRunOnUpdateEvents = !skipUpdateEvents;
        this.runnable = new AtomicAwareRunnable(runnable);
    }

    @Override
    public void elementAdded(final T addedElement) {
        runnable.run();
    }

    @Override
    public void elementsAdded(final List<T> addedElements) {
        runnable.run();
    }

    @Override
    public void elementRemoved(final T removedElement) {
        runnable.run();
    }

    @Override
    public void elementsRemoved(final List<T> removedElements) {
        runnable.run();
    }
    
    @Override
    public void elementUpdated(final T updatedElement, final String propertyName) {
        // Property updates are ignored when the listener was created with skipUpdateEvents set.
        if (shouldRunOnUpdateEvents) {
            runnable.run();
        }
    }

    @Override
    public void elementsUpdated(final List<T> updatedElements, final String propertyName) {
        if (shouldRunOnUpdateEvents) {
            runnable.run();
        }
    }

}

/*
 * Fans each repository change event out to every registered listener, in the order they were
 * added, by implementing RepositoryListener itself and forwarding each callback unchanged. A
 * repository can therefore hold one of these and call it like a single listener. If a listener
 * throws, the loop stops and later listeners miss that event.
 */
package com.sellenia.survey.repository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a repository's listeners and passes each event to all of them, in the order they were
 * added.
 */
public class RepositoryUpdateSupport<T> implements RepositoryListener<T> {

    /**
     * Copy-on-write, so a listener that adds or removes listeners while an event is being
     * delivered does not disturb the running loop; the change applies from the next event.
     */
    private final List<RepositoryListener<T>> listeners = new CopyOnWriteArrayList<>();

    public void addRepositoryListener(RepositoryListener<T> listener) {
        // No duplicate check: a listener added twice gets every event twice, and one remove call
        // drops only one of the two entries.
        listeners.add(listener);
    }

    public void removeRepositoryListener(RepositoryListener<T> listener) {
        listeners.remove(listener);
    }

    @Override
    public void elementAdded(T addedElement) {
        for (RepositoryListener<T> each : listeners) {
            each.elementAdded(addedElement);
        }
    }

    @Override
    public void elementsAdded(List<T> addedElements) {
        for (RepositoryListener<T> each : listeners) {
            each.elementsAdded(addedElements);
        }
    }

    @Override
    public void elementRemoved(T removedElement) {
        for (RepositoryListener<T> each : listeners) {
            each.elementRemoved(removedElement);
        }
    }

    @Override
    public void elementsRemoved(List<T> removedElements) {
        for (RepositoryListener<T> each : listeners) {
            each.elementsRemoved(removedElements);
        }
    }

    @Override
    public void elementUpdated(T updatedElement, String propertyName) {
        for (RepositoryListener<T> each : listeners) {
            each.elementUpdated(updatedElement, propertyName);
        }
    }

    @Override
    public void elementsUpdated(List<T> updatedElements, String propertyName) {
        for (RepositoryListener<T> each : listeners) {
            each.elementsUpdated(updatedElements, propertyName);
        }
    }
}

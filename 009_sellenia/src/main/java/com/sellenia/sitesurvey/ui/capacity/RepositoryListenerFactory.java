/*
 * Adapts a repository listener to a single update callback. The returned listener ignores which
 * elements or property changed, and each of its six add, remove and update events calls
 * stateUpdated on the wrapped listener.
 */
package com.sellenia.sitesurvey.ui.capacity;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

/**
 * The class type parameter plays no part in createListenerFor, which is static and declares its
 * own T.
 */
public class RepositoryListenerFactory<T> {

    /**
     * Creates listener which fires {@code listener}'s event whenever the
     * repository changes.
     *
     * @param listener notified whenever the repository changes.
     * @return new listener on repository.
     */
    public static <T> RepositoryListener<T> createListenerFor(UpdateListener listener) {
        // Each call builds a new anonymous listener that keeps its own reference to the given
        // UpdateListener.
        return new RepositoryListener<T>() {
            @Override
            public void elementAdded(final T element) {
                listener.stateUpdated();
            }

            @Override
            public void elementsAdded(final List<T> elements) {
                listener.stateUpdated();
            }

            @Override
            public void elementRemoved(final T element) {
                listener.stateUpdated();
            }

            @Override
            public void elementsRemoved(final List<T> elements) {
                listener.stateUpdated();
            }

            @Override
            public void elementUpdated(final T element, final String propertyName) {
                listener.stateUpdated();
            }

            @Override
            public void elementsUpdated(final List<T> elements, final String propertyName) {
                listener.stateUpdated();
            }
        };
    }
}

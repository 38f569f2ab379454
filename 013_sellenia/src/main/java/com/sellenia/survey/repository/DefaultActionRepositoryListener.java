package com.sellenia.survey.repository;

import java.util.List;

/**
 * Runs one action on every repository event.
 */
public class DefaultActionRepositoryListener<T> implements RepositoryListener<T> {

    private final Runnable action;

    public static <T> DefaultActionRepositoryListener<T> create(Runnable action) {
        return new DefaultActionRepositoryListener<>(action);
    }

    public DefaultActionRepositoryListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void elementAdded(T addedElement) {
        action.run();
    }

    @Override
    public void elementsAdded(List<T> addedElements) {
        action.run();
    }

    @Override
    public void elementRemoved(T removedElement) {
        action.run();
    }

    @Override
    public void elementsRemoved(List<T> removedElements) {
        action.run();
    }

    @Override
    public void elementUpdated(T updatedElement, String propertyName) {
        action.run();
    }

    @Override
    public void elementsUpdated(List<T> updatedElements, String propertyName) {
        action.run();
    }
}

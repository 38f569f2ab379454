/*
 * All six repository callbacks collapse into one stateUpdated call, dropping the elements and the
 * property name. This lets a listener that only needs to know something changed watch a
 * repository. A bulk event gives a single call however many elements it lists. Separate
 * single-element events give one call each.
 */
package com.sellenia.survey.repository;

import com.sellenia.commons.event.UpdateListener;

import java.util.List;

/**
 * Tells an update listener of every repository event.
 */
public class RepositoryListenerToUpdateListenerAdapter<T> implements RepositoryListener<T> {

    private final UpdateListener updateListener;

    public RepositoryListenerToUpdateListenerAdapter(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void elementAdded(T addedElement) {
        updateListener.stateUpdated();
    }

    @Override
    public void elementsAdded(List<T> addedElements) {
        updateListener.stateUpdated();
    }

    @Override
    public void elementRemoved(T removedElement) {
        updateListener.stateUpdated();
    }

    @Override
    public void elementsRemoved(List<T> removedElements) {
        updateListener.stateUpdated();
    }

    @Override
    public void elementUpdated(T updatedElement, String propertyName) {
        updateListener.stateUpdated();
    }

    @Override
    public void elementsUpdated(List<T> updatedElements, String propertyName) {
        updateListener.stateUpdated();
    }
}

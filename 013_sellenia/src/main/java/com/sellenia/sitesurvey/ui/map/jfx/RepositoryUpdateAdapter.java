package com.sellenia.sitesurvey.ui.map.jfx;

import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * Hands the updates of a repository's elements to {@link #elementUpdated(Object, Object)} on the given executor.
 * Additions and removals are ignored. The repository keeps no earlier state, so both arguments are the updated
 * element.
 */
abstract class RepositoryUpdateAdapter<T> implements RepositoryListener<T> {

    private final Executor executor;

    RepositoryUpdateAdapter(Executor executor) {
        this.executor = executor;
    }

    protected abstract void elementUpdated(T before, T after);

    @Override
    public void elementUpdated(T updatedElement, String propertyName) {
        executor.execute(() -> elementUpdated(updatedElement, updatedElement));
    }

    @Override
    public void elementsUpdated(List<T> updatedElements, String propertyName) {
        for (T updatedElement : updatedElements) {
            elementUpdated(updatedElement, propertyName);
        }
    }

    @Override
    public void elementAdded(T addedElement) {
    }

    @Override
    public void elementsAdded(List<T> addedElements) {
    }

    @Override
    public void elementRemoved(T removedElement) {
    }

    @Override
    public void elementsRemoved(List<T> removedElements) {
    }
}

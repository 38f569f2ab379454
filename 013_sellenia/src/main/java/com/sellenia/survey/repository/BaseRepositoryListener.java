package com.sellenia.survey.repository;

import java.util.List;

/**
 * Repository listener that ignores every event; subclasses override the ones they want. The list
 * events are passed on element by element.
 */
public abstract class BaseRepositoryListener<T> implements RepositoryListener<T> {

    @Override
    public void elementAdded(T addedElement) {
        // nothing
    }

    @Override
    public void elementsAdded(List<T> addedElements) {
        for (T each : addedElements) {
            elementAdded(each);
        }
    }

    @Override
    public void elementRemoved(T removedElement) {
        // nothing
    }

    @Override
    public void elementsRemoved(List<T> removedElements) {
        for (T each : removedElements) {
            elementRemoved(each);
        }
    }

    @Override
    public void elementUpdated(T updatedElement, String propertyName) {
        // nothing
    }

    @Override
    public void elementsUpdated(List<T> updatedElements, String propertyName) {
        for (T each : updatedElements) {
            elementUpdated(each, propertyName);
        }
    }
}

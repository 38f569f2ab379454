package com.sellenia.survey.repository;

import java.util.List;

/**
 * Told of elements added to, removed from and changed in a repository.
 */
public interface RepositoryListener<T> {

    void elementAdded(T addedElement);

    void elementsAdded(List<T> addedElements);

    void elementRemoved(T removedElement);

    void elementsRemoved(List<T> removedElements);

    void elementUpdated(T updatedElement, String propertyName);

    void elementsUpdated(List<T> updatedElements, String propertyName);
}

/*
 * Repository listener that marks its owner's cache stale on every addition or removal, and on
 * updates only when invalidateOnUpdate is set. The owner then reloads lazily at its next lookup.
 */
package com.sellenia.support;

import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;

class InvalidatingListener<T> implements RepositoryListener<T> {
    final SurveyMeasurementSpecs owner;
    private final boolean invalidateOnUpdate;

    InvalidatingListener(SurveyMeasurementSpecs owner, boolean invalidateOnUpdate) {
        this.owner = owner;
        this.invalidateOnUpdate = invalidateOnUpdate;
    }

    public void elementAdded(T newElement) {
        owner.invalidate();
    }

    public void elementsAdded(List<T> newElements) {
        owner.invalidate();
    }

    @Override
    public void elementRemoved(T oldElement) {
        owner.invalidate();
    }

    public void elementsRemoved(List<T> oldElements) {
        owner.invalidate();
    }

    @Override
    public void elementUpdated(T element, String name) {
        // SurveyMeasurementSpecs passes false here, so an updated survey leaves its cached
        // measurements in place.
        if (invalidateOnUpdate) {
            owner.invalidate();
        }
    }

    @Override
    public void elementsUpdated(List<T> elements, String name) {
        if (invalidateOnUpdate) {
            owner.invalidate();
        }
    }
}
